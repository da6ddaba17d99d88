/*
 * Contract for navigation and dialog helpers: opening a screen addressed by a URI with a request
 * code, showing a tips dialog with cancel and confirm labels, and showing exit dialogs with or
 * without a title and share flag.
 */
package com.sysalor.component.service.jump

import android.content.Context
import android.net.Uri

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

interface JumpService {
    fun gotoActivityByUri(
        context: Context,
        requestCode: Int,
        uri: Uri
    )
    fun showTipsDialog(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancel: String,
        confirm: String,
        callBack: () -> Unit = {}
    )

    fun showExitDialog(
        fragmentManager: FragmentManager,
        title: String,
        shouldShare: Boolean,
        clickListener: () -> Unit,
        cancelListener: () -> Unit
    )
    fun showExitDialog(
        fragmentManager: FragmentManager,
        clickListener: () -> Unit,
        cancelListener: () -> Unit
    )
}
