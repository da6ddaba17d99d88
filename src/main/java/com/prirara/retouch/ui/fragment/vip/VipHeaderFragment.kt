/*
 * Shows the top of the VIP screen: a horizontally auto-scrolling list of VIP features taken from
 * VipFunctionViewModel, a close button and a restore-subscription text. initView wires the list,
 * its overlap decoration and the click handlers once the view exists. onResume and onPause then
 * start and stop the auto-scroll with the fragment's resume state. Restoring asks GooglePayManager
 * whether the user is VIP and reports the answer with a toast.
 */
package com.prirara.retouch.ui.fragment.vip

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vip.function.adapter.VipFunctionAdapter
import app.viewmodel.vip.VipFunctionViewModel
import com.sysalor.common.util.ToastUtil
import com.sysalor.common.view.loopreyclerview.AutoPollRecyclerView
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.ui.base.BaseFragment
import com.sysalor.common.R as CommonR
import com.touchretouch.remove.photoretouch.retouch.R as AppR

class VipHeaderFragment : BaseFragment() {
    val viewModel by viewModels<VipFunctionViewModel>()
    lateinit var vipFunctionAdapter: VipFunctionAdapter //标示adapter

    override fun loadData() {

    }
    override fun getLayoutId(): Int = AppR.layout.fragment_product_vip_content_layout
    override fun initView(rootView: View) {
        vipFunctionAdapter = VipFunctionAdapter(viewModel.getVipFunctions())
        requireView().findViewById<AutoPollRecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<AutoPollRecyclerView>(R.id.recycler_view).adapter =
            vipFunctionAdapter
        // Starts the list at position Integer.MAX_VALUE / 2, that is 1073741823, rather than 0, so
        // auto-scroll begins far from the first index.
        requireView().findViewById<AutoPollRecyclerView>(R.id.recycler_view)
            .scrollToPosition(Integer.MAX_VALUE / 2)
        requireView().findViewById<AutoPollRecyclerView>(R.id.recycler_view).start()
        requireView().findViewById<AutoPollRecyclerView>(R.id.recycler_view)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // A negative right offset of the x48 dimension pulls each following item left
                    // by that amount, so neighbouring items overlap.
                    outRect.right =
                        -resources.getDimension(CommonR.dimen.x48).toInt()
                }
            })
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            activity?.onBackPressed()
        }
        // Visibility is decided once, when the view is built: the text is shown only to non-VIP
        // users and is not refreshed if the VIP state changes later.
        requireView().findViewById<AppCompatTextView>(R.id.tv_resume_equity).visibility =
            if (!App.getInstance().isVip) {
                View.VISIBLE
            } else {
                View.GONE
            }

        requireView().findViewById<AppCompatTextView>(R.id.tv_resume_equity).setOnClickListener {
            // queryIsVip runs inside launchInLifecycle; true shows the restored message and false
            // shows the not-a-member message.
            launchInLifecycle(block = {
                //恢复订阅
                val restored = GooglePayManager.getInstance().queryIsVip()
                if (restored) {
                    ToastUtil.longTop(CommonR.string.restored_ok)
                } else {
                    ToastUtil.longTop(CommonR.string.not_member)
                }
            })

        }
    }


    override fun onPause() {
        super.onPause()
        // view is null after the view is destroyed, hence the ?. chain; auto-scroll halts while
        // paused and restarts in onResume.
        view?.findViewById<AutoPollRecyclerView>(R.id.recycler_view)?.stop()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<AutoPollRecyclerView>(R.id.recycler_view)?.start()
    }
}
