/*
 * Opens a clipboard editing fragment configured from intent extras, after placing a source bitmap
 * into the shared BitmapCache.inputBitmap slot. The bitmap comes from the intent data URI or from
 * a drawable resource id, and it is stored before the fragment is created. Back presses,
 * low-memory callbacks and uncaught errors are forwarded to the fragment. The companion launchers
 * and finish apply one fade transition pair.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdLoad
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.bean.ClipBoardOptions
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.editor.R
import com.sysalor.editor.ad.previewWatermarkAd
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.clipboard.ClipboardFragment
import kotlinx.android.synthetic.main.e_activity_clipboard.*

class ClipboardActivity : BaseActivity() {

    // Holds what addFragmentOnce returned for the "Clipboard" tag; null before onCreate.
    private var clipboardFragment: ClipboardFragment? = null

    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    // An OutOfMemoryError only frees the fragment's memory and leaves the screen open; any other
    // error also closes it, and a failure during that handling falls back to finish.
    override fun handleException(thread: Thread, e: Throwable) {
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            if (e is OutOfMemoryError) {
                clipboardFragment?.release()
            } else {
                clipboardFragment?.release()
                finish()
            }
        } catch (ex: Throwable) {
            finish()
        }
    }

    // Without super the activity never closes on its own; the fragment handles back entirely.
    override fun onBackPressed() {
        clipboardFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_clipboard)

        analysis(
            R.string.anal_clipboard, R.string.anal_edit_photo_page_start
        )

        // All extras are optional: the flag defaults to false, and the two serializable reads use
        // as?, so a missing or wrongly typed value becomes null instead of throwing.
        val isIndependentUseMode =
            intent.getBooleanExtra(EXTRA_IS_INDEPENDENT_USE_MODE, false)

        val editorMaterialJumpData =
            intent.getSerializableExtra(MATERIAL_DATA) as? EditorMaterialJumpData

        val clipboardOptions = intent.getSerializableExtra(EXTRA_OPTIONS) as? ClipBoardOptions

        intent.data?.let {
            // Decoded with orientation correction, synchronously during onCreate, before the
            // fragment exists.
            val bitmap = BitmapUtil.decodeUriAndCorrectDirection(this, it)
            BitmapCache.inputBitmap = bitmap
        }

        // Zero means no resource was given. This runs after the URI branch, so if both are
        // supplied the resource bitmap overwrites the decoded URI bitmap in the cache.
        val imageId = intent.getIntExtra(EXTRA_RES_IMAGE_ID, 0)
        if (imageId != 0) {
            val bitmap = BitmapUtil.decodeResource(this, imageId)
            BitmapCache.inputBitmap = bitmap
        }


        // Started inside launch, so onCreate does not wait for it.
        launch { previewWatermarkAd() }

        clipboardFragment = ClipboardFragment.newInstance(
            editorMaterialJumpData,
            isIndependentUseMode,
            clipboardOptions
        )

        clipboardFragment = addFragmentOnce(R.id.fl_container, clipboardFragment!!, "Clipboard")

        loadBannerAd(ll_ad_content)
    }

    override fun onLowMemory() {
        super.onLowMemory()

        clipboardFragment?.release()

        ToastUtil.longCenter(R.string.e_memory_low)
    }

    override fun onResume() {
        super.onResume()

        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    companion object {
        /**
         * These keys are read in onCreate, so callers must build their intents with these same
         * strings.
         */
        const val EXTRA_OPTIONS = "options"

        const val EXTRA_IS_INDEPENDENT_USE_MODE = "is_independent_use_mode"
        const val MATERIAL_DATA = "MATERIAL_DATA"
        const val EXTRA_RES_IMAGE_ID = "res_image_id"

        @JvmStatic
        fun startActivity(activity: Activity, intent: Intent) {
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.context, ClipboardActivity::class.java),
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
