/*
 * Shows a privacy and terms consent dialog whose body text contains two tappable links. The
 * disagree button and the back key both go to the host activity's back handling, while the agree
 * button only dismisses. setupViews builds the text in steps: it formats the summary from string
 * resources and finds each title inside it. It then attaches a color span and a link span to each
 * title's range, and finally installs LinkMovementMethod so those spans receive taps.
 */
package com.prirara.retouch.ui.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.ui.dialog.privacy.span.LinkSpan;

import com.sysalor.component.R;
import com.prirara.retouch.ui.base.BaseDialogFragment;

public class PrivacyAgreementDialog extends BaseDialogFragment implements View.OnClickListener{

    @Override
    public void setupViews(View contentView) {
        mContentView = contentView.findViewById(R.id.tv_content);
        mDisagreeButton = contentView.findViewById(com.touchretouch.remove.photoretouch.retouch.R.id.btn_disagree);

        mAgreeButton = contentView.findViewById(com.touchretouch.remove.photoretouch.retouch.R.id.btn_agree);
        mAgreeButton.setOnClickListener(this);
        mDisagreeButton.setOnClickListener(this);

        // Taps outside the dialog leave it on screen.
        getDialog().setCanceledOnTouchOutside(false);
        // Only the back key's key-up is consumed. Returning true stops the dialog's own back
        // handling from cancelling it, and the activity's onBackPressed runs instead, the same
        // path the disagree button takes. Every other key, and the back key-down, returns false
        // and takes the normal path.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return true;
            }
            return false;
        });
        String strPrivacyAgreement = getString(com.sysalor.common.R.string.privacy_agreement);
        String strTermsOfService = getString(com.sysalor.common.R.string.terms_of_service);
        String strSummary = getString(com.sysalor.common.R.string.privacy_agreement_content,
                getString(com.brarazo.gles.R.string.app_name), strPrivacyAgreement, strTermsOfService);

        //设置超链接
        SpannableStringBuilder builder = new SpannableStringBuilder(strSummary);

        // indexOf returns the first occurrence, so each title must appear in the formatted
        // summary, and not first inside the app name. If a title is missing, the start is -1 and
        // setSpan throws. For example, a summary "Read Privacy and Terms" with the title "Privacy"
        // gives privacyStart 5 and privacyEnd 12.
        int privacyStart = strSummary.indexOf(strPrivacyAgreement);
        int privacyEnd = privacyStart + strPrivacyAgreement.length();

        int termsStart = strSummary.indexOf(strTermsOfService);
        int termsEnd = termsStart + strTermsOfService.length();

        // Two span objects are needed because attaching the same span object a second time only
        // moves it to the new range.
        ForegroundColorSpan colorSpanPrivacy = new ForegroundColorSpan(ContextCompat.getColor(getContext(), com.sysalor.common.R.color.colorAccent));
        ForegroundColorSpan colorSpanTerms = new ForegroundColorSpan(ContextCompat.getColor(getContext(), com.sysalor.common.R.color.colorAccent));

        builder.setSpan(colorSpanPrivacy, privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 隐私协议
        String title = getString(com.sysalor.common.R.string.privacy_agreement);
        String url = getString(com.touchretouch.remove.photoretouch.retouch.R.string.url_privacy_agreement);
        builder.setSpan(createLinkSpan(title, url), privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // title comes from the same resource as strPrivacyAgreement, so the replacement has the
        // same length. That keeps termsStart and termsEnd, which were computed on the original
        // string, pointing at the terms title.
        builder.replace(privacyStart, privacyEnd, title);

        builder.setSpan(colorSpanTerms, termsStart, termsEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 使用条款
        title = getString(com.sysalor.common.R.string.terms_of_service);
        url = getString(com.touchretouch.remove.photoretouch.retouch.R.string.url_terms_of_service);
        builder.setSpan(createLinkSpan(title, url), termsStart, termsEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.replace(termsStart, termsEnd, title);

        // Without LinkMovementMethod, the text view would not pass taps on to the ClickableSpan
        // ranges.
        mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        mContentView.setText(builder);
    }

    /**
     * Wraps the title and url in a LinkSpan tied to this fragment; what a tap opens is decided
     * inside LinkSpan.
     */
    public final ClickableSpan createLinkSpan(String title, String url) {
        return new LinkSpan(this, title, url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.touchretouch.remove.photoretouch.retouch.R.id.btn_agree:

                dismiss();
                break;
            // Disagree takes the same path as the back key, which leaves the activity to decide
            // what declining means.
            case com.touchretouch.remove.photoretouch.retouch.R.id.btn_disagree:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return com.touchretouch.remove.photoretouch.retouch.R.layout.dialog_privacy_agreement;
    }

    //********************* views *********************//
    public AppCompatTextView mContentView;
    public AppCompatButton mDisagreeButton;

    public AppCompatButton mAgreeButton;
}
