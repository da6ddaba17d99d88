/*
 * Shows a feedback dialog with five option rows that can be toggled, plus cancel and confirm
 * buttons, and logs analytics events when it opens, closes and is confirmed. Clicks on the rows
 * and on cancel go through OptionClickListener, which flips a row's selected state and updates the
 * dialog's shared counter, position list and LiveData. Confirm reads that shared state to decide
 * whether to close or show a toast. A remote config flag selects both the set of option texts and
 * the set of per-option events that are logged on confirm.
 */
package com.prirara.retouch.ui.dialog

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.sysalor.common.R
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.SPUtil
import com.sysalor.common.util.ToastUtil
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import com.prirara.retouch.ui.base.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_feedback_option.*

class FeedBackOptionDialog : BaseDialogFragment() {
    // Pushes the current selection count to the observer registered in setupViews, which sets the
    // confirm button's enabled and selected state.
    private val selectedCountLiveData = MutableLiveData<Int>()
    // Holds the 1-based positions of the selected rows in the order they were picked. Because this
    // is a Kotlin list of Int, remove(position) removes the value, not the index.
    private val selectedOptions = ArrayList<Int>()
    // Changes together with selectedOptions on every toggle, so it matches that list's size.
    private var selectedCount = 0

    override fun getLayoutId() =
        com.touchretouch.remove.photoretouch.retouch.R.layout.dialog_feedback_option

    // Both cancel and an accepted confirm close the dialog through here, so each of them logs the
    // close event.
    override fun dismissAllowingStateLoss() {
        context?.analysis(
            R.string.anal_feedback,
            R.string.anal_page_close
        )
        super.dismissAllowingStateLoss()
    }

    // Index 0–4 maps to rows cl_opt_1..cl_opt_5, which are stored as positions 1..5. Index 5 is
    // the cancel button. The dialog reference gives the listener access to its views and selection
    // state.
    private class OptionClickListener(
        private val index: Int,
        private val dialog: FeedBackOptionDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    // The row's state is flipped before toggleOption runs, so toggleOption sees
                    // the new state.
                    dialog.cl_opt_1.isSelected = !dialog.cl_opt_1.isSelected
                    toggleOption(dialog, dialog.cl_opt_1,1)
                }
                1 -> {
                    dialog.cl_opt_2.isSelected = !dialog.cl_opt_2.isSelected
                    toggleOption(dialog, dialog.cl_opt_2,2)
                }
                2 -> {
                    dialog.cl_opt_3.isSelected = !dialog.cl_opt_3.isSelected
                    toggleOption(dialog, dialog.cl_opt_3,3)
                }
                3 -> {
                    dialog.cl_opt_4.isSelected = !dialog.cl_opt_4.isSelected
                    toggleOption(dialog, dialog.cl_opt_4,4)
                }
                4 -> {
                    dialog.cl_opt_5.isSelected = !dialog.cl_opt_5.isSelected
                    toggleOption(dialog, dialog.cl_opt_5,5)
                }
                5 -> {
                    dialog.dismissAllowingStateLoss()
                }
            }
        }

        /**
         * Example: tapping row 2 once selects it, so the count goes from 0 to 1 and the list
         * becomes [2]. Tapping it again drops the count to 0 and empties the list. Each toggle
         * posts the new count to the LiveData.
         */
        private fun toggleOption(dialog: FeedBackOptionDialog, view: View,position:Int) {
            if (view.isSelected) {
                dialog.selectedCount++
                dialog.selectedOptions.add(position)
            }else{
                dialog.selectedCount--
                dialog.selectedOptions.remove(position)
            }
            dialog.selectedCountLiveData.value = dialog.selectedCount
        }
    }

    // Logs the page-start event, fills in the option texts, and then attaches the count observer
    // and all click listeners.
    override fun setupViews(view: View) {
        context?.analysis(
            R.string.anal_feedback,
            R.string.anal_page_start
        )
        // The remote config flag picks which set of option texts is shown
        launchInLifecycle {
            if (RemoteConfig.getInstance().getFeedBackTest()) {
                tv_01.text = getString(R.string.a259)
                tv_02.text = getString(R.string.a260)
                tv_03.text = getString(R.string.a261)
                tv_04.text = getString(R.string.a262)
                tv_05.text = getString(R.string.a263)
            } else {
                tv_01.text = getString(R.string.a264)
                tv_02.text = getString(R.string.a265)
                tv_03.text = getString(R.string.a266)
                tv_04.text = getString(R.string.a267)
                tv_05.text = getString(R.string.a268)
            }
        }
        // Passing this ties the observer to the dialog's lifecycle, so updates stop when the
        // dialog is destroyed.
        selectedCountLiveData.observe(this, {
            tv_confirm.isEnabled = it >= 0
            tv_confirm.isSelected = it >= 0
        })
        cl_opt_1.setOnClickListener(OptionClickListener(0,this))
        cl_opt_2.setOnClickListener(OptionClickListener(1,this))
        cl_opt_3.setOnClickListener(OptionClickListener(2,this))
        cl_opt_4.setOnClickListener(OptionClickListener(3,this))
        cl_opt_5.setOnClickListener(OptionClickListener(4,this))
        tv_cancel.setOnClickListener(OptionClickListener(5,this))
        tv_confirm.setOnClickListener {
            context?.analysis(
                R.string.anal_feedback,
                R.string.anal_confirm, R.string.anal_click
            )
            // Only counts 1 through 5 are accepted: the code stores the feedback_num flag as true
            // and closes the dialog. With a count of zero, the code logs the toast event, shows
            // the toast and leaves the dialog open.
            if (selectedCount == 1 ||
                selectedCount == 2 ||
                selectedCount == 3 ||
                selectedCount == 4 ||
                selectedCount == 5) {
                SPUtil.setSP("feedback_num", true)
                dismissAllowingStateLoss()
            } else {
                context?.analysis(
                    R.string.anal_feedback,
                    R.string.anal_toast, R.string.anal_display
                )
                ToastUtil.shortCenter(R.string.a269)
            }

            // Logs one event for each stored position, in the order the rows were selected. The
            // flag picks the positive or negative event set, the same way it picks the text set in
            // setupViews.
            launchInLifecycle {
                if (RemoteConfig.getInstance().getFeedBackTest()) {
                    for (value in selectedOptions){
                        when (value) {
                            1 -> context?.analysis(R.string.anal_feedback_submit_positive_1)
                            2 -> context?.analysis(R.string.anal_feedback_submit_positive_2)
                            3 -> context?.analysis(R.string.anal_feedback_submit_positive_3)
                            4 -> context?.analysis(R.string.anal_feedback_submit_positive_4)
                            5 -> context?.analysis(R.string.anal_feedback_submit_positive_5)
                        }
                    }

                } else{
                    for (value in selectedOptions){
                        when (value) {
                            1 -> context?.analysis(R.string.anal_feedback_submit_negative_1)
                            2 -> context?.analysis(R.string.anal_feedback_submit_negative_2)
                            3 -> context?.analysis(R.string.anal_feedback_submit_negative_3)
                            4 -> context?.analysis(R.string.anal_feedback_submit_negative_4)
                            5 -> context?.analysis(R.string.anal_feedback_submit_negative_5)
                        }
                    }
                }
            }
        }
    }

}
