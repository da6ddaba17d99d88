/*
 * Shows a consent dialog whose continue button works only while its checkbox is ticked, with
 * tappable privacy policy and terms of use links in the body text. Continue stores agreement under
 * sp_agree_use_ai_cutout_service and dismisses, while the close icon dismisses without storing
 * anything. onDestroy reads that stored flag back and passes it to onResult, which is how callers
 * learn the outcome.
 */
package com.prirara.retouch.ui.dialog

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ui.span.LinkClickableSpan
import com.sysalor.common.R
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.SPUtil
import com.prirara.retouch.R as AppR
import com.prirara.retouch.ui.base.BaseDialogFragment

class AiCutoutPermissionDialog : BaseDialogFragment() {
    /**
     * Receives the stored flag, which is true if agreement was saved now or at an earlier time.
     */
    var onResult: ((Boolean) -> Unit)? = null

    override fun getLayoutId() =
        com.touchretouch.remove.photoretouch.retouch.R.layout.layout_ai_cutout_image_permission

    override fun setupViews(view: View) {
        dialog?.setCanceledOnTouchOutside(false)

        requireView().findViewById<AppCompatImageView>(AppR.id.iv_close)
            .setOnClickListener { dismiss() }

        requireView().findViewById<CheckBox>(AppR.id.checkbox)
            .setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<AppCompatTextView>(AppR.id.tv_continue).isEnabled =
                    isChecked
            }

        context?.analysis(R.string.anal_cutout_8)

        val appName = getString(com.brarazo.gles.R.string.app_name)
        val privacyPolicy = getString(R.string.privacy_policy)
        val termsOfUse = getString(R.string.terms_of_use)
        val content =
            getString(R.string.a060, appName, appName, termsOfUse, privacyPolicy)
        val ssb = SpannableStringBuilder(content)
        // Each name is found by its first occurrence in the formatted text, and the spans below
        // assume both names appear there.
        val privacyIndex = content.indexOf(privacyPolicy)
        val privacyEndIndex = privacyIndex + privacyPolicy.length
        val termsIndex = content.indexOf(termsOfUse)
        val termsOfUseEndIndex = termsIndex + termsOfUse.length

        val privacyPolicyColorSpan = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        val termsOfUseColorSpan = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorAccent))

        // Each link gets two spans over the same range: the accent colour and a LinkClickableSpan
        // carrying the URL and the label.
        ssb.setSpan(privacyPolicyColorSpan, privacyIndex, privacyEndIndex, 0x11)
        ssb.setSpan(
            LinkClickableSpan(
                this,
                getString(com.touchretouch.remove.photoretouch.retouch.R.string.privacy_url),
                getString(R.string.privacy_policy)
            ),
            privacyIndex,
            privacyEndIndex,
            0x11
        )
        // The range is replaced with the same resource string, so the text length and the offsets
        // computed above stay the same.
        ssb.replace(
            privacyIndex,
            privacyEndIndex,
            getString(R.string.privacy_policy)
        )
        ssb.setSpan(termsOfUseColorSpan, termsIndex, termsOfUseEndIndex, 0x11)
        ssb.setSpan(
            LinkClickableSpan(
                this,
                getString(com.touchretouch.remove.photoretouch.retouch.R.string.terms_of_service_url),
                getString(R.string.terms_of_use)
            ),
            termsIndex,
            termsOfUseEndIndex,
            0x11
        )
        ssb.replace(
            termsIndex,
            termsOfUseEndIndex,
            getString(R.string.terms_of_use)
        )

        // LinkMovementMethod is needed so that taps reach the clickable spans.
        requireView().findViewById<AppCompatTextView>(AppR.id.tv_content).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<AppCompatTextView>(AppR.id.tv_content).text = ssb
        requireView().findViewById<AppCompatTextView>(AppR.id.tv_continue)
            .setOnClickListener {
                context?.analysis(R.string.anal_cutout_9)
                // This is saved before dismiss so that onDestroy, which runs afterwards, reads
                // true and reports it.
                SPUtil.setSP("sp_agree_use_ai_cutout_service", true)
                dismiss()
            }
        // Sets the starting enabled state, because the checkbox listener only fires on later
        // changes.
        requireView().findViewById<AppCompatTextView>(AppR.id.tv_continue).isEnabled =
            requireView().findViewById<CheckBox>(AppR.id.checkbox).isChecked
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // If no agreement is stored, for instance after the close icon, a separate analytics event
        // is logged.
        if (!SPUtil.getSP("sp_agree_use_ai_cutout_service", false)) {
            context?.analysis(R.string.anal_cutout_10)
        }
        super.onDestroy()
        // This runs after super.onDestroy and uses the flag read from preferences, not the
        // checkbox state.
        onResult?.invoke(SPUtil.getSP("sp_agree_use_ai_cutout_service", false))
    }
}
