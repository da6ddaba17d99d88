/*
 * Declares the host callbacks fragments use to add step items from a Uri or bitmap (optionally
 * with AdjustParams and a modify flag), add stickers, and replace or hide fragments.
 */
package com.sysalor.editor.service.fragment

import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.Fragment
import com.sysalor.editor.view.editor.params.AdjustParams

/**
 * 主要处理fragment切换事件
 */
interface FragmentSwitchInterface {


    fun addStepItem(uri: Uri)

    fun addSticker(bitmap: Bitmap, opacity: Float = 0F)

    fun addStepItem(bitmap: Bitmap)


    fun addStepItem(bitmap: Bitmap, adjustParams: AdjustParams)

    fun addStepItem(bitmap: Bitmap, adjustParams: AdjustParams, modify: Boolean)

    fun replaceFragment(fragment: Fragment)

    fun hideFragment()

}
