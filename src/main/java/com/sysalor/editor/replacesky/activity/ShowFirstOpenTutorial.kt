/*
 * Shows the tutorial only once: is_first_open defaults to true, so the first call shows it on the
 * main thread and then stores false.
 */
package com.sysalor.editor.replacesky.activity

import com.sysalor.common.util.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 显示首次打开教程
 */
suspend fun ReplaceSkyActivity.showFirstOpenTutorial() {
    val isFirstOpen = SPUtil.getSP("is_first_open", true)
    if (isFirstOpen) {
        withContext(Dispatchers.Main) {
            showTutorial()
        }
        SPUtil.setSP("is_first_open", false)
    }
}
