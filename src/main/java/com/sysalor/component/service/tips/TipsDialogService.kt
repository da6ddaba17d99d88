/*
 * Contract for showing a titled prompt dialog with cancel and confirm labels; the callback
 * defaults to doing nothing.
 */
package com.sysalor.component.service.tips

import androidx.fragment.app.FragmentActivity

/**
 *显示提示dialog
 */
interface TipsDialogService {
    fun showTipsDialog(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancel: String,
        confirm: String,
        callBack: () -> Unit = {}
    )
}
