/*
 * Hosts the photo frame editor fragment and builds it from an optional MATERIAL_DATA extra. It
 * offers the same three launch helpers as the other editor screens. The fragment reference is kept
 * so that low memory, uncaught exceptions and destruction can release it. Back is logged and then
 * passed to the fragment. A banner is loaded on create and removed on resume once the user is VIP.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdLoad
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.editor.R
import com.sysalor.editor.fragment.frame.FrameFragment

class FrameActivity : BaseActivity() {
    companion object {
        const val MATERIAL_DATA = "MATERIAL_DATA"

        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, FrameActivity::class.java))
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, FrameActivity::class.java), requestCode)
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }
    }

    private var frameFragment: FrameFragment? = null

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    /**
     * The toast is shown for every throwable. An OutOfMemoryError only releases the fragment and
     * keeps the screen open, while any other throwable also finishes it. The catch covers
     * Exception only, so an Error thrown while releasing is not caught here.
     */
    override fun handleException(t: Thread, e: Throwable) {
        ToastUtil.longCenter(R.string.e_memory_low)
        try {
            when (e) {
                is OutOfMemoryError -> {
                    frameFragment?.release()
                }
                else -> {
                    frameFragment?.release()
                    finish()
                }
            }
        } catch (e: Exception) {
            finish()
        }
    }

    override fun onBackPressed() {
        this.analysis(R.string.anal_editor_photo_frame, R.string.anal_page_close)
        // The page-close event is logged on every back press, before the fragment decides what
        // back does.
        frameFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_frame)
        this.analysis(R.string.anal_editor_photo_frame, R.string.anal_page_open)
        val data = intent.getSerializableExtra(MATERIAL_DATA) as? EditorMaterialJumpData
        // With material data the fragment is built from it; with none, the no-argument factory is
        // used.
        frameFragment = data?.let {
            FrameFragment.newInstance(it)
        }?: FrameFragment.newInstance()
        // The field is replaced by what addFragmentOnce returns, which is the fragment that later
        // release calls reach.
        frameFragment = addFragmentOnce(R.id.fl_container, frameFragment!!, "Frame")

        //显示Banner
        val bannerAdLayout = findViewById<LinearLayout>(R.id.ll_ad_content)
        // The banner goes into the ll_ad_content container, which onResume clears for VIP users.
        loadBannerAd(bannerAdLayout)
    }

    override fun onDestroy() {
        // The fragment is released before super.onDestroy runs.
        frameFragment?.release()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Unlike in handleException, the release here comes before the toast.
        frameFragment?.release();
        ToastUtil.longCenter(R.string.e_memory_low)
    }

    override fun onResume() {
        super.onResume()
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(findViewById<LinearLayout>(R.id.ll_ad_content))
        }
    }
}
