/*
 * A Runnable that deletes the "project" directory under the app's internal files directory.
 */
package com.sysalor.editor.activity

import com.sysalor.common.util.FileUtil
import com.sysalor.editor.EditorLib
import java.io.File

object OnDestroyCleanupTask : Runnable {
    override fun run() {
        val projectsPath = EditorLib.getContext().filesDir.absolutePath + File.separator + "project"
        FileUtil.deleteFile(projectsPath)
    }
}
