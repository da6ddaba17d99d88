/*
 * Deletes the project-replace-bg path under the app's internal files directory, which is the
 * parent of each path ReplaceBgProjectPath returns.
 */
package com.sysalor.editor.activity

import com.sysalor.common.util.FileUtil
import com.sysalor.editor.EditorLib
import java.io.File

/**
 * 用于清除替换背景过程中产生的项目缓存
 */
object ClearReplaceBgProjectRunnable : Runnable {

    override fun run() {
        val rootDirectory = EditorLib.getContext().filesDir
        FileUtil.deleteFile(rootDirectory.absolutePath + File.separator + "project-replace-bg")
    }
}
