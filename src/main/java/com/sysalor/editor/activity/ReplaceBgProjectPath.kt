/*
 * Returns a new replace-background project cache path under project-replace-bg, named by the
 * current time in milliseconds.
 */
package com.sysalor.editor.activity

import com.sysalor.editor.EditorLib

object ReplaceBgProjectPath : () -> String {
    /**
     * 获取用于替换背景过程中产生的项目缓存地址
     */
    override fun invoke(): String {
        val rootDirectory = EditorLib.getContext().filesDir
        return rootDirectory.absolutePath + "/project-replace-bg/" + System.currentTimeMillis().toString()
    }
}
