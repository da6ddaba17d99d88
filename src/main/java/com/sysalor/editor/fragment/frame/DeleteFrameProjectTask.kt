/*
 * Deletes the project-frame folder, with everything in it, under the app's files directory when
 * run.
 */
package com.sysalor.editor.fragment.frame

import com.sysalor.common.util.FileUtil
import com.sysalor.editor.EditorLib

import java.io.File

internal object DeleteFrameProjectTask : Runnable {
    override fun run() {
        FileUtil.deleteFile(EditorLib.getContext().filesDir.absolutePath + File.separator + "project-frame")
    }
}
