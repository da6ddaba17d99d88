package com.sysalor.material.ui.activity

import android.os.Bundle
import com.sysalor.material.R
import com.sysalor.material.ui.fragment.MultipleTypeMaterialManagerFragment

/**
 * Hosts the material manager tabs; the "support_manage_material_categories" extra is passed on
 * to the fragment.
 */
class MaterialManagerActivity : BaseMaterialActivity() {
    override fun pageName(): Int {
        // 0 turns off page tracking in the base class.
        return 0
    }

    override fun initLayout() {
        setContentView(R.layout.material_detail_activity)
    }

    override fun init() {
        val fragment = MultipleTypeMaterialManagerFragment().apply {
            arguments = Bundle().apply {
                putIntegerArrayList(
                    "support_manage_material_categories",
                    intent.getIntegerArrayListExtra("support_manage_material_categories")
                )
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_detail_content, fragment).commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.material_slide_default, R.anim.material_slide_out)
    }
}
