/*
 * Opens the material center, limited to the big and small background categories, when the store
 * button is tapped. The choice comes back as an activity result under the fragment's background
 * request code.
 */
package com.sysalor.editor.fragment.clipboard

import android.content.Intent
import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R
import com.sysalor.material.MaterialOptions
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory

internal class BgStoreClickListener(private val fragment: ClipboardFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The color picker is closed before the other screen opens.
        fragment.hideColorPicker()
        fragment.context?.analysis(R.string.anal_clipboard_4)
        val intent = Intent()
        intent.setClass(fragment.requireContext(), MaterialCenterActivity::class.java)
        val showCategoryArray = arrayListOf(
                MaterialCategory.BIG_BACKGROUND.categoryid,
                MaterialCategory.SMALL_BACKGROUND.categoryid
        )
        // The options carry the category filter, an API type string, a toolbar title and an
        // analytics prefix for the opened screen.
        val materialOptions = MaterialOptions.newBuilder()
                .setCategoryIds(showCategoryArray)
                .setMaterialTypeApi("BG_store_material")
                .setToolBarTitle(fragment.requireContext(), R.string.mall_category_6)
                .setAnalPrefix(fragment.getString(R.string.anal_clipboard_bg))
                .build()
        // Set on the built options object, since the builder chain above does not set it.
        materialOptions.singleMaterialOpenDetail = false
        // The options travel under this key string, so the key must stay the same for the opened
        // screen to find them.
        intent.putExtra("com.sysalor.material.material_options", materialOptions)
        // The result returns through the fragment's onActivityResult.
        fragment.startActivityForResult(intent, ClipboardFragment.REQUEST_MATERIAL_CENTER_SELECT_BACKGROUND)
    }
}
