/*
 * Hosts the cutout editing screen, which callers open through the companion helpers; these copy
 * the caller's intent data and extras and apply a fade transition. onCreate shows a loading view
 * and reads the entry source, options and input image on the IO dispatcher, putting the image in
 * the shared BitmapCache. After a short pause it attaches a CutoutFragment built from those
 * values. Back presses, low-memory events and exceptions passed to handleException are forwarded
 * to that fragment. Alongside this it refreshes gallery counts, checks the cutout service switch,
 * preloads an ad and shows a banner that is removed for VIP users.
 */
package com.sysalor.editor.activity

import androidx.core.view.isVisible
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.component.service.editor.CutoutOptions
import com.sysalor.component.service.gallery.wrap.GalleryServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.cutout.CutoutFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

class CutoutActivity : BaseActivity() {

    companion object {
        const val ENTER_FROM_COM_EDITOR_STICKER = "from_com_editor_sticker"
        const val ENTER_FROM_COM_EDITOR_CUTOUT_REPLACE_BG = "from_com_editor_cutout_replace_bg"
        const val ENTER_FROM_CUTOUT_IMAGE_EXPORT = "enter_from_cutout_image_export"

        const val EXTRA_CUTOUT_OPTIONS = "cutout_options"
        const val EXTRA_IMAGE_RES_ID = "image_res_id"

        const val ENTER_FROM_STICKER = "enter_from_sticker"

        const val EXTRA_ENTER_FROM = "ENTER_FROM"

        /**
         * Copies both the data URI and every extra of intentData, so one Intent can carry the
         * image and the options.
         */
        fun startActivity(activity: Activity, intentData: Intent) {
            val intent = Intent(activity, CutoutActivity::class.java)
            intent.data = intentData.data
            intent.putExtras(intentData)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        /**
         * The requestCode extra is written before intentData's extras are merged, so a
         * "requestCode" extra inside intentData replaces it.
         */
        fun startActivityForResult(fragment: Fragment, intentData: Intent, requestCode: Int) {
            val intent = Intent(fragment.context, CutoutActivity::class.java)
            intent.data = intentData.data
            intent.putExtra("requestCode", requestCode)
            intent.putExtras(intentData)
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        /**
         * Same as the fragment overload, but the result returns to the activity's
         * onActivityResult.
         */
        fun startActivityForResult(activity: Activity, intentData: Intent, requestCode: Int) {
            val intent = Intent(activity, CutoutActivity::class.java)
            intent.data = intentData.data
            intent.putExtra("requestCode", requestCode)
            intent.putExtras(intentData)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }
    }

    /**
     * Stays null until the startup coroutine adds the fragment, so events arriving earlier reach
     * nothing through the safe calls.
     */
    private var cutoutFragment: CutoutFragment? = null
    private var enterFrom: String = ""

    /**
     * Keeps the default CutoutOptions unless the intent extra is actually a CutoutOptions
     * instance.
     */
    var cutoutOptions = CutoutOptions()

    /**
     * The fade is applied after super.finish so closing animates the same way as opening.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.e_anim_alpha_in,
            R.anim.e_anim_alpha_out
        )
    }

    /**
     * Any throwable shows the low-memory toast; an OutOfMemoryError only frees fragment resources
     * and keeps the screen open, while other errors also close it. If the toast or release throws,
     * finish is the fallback.
     */
    override fun handleException(t: Thread, e: Throwable) {
        try {
            ToastUtil.longCenter(R.string.e_memory_low)

            if (e is OutOfMemoryError) {
                // 低内存处理
                cutoutFragment?.release()
            } else {
                cutoutFragment?.release()
                finish()
            }
        } catch (e: Throwable) {
            finish()
        }
    }

    /**
     * super is not called, so back handling belongs entirely to the fragment; before it exists,
     * back does nothing.
     */
    override fun onBackPressed() {
        cutoutFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_cutout)
        launch {
            val viewLoading = findViewById<FrameLayout>(R.id.view_loading)
                .apply { this?.isVisible = true }
            withContext(Dispatchers.IO) {
                // With no entry extra, the screen behaves as the replace-background entry.
                enterFrom = intent.getStringExtra(EXTRA_ENTER_FROM)
                    ?: ENTER_FROM_COM_EDITOR_CUTOUT_REPLACE_BG
                intent.getSerializableExtra(EXTRA_CUTOUT_OPTIONS)?.let {
                    if (it is CutoutOptions) {
                        cutoutOptions = it
                    }
                }

                intent.data?.let {
                    BitmapCache.inputBitmap =
                        BitmapUtil.decodeUriAndCorrectDirection(this@CutoutActivity, it)
                }
                // 0 means no resource. When both a data URI and a resource id are given, the
                // resource is decoded second and replaces the URI bitmap.
                val imageResId = intent.getIntExtra(EXTRA_IMAGE_RES_ID, 0)
                if (imageResId != 0) {
                    BitmapCache.inputBitmap = BitmapUtil.decodeResource(this@CutoutActivity, imageResId)
                }
            }
            // The fragment must be created after the IO block, because it reads enterFrom and
            // cutoutOptions. The extra 500 ms keeps the loading view up before it is attached.
            delay(500)
            cutoutFragment = addFragmentOnce(R.id.fl_container, CutoutFragment.newInstance(enterFrom, cutoutOptions), "Cutout")
            viewLoading?.isVisible = false
        }

        val disposable = GalleryServiceWrap.updateMaterialsCount()
        compositeDisposable?.add(disposable)

        // Runs independently of the startup coroutine; the ad preload waits until the switch check
        // returns from IO.
        launch {
            withContext(Dispatchers.IO) {
                AIServiceWrap.getServiceCutoutSwitch(supportFragmentManager, 10048) { }
            }
            AdManager.getInstance().preloadAd("vip_fun_config_ad")
        }

        loadBannerAd(findViewById<LinearLayout>(R.id.ll_ad_content))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        cutoutFragment?.release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.d("onNewIntent:${intent?.data}")
    }

    /**
     * Checked on every resume, so a user who became VIP elsewhere loses the banner on return.
     */
    override fun onResume() {
        super.onResume()
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(findViewById<LinearLayout>(R.id.ll_ad_content))
        }
    }

}
