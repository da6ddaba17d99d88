/*
 * Deletes the project-add folder under the app's internal files directory whenever it is run.
 */
package com.sysalor.editor.fragment.atmosphere

import com.sysalor.common.util.FileUtil
import com.sysalor.editor.EditorLib

import java.io.File

internal object ProjectAddCleaner : Runnable {
    override fun run() {
        FileUtil.deleteFile(EditorLib.getContext().filesDir.absolutePath + File.separator + "project-add")
    }

}
