/*
 * Applies a tapped blend-list item to the editor: the row is marked selected in the rv_blend list,
 * then that item's mode is set on the layer at index 1, both as a PorterDuffXfermode on its blend
 * paint and as an int code from BlendUtil.
 */
package com.sysalor.editor.fragment.add

import android.graphics.PorterDuffXfermode
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.util.BlendUtil

internal class BlendItemClickListener(private val fragment: AddFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        fragment.blendAdapter?.run {
            val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.rv_blend)
            select(position, recyclerView)
        }

        val mode = fragment.blendAdapter?.getItem(position)
        // A null item or a null xfermode sets the paint's xfermode to null and passes null to
        // BlendUtil.modeToInt.
        fragment.editorView?.layers
            ?.get(1)
            ?.blendPaint
            ?.xfermode = mode?.xfermode?.let {
            PorterDuffXfermode(it)
        }
        fragment.editorView?.layers
            ?.get(1)
            ?.blendMode = BlendUtil.modeToInt(mode?.xfermode)
    }
}
