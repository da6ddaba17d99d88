/*
 * Opens the material center for frame materials once an interstitial tagged frame_interstitial is
 * done. The callback builds an intent with MaterialOptions covering three frame categories. It
 * starts that intent for a result under REQUEST_FRAME_MATERIAL_SHOP.
 */
package com.sysalor.editor.fragment.frame

import android.content.Intent
import android.view.View
import com.sysalor.editor.R
import com.sysalor.material.MaterialOptions
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory

class MaterialShopClickListener(private val fragment: FrameFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showInterstitial(adtag = "frame_interstitial") {
            val intent = Intent()
            intent.setClass(fragment.requireContext(), MaterialCenterActivity::class.java)
            val ids = arrayListOf(
                MaterialCategory.Frame.categoryid,
                MaterialCategory.COLORFUL_FRAME.categoryid,
                MaterialCategory.TEMPLATE_FRAME.categoryid
            )
            // The built options go into the intent as an extra under the
            // com.sysalor.material.material_options key. The API type comes from a fixed string,
            // and the title and analytics prefix come from resources.
            MaterialOptions.create()
                .setCategoryIds(ids)
                .setMaterialTypeApi("BorderMaterial2022")
                .setTitle(fragment.getString(R.string.frame))
                .setAnalPrefix(fragment.getString(R.string.anal_com_editor_frame_material))
                .build()
                .apply {
                    // singleMaterialOpenDetail is set on the built object, after build().
                    singleMaterialOpenDetail = false
                }.let {
                    intent.putExtra("com.sysalor.material.material_options", it)
                }

            // request code for the material center result
            fragment.startActivityForResult(intent, FrameFragment.REQUEST_FRAME_MATERIAL_SHOP)
        }
    }
}
