/*
 * Hosts a blur-editing fragment in a single container and surrounds it with analytics events, a
 * banner ad and fade transitions. onCreate picks the fragment variant from the launch intent's
 * image URI. It keeps the result of addFragmentOnce in blurFragment, which back presses,
 * low-memory callbacks and the exception handler then forward to. The companion launchers apply
 * the same fade pair that finish uses, so entering and leaving the screen animate alike.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ImageMediaStoreUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.fragment.blur.BlurFragment
import kotlinx.android.synthetic.main.e_activity_blur.*

class BlurActivity : BaseActivity() {

    // Null until onCreate runs; every later use goes through ?. so a callback arriving before then
    // does nothing.
    private var blurFragment: BlurFragment? = null

    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    // Any error routed here shows the low-memory toast, frees the fragment's resources and closes
    // the screen; if that cleanup itself throws, finish is still attempted.
    override fun handleException(thread: Thread, e: Throwable) {
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            blurFragment?.release()
            finish()
        } catch (ex: Throwable) {
            finish()
        }
    }

    // super is not called, so the system never closes the activity on back; the fragment alone
    // decides.
    override fun onBackPressed() {
        blurFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_blur)

        if (fromOtherApp(this)) {
            analysis(
                R.string.anal_from_other_1
            )
        }
        analysis(R.string.anal_blur_image, R.string.anal_edit_photo_page_start)

        val dataUri = ImageMediaStoreUtil.getIntentUri(intent)
        // With a URI the fragment opens on that image; without one the no-argument variant is
        // used.
        blurFragment = if (dataUri == null) {
            BlurFragment.newInstance()
        } else {
            BlurFragment.newInstance(dataUri)
        }

        // The returned fragment replaces the field, so later calls reach the instance actually
        // held under the "Blur" tag.
        blurFragment = addFragmentOnce(R.id.fl_container, blurFragment!!, "Blur")

        loadBannerAd(ll_ad_content)
        //预加载功能广告
        launch { AdManager.getInstance().preloadAd("vip_fun_config_ad") }
    }

    override fun onLowMemory() {
        super.onLowMemory()

        blurFragment?.release()

        ToastUtil.longCenter(R.string.e_memory_low)
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a user who becomes VIP on another screen no longer sees the
        // banner on return.
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    companion object {

        @JvmStatic
        fun startActivity(activity: Activity, imageUri: Uri) {
            val intent = Intent(activity, BlurActivity::class.java).apply {
                // Read back in onCreate through ImageMediaStoreUtil.getIntentUri.
                data = imageUri
            }
            activity.startActivity(intent)

            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.context, BlurActivity::class.java),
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
}
