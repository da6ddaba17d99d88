/*
 * Sends taps in the material list to clickMaterialAdapterItem. It looks the item up in the
 * fragment's materialAdapter, not in the adapter passed in, so the item may be null.
 */
package com.sysalor.editor.fragment.atmosphere

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class MaterialItemClickListener(private val fragment: AtmosphereFragment) : OnItemClickListener {
	override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
		fragment.clickMaterialAdapterItem(fragment.materialAdapter?.getItem(position), position)
	}
}
