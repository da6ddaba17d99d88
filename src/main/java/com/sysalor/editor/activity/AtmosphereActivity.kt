/*
 * Hosts an AtmosphereFragment in the activity's content frame, with a banner ad below it that is
 * removed for VIP users. Every launcher in the companion, and finish, applies the same alpha fade
 * pair, so opening and closing look alike. An optional EditorMaterialJumpData passed under
 * MATERIAL_DATA chooses which fragment factory is used. The fragment handles back presses and is
 * released on low memory, on exceptions routed to handleException, and in onDestroy.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdLoad
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.editor.R
import com.sysalor.editor.fragment.atmosphere.AtmosphereFragment
import kotlinx.android.synthetic.main.e_activity_atmosphere.*

class AtmosphereActivity : BaseActivity() {
    companion object {
        const val MATERIAL_DATA = "MATERIAL_DATA"

        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.run {
                startActivity(Intent(this, AtmosphereActivity::class.java))
                overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
            }
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.run {
                startActivityForResult(
                    Intent(context, AtmosphereActivity::class.java), requestCode
                )
                activity?.overridePendingTransition(
                    R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out
                )
            }
        }

        /**
         * The intent is launched as given, so the caller must target this activity and may attach
         * MATERIAL_DATA itself.
         */
        @JvmStatic
        fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
            fragment.run {
                startActivityForResult(intent, requestCode)
                activity?.overridePendingTransition(
                    R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out
                )
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    private var atmosphereFragment: AtmosphereFragment? = null
    // Both branches show the memory-low toast and release the fragment, but only non-OOM errors
    // also close the screen; if this handling throws, the activity just finishes.
    override fun handleException(t: Thread, e: Throwable) {
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            if (e is OutOfMemoryError) {
                atmosphereFragment?.release()
            } else {
                atmosphereFragment?.release()
                finish()
            }
        } catch (e: Throwable) {
            finish()
        }
    }

    // super is not called, so the activity does not close here unless the fragment ends it.
    override fun onBackPressed() {
        atmosphereFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_atmosphere)
        analysis(
            this,
            R.string.anal_editor,
            R.string.anal_atmosphere,
            R.string.anal_page_open
        )
        (intent?.getSerializableExtra(MATERIAL_DATA) as? EditorMaterialJumpData)?.let {
            atmosphereFragment = AtmosphereFragment.newInstance(it)
        }
            ?: let {
                atmosphereFragment = AtmosphereFragment.newInstance()
            }
        // The field takes the instance addFragmentOnce returns, so later release and back calls
        // reach that one.
        atmosphereFragment = addFragmentOnce(R.id.fl_content, atmosphereFragment!!, "Atmosphere")
        loadBannerAd(ll_ad_content)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        try {
            atmosphereFragment?.release()
            ToastUtil.longCenter(R.string.e_memory_low)
        } catch (e: Throwable) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The ad loaded in onCreate is removed on each resume while the user is VIP.
        if (BaseContext.instance.isVip) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    override fun onDestroy() {
        atmosphereFragment?.release()
        super.onDestroy()
    }
}
