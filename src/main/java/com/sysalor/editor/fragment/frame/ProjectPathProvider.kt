/*
 * Gives a fresh folder path under files/project-frame, named by the current time in milliseconds.
 */
package com.sysalor.editor.fragment.frame

import com.sysalor.editor.EditorLib

internal object ProjectPathProvider : Function0<String> {
    override fun invoke() = EditorLib.getContext().filesDir.absolutePath + "/project-frame/" + System.currentTimeMillis().toString()
}
