/*
 * Handles a tap on the graffiti panel's bottom bar by opening the material center limited to
 * graffiti items. The click goes through the fragment's interstitial gate first. The deferred
 * block then builds an Intent with MaterialOptions (title, graffiti category, analytics prefix and
 * API type) and starts it for a result.
 */
package com.sysalor.editor.fragment.graffiti

import android.content.Intent
import android.view.View
import com.sysalor.common.BaseContext
import com.sysalor.common.extensions.resToString
import com.sysalor.editor.R
import com.sysalor.material.MaterialOptions
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory

internal class GraffitiFragmentBottomClickListener constructor(private val fragment: GraffitiFragment) :
    View.OnClickListener {
    /**
     * The material center opens only from jumpFun, after the interstitial for "graffiti" has
     * closed (or at once when none is shown).
     */
    override fun onClick(v: View) {
        //底部素材点击跳转
        fragment.showInterstitial(
            adtag = "graffiti",
            jumpFun = {
                val materialCenterIntent = Intent()
                materialCenterIntent.setClass(
                    BaseContext.instance.context,
                    MaterialCenterActivity::class.java
                )
                val materialOptions = MaterialOptions.create()
                    .setTitle(R.string.edit_tool_graffiti.resToString())
                    .setCategoryIds(arrayListOf(MaterialCategory.Graffiti.categoryid))
                    .setAnalPrefix(fragment.getString(R.string.anal_graffiti_material))
                    .setMaterialTypeApi("Graffiti_shop_material")
                    .build()
                materialOptions.singleMaterialOpenDetail = false
                materialCenterIntent.putExtra("com.sysalor.material.material_options",
                    materialOptions
                )
                fragment.startActivityForResult(materialCenterIntent, 2019)
            }
        )
    }
}
