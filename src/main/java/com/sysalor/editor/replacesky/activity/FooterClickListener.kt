/*
 * Handles a footer tap by spinning the given image view forever. When the network is up, it turns
 * load-more back on and requests the activity's current material page. When it is down, it shows a
 * toast and stops the spin.
 */
package com.sysalor.editor.replacesky.activity

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatImageView

import com.sysalor.common.util.NetworkUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R

class FooterClickListener(val activity: ReplaceSkyActivity, val view: AppCompatImageView) : View.OnClickListener {
    override fun onClick(v: View) {
        val rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.e_anim_rotate)
        rotateAnim.repeatCount = Animation.INFINITE
        view.startAnimation(rotateAnim)
        if (NetworkUtil.isNetWorkAvailable(activity)) {
            // Load-more is turned back on before loading, so later page requests can go through
            // the adapter.
            activity.materialAdapter?.loadMoreModule?.isEnableLoadMore = true
            activity.loadMaterial(activity.materialPage)
        } else {
            ToastUtil.longBottom(R.string.check_net)
            // The spin repeats forever, so it has to be cancelled and cleared here to stop.
            view.animation?.cancel()
            view.animation = null
        }
    }
}
