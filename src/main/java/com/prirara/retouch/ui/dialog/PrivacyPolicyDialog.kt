/*
 * Shows a non-cancelable agreement dialog whose text comes from remote config, with two bracketed
 * titles turned into colored, tappable links. setupViews builds the spanned text inside
 * launchInLifecycle. Separately, it wires the confirm button to report its id through
 * clickListener and then dismiss. onStart then blocks every other way of closing the dialog.
 */
package com.prirara.retouch.ui.dialog

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ui.span.LinkClickableSpan
import app.util.CommonUtils
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.touchretouch.remove.photoretouch.retouch.R

class PrivacyPolicyDialog : BaseDialogFragment() {

    /**
     * Receives the confirm button's view id just before the dialog dismisses; when null, the
     * button only dismisses.
     */
    var clickListener: ((Int) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy_policy
    }

    override fun setupViews(view: View) {
        launchInLifecycle {
            // The stored text may hold literal backslash-r-backslash-n sequences, and these become
            // real CRLF breaks before spans are placed. The empty default leaves the view with
            // empty text and no links.
            val agreement = AppRemoteConfig.getInstance()
                .getString("XUpdateAgreement", "")
                .replace("\\r\\n", "\r\n")
            val ssb = SpannableStringBuilder(agreement).apply {
                // strIndex + 6 is the length of this bracketed title, so both spans cover exactly
                // its characters; only the first occurrence is linked.
                if (agreement.contains("《隐私政策》")) {
                    var strIndex = agreement.indexOf("《隐私政策》")
                    if (strIndex < 0) {
                        strIndex = 0
                    }
                    val highlightSpan = ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            com.sysalor.common.R.color.colorAccent
                        )
                    )
                    // The color span and the clickable span share the same range;
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside them.
                    setSpan(
                        highlightSpan,
                        strIndex,
                        strIndex + 6,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    setSpan(
                        createPolicySpan(
                            this@PrivacyPolicyDialog,
                            getString(
                                com.sysalor.common.R.string.privacy_policy
                            ),
                            getString(
                                R.string.url_privacy_agreement
                            )
                        ),
                        strIndex,
                        strIndex + 6,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    replace(strIndex, strIndex + 6, "《隐私政策》")
                }

                if (agreement.contains("《服务条款》")) {
                    // The index comes from agreement, not the builder. The two still agree because
                    // the replace above writes six characters back over six.
                    val strIndex = agreement.indexOf("《服务条款》")
                    val highlightSpan = ForegroundColorSpan(
                        ContextCompat.getColor(
                            requireContext(),
                            com.sysalor.common.R.color.colorAccent
                        )
                    )
                    // Unlike the first title, SPAN_INCLUSIVE_EXCLUSIVE lets text inserted right at
                    // the start of this title take on the span.
                    setSpan(
                        highlightSpan,
                        strIndex,
                        strIndex + 6,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    setSpan(
                        createPolicySpan(
                            this@PrivacyPolicyDialog,
                            getString(
                                com.sysalor.common.R.string.ai_learn_plan_terms_service
                            ),
                            getString(
                                R.string.url_terms_of_service
                            )
                        ),
                        strIndex,
                        strIndex + 6,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    replace(strIndex, strIndex + 6, "《服务条款》")
                }
            }

            requireView().findViewById<AppCompatTextView>(com.prirara.retouch.R.id.tv_update)
                .apply {
                    // Without LinkMovementMethod the ClickableSpans never receive taps. The
                    // color_00000000 resource replaces the default highlight drawn on a pressed
                    // link.
                    movementMethod = LinkMovementMethod.getInstance()
                    highlightColor = ContextCompat.getColor(requireContext(), R.color.color_00000000)
                    text = ssb
                }
        }

        requireView().findViewById<AppCompatButton>(com.prirara.retouch.R.id.btn_got_it)
            .setOnClickListener {
                // dismissAllowingStateLoss lets the dismiss go through even when the host's state
                // has already been saved.
                clickListener?.invoke(it.id)
                dismissAllowingStateLoss()
            }
    }

    override fun onStart() {
        super.onStart()

        // Set in onStart so that neither the back key nor an outside tap can close the dialog;
        // only the confirm button can.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        dialog?.window?.let {
            CommonUtils.setWindowBackgroundColor(0, it)
        }
    }

    /**
     * Both titles get the same span type, which opens dynamicUrl under title.
     */
    private fun createPolicySpan(
        fragment: PrivacyPolicyDialog,
        title: String,
        dynamicUrl: String
    ): ClickableSpan {
        return LinkClickableSpan(fragment, dynamicUrl, title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
