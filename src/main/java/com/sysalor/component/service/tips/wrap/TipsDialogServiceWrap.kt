/*
 * Forwards tip dialog requests to a TipsDialogService loaded on first use; without an
 * implementation the call does nothing and only the debug log runs.
 */
package com.sysalor.component.service.tips.wrap

import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.tips.TipsDialogService

object TipsDialogServiceWrap {
    private val service by lazy {
        AutoServiceUtil.load(TipsDialogService::class.java)
    }

    fun showTipsDialog(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancel: String,
        confirm: String,
        callBack: () -> Unit = {}
    ) {
        service?.showTipsDialog(activity, title, content, cancel, confirm, callBack)
        // Logs the loaded service, or null when none was found.
        Log.d("wzp", "ser = $service")
    }

}
