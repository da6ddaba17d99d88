/*
 * Shows the detail of one MaterialPackageBean passed in the intent, using the fragment the factory
 * builds for it. isSelected reports a boolean extra that defaults to true. pageName returns 0, so
 * the base class sends no page analytics for this screen.
 */
package com.sysalor.material.ui.activity

import app.config.Selectable
import com.sysalor.material.R
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.util.MaterialListFragmentFactory

open class MaterialDetailActivity : BaseMaterialActivity(), Selectable {
    private var showAd = true
    override fun pageName(): Int {
        return 0
    }
    override fun isSelected(): Boolean {
        return showAd
    }
    override fun initLayout() {
        setContentView(R.layout.material_detail_activity)

    }

    override fun init() {
        // When the extra is absent, showAd stays true.
        showAd = intent.getBooleanExtra("", true)
        // The cast is to a non-null type, so this extra is required.
        val materialPackageBean =
            intent.getSerializableExtra("material_package_bean") as MaterialPackageBean

        val contentFragment = MaterialListFragmentFactory().getMaterialDetailFragment(materialPackageBean)

        contentFragment?.let {
            // Unlike the center screen, this commit is asynchronous, and no fragment is added if
            // the factory returns null.
            supportFragmentManager.beginTransaction().replace(R.id.fl_detail_content, it).commit()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This call comes after super.onBackPressed so that the finishing transition slides out.
        overridePendingTransition(R.anim.material_slide_default, R.anim.material_slide_out)
    }
}
