/*
 * Hosts the filter editor fragment. It can be launched plainly, or for a result from a fragment,
 * optionally with a caller-built intent. onCreate reads the "level" extra to choose which open
 * event to log, then hands that level and any MATERIAL_DATA extra to the fragment. Back presses go
 * wholly to the fragment. For VIP users the banner container is cleared on resume.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdLoad
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.fragment.filter.FilterFragment
import android.widget.LinearLayout

class FilterActivity : BaseActivity() {
    companion object {
        const val MATERIAL_DATA = "MATERIAL_DATA"

        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, FilterActivity::class.java))
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            // This intent carries no extras, so the screen opens at level 0 with no material data.
            fragment.startActivityForResult(Intent(fragment.context, FilterActivity::class.java), requestCode)
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
            // The caller's intent must target FilterActivity itself; any "level" and MATERIAL_DATA
            // extras it carries are read in onCreate.
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }
    }

    private var filterFragment: FilterFragment? = null
    /**
     * Read from the "level" extra with a default of 0. Levels 0 and 1 log different open events,
     * and any other value logs none.
     */
    private var level: Int = 0

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    override fun onBackPressed() {
        // The activity never finishes on back by itself, so leaving is up to the fragment; while
        // the field is null, back does nothing.
        filterFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_filter)
        level = intent.getIntExtra("level", 0)
        when (level) {
            1 -> {
                this.analysis(R.string.anal_editor, R.string.anal_add, R.string.anal_filter, R.string.anal_page_open)
            }
            0 -> {
                this.analysis(R.string.anal_editor, R.string.anal_filter, R.string.anal_page_open)
            }
        }

        if (fromOtherApp(this)) {
            this.analysis(R.string.anal_from_other_9)
        }

        // The as? cast turns a missing or differently typed extra into null instead of throwing.
        filterFragment = FilterFragment.newInstance(level, intent.getSerializableExtra(MATERIAL_DATA) as? EditorMaterialJumpData)
        // The !! cannot fail because the field was assigned on the line above; the field then
        // takes what addFragmentOnce returns.
        filterFragment = addFragmentOnce(R.id.fl_container, filterFragment!!, "Filter")
    }

    override fun onResume() {
        super.onResume()
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(findViewById<LinearLayout>(R.id.ll_ad_content))
        }
    }
}
