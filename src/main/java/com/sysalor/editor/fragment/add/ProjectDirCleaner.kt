/*
 * Runnable singleton that deletes the "project-add" folder inside the app's internal files
 * directory.
 */
package com.sysalor.editor.fragment.add

import com.sysalor.common.util.FileUtil
import com.sysalor.editor.EditorLib
import java.io.File

object ProjectDirCleaner : Runnable {
    override fun run() {
        FileUtil.deleteFile(EditorLib.getContext().filesDir.absolutePath + File.separator + "project-add")
    }
}
