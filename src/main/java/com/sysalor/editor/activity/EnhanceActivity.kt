/*
 * Hosts the photo enhance screen. A caller passes an image URI as the intent data. On the first
 * three opens, counted in shared preferences, onCreate shows an intro dialog whose start click
 * adds the enhance fragment; after that the fragment is added directly. The fragment is kept in a
 * field so that low memory, uncaught exceptions and destruction can call release on it. Back goes
 * through an exit confirmation that logs analytics and then calls showInterstitialAndBackPressed.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ImageMediaStoreUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.dialog.EnhanceDialog
import com.sysalor.editor.fragment.enhance.EnhanceFragment

class EnhanceActivity : BaseActivity() {
    companion object {
        /**
         * Shared-preferences key that counts how many times the intro dialog has been shown.
         */
        const val TOTAL_COUNT = "total_count"

        @JvmStatic
        fun startActivity(activity: Activity, videoUri: Uri?) {
            val intent = Intent(activity, EnhanceActivity::class.java)
            // The URI travels as the intent data, and showEnhanceFragment later passes this intent
            // to ImageMediaStoreUtil.getIntentUri.
            intent.data = videoUri
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }
    }

    private var enhanceFragment: EnhanceFragment? = null

    private fun showEnhanceFragment() {
        val imageUri = ImageMediaStoreUtil.getIntentUri(intent)

        // The field stays null until this runs, so release calls made before the dialog's start
        // click do nothing.
        enhanceFragment = addFragmentOnce(R.id.fl_container, EnhanceFragment.newInstance(imageUri), "Enhance")
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    override fun handleException(t: Thread, e: Throwable) {
        // A toast, a release and then a finish; if the toast or release throws, the catch still
        // closes the screen.
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            enhanceFragment?.release()
            finish()
        } catch (e: Throwable) {
            finish()
        }
    }

    override fun onBackPressed() {
        // The second lambda is empty, so cancelling the exit dialog leaves the screen as it was.
        JumpServiceImplWrap.showExitDialog(supportFragmentManager, {
            this.analysis(
                R.string.anal_enhance,
                R.string.anal_edit_photo,
                R.string.anal_exit_confirm_button,
                R.string.anal_click
            )
            // This extra exit event is logged only when the user confirms leaving while the
            // fragment reports it is processing.
            if (enhanceFragment?.inProcessing() == true) {
                this.analysis(R.string.anal_enhance_exit)
            }
            showInterstitialAndBackPressed()
        }, {})
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_enhance)

        // analysis
        this.analysis(R.string.anal_enhance, R.string.anal_page_open)
        if (fromOtherApp(this)) {
            this.analysis(R.string.anal_from_other_2)
        }

        //显示Banner
        val bannerAdLayout = findViewById<LinearLayout>(R.id.ll_ad_content)
        loadBannerAd(bannerAdLayout)

        // Example: stored counts 0, 1 and 2 show the dialog and save 1, 2 and 3; from the fourth
        // open the count reads 3 and the fragment is added directly.
        var totalCount = SPUtil.getSP(TOTAL_COUNT, 0)
        if (totalCount < 3) {
            val enhanceDialog = EnhanceDialog()
            // click codes sent by the dialog
            enhanceDialog.onClickListener = {
                // CLICK_START opens the editor, and CLICK_CLOSE and CLICK_BACK close the screen.
                // Any other code is ignored.
                when (it) {
                    EnhanceDialog.CLICK_START -> {
                        showEnhanceFragment()
                    }
                    EnhanceDialog.CLICK_CLOSE, EnhanceDialog.CLICK_BACK -> {
                        finish()
                    }
                }
            }
            enhanceDialog.show(supportFragmentManager, EnhanceDialog::class.java.simpleName)

            // The count rises when the dialog is shown, not when it is clicked, so closing it
            // still uses up one of the three showings.
            totalCount++
            SPUtil.setSP(TOTAL_COUNT, totalCount)
        } else {
            showEnhanceFragment()
        }

        launch {
            AdManager.getInstance().preloadAd("vip_fun_config_ad")
        }
    }

    override fun onDestroy() {
        // The fragment is released before super.onDestroy runs.
        enhanceFragment?.release()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        ToastUtil.longCenter(R.string.e_memory_low)
        enhanceFragment?.release()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the banner loaded in onCreate is removed once the user is
        // VIP.
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(findViewById<LinearLayout>(R.id.ll_ad_content))
        }
    }
}
