/*
 * Static facade over the JumpService implementation loaded through AutoServiceUtil, where
 * navigation and dialog calls forward to it and do nothing when none is loaded. Opening the
 * material center is the exception, because it builds and starts its intent itself and so works
 * without any implementation.
 */
package com.sysalor.component.service.jump.wrap

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.jump.JumpService
import com.sysalor.material.MaterialOptions
import com.sysalor.material.ui.activity.MaterialCenterActivity

object JumpServiceImplWrap {

    /**
     * Named serviceValue on the JVM so that the generated getter does not clash with getService().
     */
    @get:JvmName("serviceValue")
    private val service by lazy {
        AutoServiceUtil.load(JumpService::class.java)
    }

    fun getService(): JumpService? {
        return service
    }

    fun openActivity(context: Context, requestCode: Int, uri: Uri) {
        getService()?.gotoActivityByUri(context, requestCode, uri)
    }

    /**
     * The empty default lets callers omit the callback, but a value is always passed on, so the
     * service's own default is never used.
     */
    fun showTipsDialog(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancel: String,
        confirm: String,
        callBack: () -> Unit = {}
    ) {
        getService()?.showTipsDialog(activity, title, content, cancel, confirm, callBack)
    }

    fun showExitDialog(
        fragmentManager: FragmentManager,
        clickListener: () -> Unit,
        cancelListener: () -> Unit
    ) {
        getService()?.showExitDialog(fragmentManager, clickListener, cancelListener)
    }

    fun showExitDialog(
        fragmentManager: FragmentManager,
        tips: String,
        shouldShare: Boolean,
        clickListener: () -> Unit,
        cancelListener: () -> Unit
    ) {
        getService()?.showExitDialog(
            fragmentManager,
            tips,
            shouldShare,
            clickListener,
            cancelListener
        )
    }

    /**
     * Opens the material center with its default options; the pick comes back to the fragment's
     * onActivityResult with [requestCode].
     */
    fun toMaterialCenterForResult(fragment: Fragment, requestCode: Int) {
        // requireContext() throws when the fragment is not attached, so this must only be called
        // while it is attached.
        val intent = Intent(fragment.requireContext(), MaterialCenterActivity::class.java)
        // A fresh MaterialOptions() carries the default options, and putExtra accepts it only as a
        // Parcelable or Serializable value.
        intent.putExtra("com.sysalor.material.material_options", MaterialOptions())
        fragment.startActivityForResult(intent, requestCode)
    }
}
