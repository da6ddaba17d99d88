/*
 * Base sticker fragment that inflates a shared layout, leaves view setup and data loading empty
 * for subclasses, and holds one callback that receives a sticker Bitmap.
 */
package com.sysalor.editor.fragment.sticker

import android.graphics.Bitmap
import android.view.View

import com.sysalor.editor.R
import com.sysalor.editor.fragment.BaseFragment

open class BaseChildStickerFragment : BaseFragment() {

    val STICKER_CLICK_ID = 90031

    /**
     * Starts as a no-op, so invoking it before a listener is set does nothing.
     */
    var addStickerListener: ((Bitmap) -> Unit) = {}

    companion object {
        fun newInstance(): BaseChildStickerFragment {
            return BaseChildStickerFragment()
        }
    }

    /**
     * Each call replaces the earlier callback, so only one is held.
     */
    fun addStickerListener(sticker: (Bitmap) -> Unit) {
        this.addStickerListener = sticker
    }

    override fun getLayoutId() = R.layout.e_editor_base_child_sticker_fragment

    override fun initView(rootView: View) {

    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
