/*
 * Handles a tap in the blend-mode list by selecting that row, storing its blend mode on the
 * fragment and pushing it to the fusion view.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.editor.R

class BlendModeItemClickListener(val fragment: DoubleExposureFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        fragment.blendModeAdapter?.select(
            position,
            fragment.view?.findViewById<RecyclerView>(R.id.rv_blend)
        )
        val bean = fragment.blendModeAdapter?.data?.get(position)
        // A missing adapter or bean sets blendMode to null, and that null still reaches
        // updateBlendMode.
        fragment.blendMode = bean?.blendMode
        fragment.fusionView?.updateBlendMode(fragment.blendMode)
    }
}
