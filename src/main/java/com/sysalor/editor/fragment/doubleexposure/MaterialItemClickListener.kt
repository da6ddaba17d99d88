/*
 * Handles a tap on a material by recording the position as the fragment's selectedIndex before
 * calling clickMaterial, so reward callbacks that read selectedIndex later see this tap.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class MaterialItemClickListener(val fragment: DoubleExposureFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val materialBean = fragment.materialAdapter?.getItem(position)
        fragment.selectedIndex = position
        fragment.clickMaterial(materialBean, position)
    }
}
