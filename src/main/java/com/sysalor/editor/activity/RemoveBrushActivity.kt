/*
 * Hosts one image-editing screen whose mode is remove brush, blemish or clone stamp. Three static
 * launchers pass the image Uri as the intent data and the mode under a single extra key, and each
 * plays the same fade transition. onCreate reads both values back, hands them to one
 * RemoveBrushFragment and preloads an ad. Back press asks for confirmation, logs an exit event
 * chosen by mode, then leaves through the interstitial path. Thread exceptions show a low-memory
 * toast, release the fragment and close the screen.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdManager
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.fragment.remove.RemoveBrushFragment

class RemoveBrushActivity : BaseActivity() {
    /**
     * The launchers and onCreate all depend on the extra key "intent_remove_fun_type", so renaming
     * it in one place breaks the mode hand-off.
     */
    companion object {
        const val FUN_TYPE_REMOVE_BRUSH = 1
        const val FUN_TYPE_BLEMISH = 2
        const val FUN_TYPE_CLONE_STAMP = 3

        fun startActivity(
            activity: Activity,
            funType: Int,
            imageUri: Uri
        ) {
            val intent = Intent(activity, RemoveBrushActivity::class.java)
            intent.data = imageUri
            intent.putExtra("intent_remove_fun_type", funType)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        fun startActivityForResult(
            fragment: Fragment,
            funType: Int,
            imageUri: Uri,
            requestCode: Int
        ) {
            val intent = Intent(fragment.context, RemoveBrushActivity::class.java)
            intent.putExtra("intent_remove_fun_type", funType)
            intent.data = imageUri
            fragment.startActivityForResult(intent, requestCode)
            // If the fragment has no activity, the transition is skipped but the launch still
            // happens.
            fragment.activity?.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        fun startActivityForResult(
            activity: Activity,
            funType: Int,
            imageUri: Uri,
            requestCode: Int
        ) {
            val intent = Intent(activity, RemoveBrushActivity::class.java)
            intent.putExtra("intent_remove_fun_type", funType)
            intent.data = imageUri
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }
    }

    private var removeBrushFragment: RemoveBrushFragment? = null
    /**
     * This matches the fallback in onCreate, so a missing extra means remove brush.
     */
    private var funType = FUN_TYPE_REMOVE_BRUSH
    private var imageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_remove_brush)
        // Any other value, for example 5, still reaches the fragment and takes the else branch on
        // back press.
        funType = intent.getIntExtra("intent_remove_fun_type", FUN_TYPE_REMOVE_BRUSH)
        // This is null when the launch carried no data, and the fragment receives that null.
        imageUri = intent?.data
        removeBrushFragment = addFragmentOnce(R.id.fl_content, RemoveBrushFragment.newInstance(imageUri, funType), "RemoveBrush")

        launch {
            AdManager.getInstance().preloadAd(
                "vip_fun_config_ad"
            )
        }
    }

    override fun finish() {
        super.finish()
        // The fade is applied after super.finish so that closing matches the opening transition.
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    override fun onBackPressed() {
        JumpServiceImplWrap.showExitDialog(supportFragmentManager, {
            val exitId = when (funType) {
                FUN_TYPE_BLEMISH -> R.string.anal_blemish
                FUN_TYPE_CLONE_STAMP -> R.string.anal_clone
                else -> {
                    // This applies only to remove brush or an unknown mode: a stop event is logged
                    // before the exit event if a stroke is still in progress.
                    if (removeBrushFragment?.isTouching() == true) {
                        analysis(R.string.anal_remove_brush_stop)
                    }
                    R.string.anal_remove
                }
            }
            analysis(
                exitId,
                R.string.anal_edit_photo,
                R.string.anal_exit_confirm_button,
                R.string.anal_click
            )
            showInterstitialAndBackPressed()
        }, {})
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun handleException(t: Thread, e: Throwable) {
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            removeBrushFragment?.release()
            finish()
        } catch (e: Throwable) {
            finish()
        }
    }
}
