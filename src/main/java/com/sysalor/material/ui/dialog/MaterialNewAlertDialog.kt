/*
 * Builds a two-button alert dialog from four strings passed as arguments. newInstance packs the
 * title, the message and both button labels into the argument bundle. onViewCreated reads them
 * back and writes each one that is present into the layout, leaving the layout's own text where
 * one is missing. The dialog is set not to cancel, and each button is wired to a
 * MaterialAlertDialogClickListener given this dialog and a kind: 0 for the negative button and 1
 * for the positive one.
 */
package com.sysalor.material.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.core.view.isVisible
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.sysalor.material.R

class MaterialNewAlertDialog : DialogFragment(){

    companion object{
        /**
         * Putting the strings in arguments rather than constructor parameters keeps them in the
         * bundle the fragment is recreated with.
         */
        fun newInstance(title: String, msg:String, positiveBtnStr:String, negativeBtnStr:String) = MaterialNewAlertDialog().also {
            it.arguments = Bundle().also {
                it.putString("extra_title",title)
                it.putString("extra_msg",msg)
                it.putString("extra_positive_btn_str",positiveBtnStr)
                it.putString("extra_negative_btn_str",negativeBtnStr)
            }
        }
    }

    /**
     * Public so the caller can assign them after newInstance.
     */
    var positiveCallback: (()->Unit)? = null
    var negativeCallback: (()->Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.material_dialog_new_alert_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Turning off cancel keeps the back key and outside touches from closing the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        var title:String? = null
        var msg:String? = null
        var positiveBtnStr:String? = null
        var negativeBtnStr:String? = null
        dialog?.window?.let {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        msg = arguments?.getString("extra_msg")
        positiveBtnStr = arguments?.getString("extra_positive_btn_str")
        negativeBtnStr = arguments?.getString("extra_negative_btn_str")
        title = arguments?.getString("extra_title")
        title?.let {
            view.findViewById<AppCompatTextView>(R.id.tv_title).text = it
        }
        positiveBtnStr?.let {
            view.findViewById<AppCompatTextView>(R.id.tv_positive).text = it
        }
        negativeBtnStr?.let {
            view.findViewById<AppCompatTextView>(R.id.tv_negative).text = it
        }

        // A null message leaves tv_message untouched. An empty one hides it. A non-empty
        // one sets the text and shows it.
        if (msg != null) {
            if (msg.isNotEmpty()) {
                view.findViewById<TextView>(R.id.tv_message)?.text = msg
                view.findViewById<AppCompatTextView>(R.id.tv_message)?.isVisible = true
            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_message)?.isVisible = false
            }
        }

        view.findViewById<AppCompatTextView>(R.id.tv_negative).setOnClickListener(MaterialAlertDialogClickListener(0, this))
        view.findViewById<AppCompatTextView>(R.id.tv_positive).setOnClickListener(MaterialAlertDialogClickListener(1, this))
    }
}
