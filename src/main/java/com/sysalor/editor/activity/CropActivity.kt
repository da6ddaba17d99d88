/*
 * Shows a crop fragment whose level comes from the "level" intent extra, and logs page open and
 * close events only when that level is 1. The banner ad container shares the screen, so each of
 * its layout changes schedules a delayed size reset of the crop view. Back presses go to the
 * fragment, and finish and the companion launchers apply the same fade transition pair.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdLoad
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.fragment.crop.CropFragment
import kotlinx.android.synthetic.main.e_activity_crop.*
import kotlinx.coroutines.delay

class CropActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) {
            // No "level" extra is set here, so the fragment is created with level 0.
            activity.startActivity(Intent(activity, CropActivity::class.java))
            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.context, CropActivity::class.java),
                requestCode
            )
            fragment.activity?.apply {
                overridePendingTransition(
                    R.anim.e_anim_alpha_in,
                    R.anim.e_anim_alpha_out
                )
            }
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.apply {
                overridePendingTransition(
                    R.anim.e_anim_alpha_in,
                    R.anim.e_anim_alpha_out
                )
            }
        }
    }

    private var cropFragment: CropFragment? = null

    /**
     * Stays 0 unless the launch intent carries a "level" extra; read once in onCreate and reused
     * by finish.
     */
    private var cropLevel = 0

    override fun finish() {
        // Pairs with the open event in onCreate, so a level 1 session logs both an open and a
        // close.
        if (cropLevel == 1) {
            analysis(
                R.string.anal_editor, R.string.anal_add, R.string.anal_crop, R.string.anal_page_close
            )
        }
        super.finish()
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    /**
     * super is skipped, leaving it to the fragment whether back closes the screen.
     */
    override fun onBackPressed() {
        cropFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_crop)

        cropLevel = intent.getIntExtra("level", 0)

        if (cropLevel == 1) {
            analysis(
                R.string.anal_editor, R.string.anal_add, R.string.anal_crop, R.string.anal_page_open
            )
        }

        if (fromOtherApp(this)) {
            analysis(
                R.string.anal_from_other_8
            )
        }

        cropFragment = addFragmentOnce(R.id.fl_container, CropFragment.newInstance(cropLevel), "Crop")

        // Reset the crop view size after the ad container's layout changes
        ll_ad_content.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            launch {
                // Every layout change starts its own delayed reset, so several quick changes
                // trigger several resets, each 500 ms after its change.
                delay(500)
                cropFragment?.cropViewResetSizeChange()
            }
        }

        // The banner's size changes are what fire the layout listener above.
        loadBannerAd(ll_ad_content, "Main_interface_banner")
    }

    override fun onResume() {
        super.onResume()

        // Rechecked on each resume, so VIP status gained elsewhere removes the banner.
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }
}
