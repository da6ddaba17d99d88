/*
 * Header of the VIP screen: it plays a muted bundled video, has a close button, and shows a
 * restore-purchases link to users who are not VIP. The restore link asks the pay manager whether
 * the user is a member, shows a toast with the result and passes it to restoreCallback. The video
 * is started in initView, paused and resumed along with the fragment, and stopped when the view is
 * destroyed.
 */
package com.prirara.retouch.ui.fragment.vip

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.sysalor.common.util.ToastUtil
import com.sysalor.common.util.VideoUtil
import com.sysalor.common.view.texturevideoview.widget.TextureVideoView
import com.prirara.retouch.App
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.ui.base.BaseFragment
import com.touchretouch.remove.photoretouch.retouch.R
import vip.function.adapter.VipFunctionAdapter
import app.viewmodel.vip.VipFunctionViewModel

class VipVideoHeaderFragment : BaseFragment() {

    private val viewModel by viewModels<VipFunctionViewModel>()

    /**
     * Set by the host to learn the restore outcome; it receives true when the query found a
     * membership. If it is left null, the result is only shown as a toast.
     */
    var restoreCallback: ((isVip: Boolean) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.fragment_product_vip_video_content_layout

    override fun initView(view: View) {
        VipFunctionAdapter(viewModel.getVipFunctions())

        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            activity?.onBackPressed()
        }

        // Read once when the view is built, so the link stays visible after a successful restore
        // until the view is recreated.
        val isShowResume = !App.instance.isVip

        requireView().findViewById<AppCompatTextView>(R.id.tv_resume_equity).isVisible = isShowResume
        requireView().findViewById<AppCompatTextView>(R.id.tv_resume_equity).setOnClickListener {
            launchInLifecycle {
                val isSucceed = GooglePayManager.getInstance().queryIsVip()
                if (isSucceed) {
                    ToastUtil.longTop(R.string.restored_ok)
                } else {
                    ToastUtil.longTop(R.string.not_member)
                }

                restoreCallback?.invoke(isSucceed)
            }
        }

        // Muted before the URI is set and playback starts.
        requireView().findViewById<TextureVideoView>(R.id.video_view).mute()
        requireView().findViewById<TextureVideoView>(R.id.video_view).setVideoURI(VideoUtil.getRawVideoUri(requireContext(), R.raw.main_vip_video))
        requireView().findViewById<TextureVideoView>(R.id.video_view).start()
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops playback once the fragment's view is being torn down.
        view?.findViewById<TextureVideoView>(R.id.video_view)?.stop()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so the video plays only while the fragment is resumed.
        requireView().findViewById<TextureVideoView>(R.id.video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextureVideoView>(R.id.video_view).resume()
    }

}
