/*
 * Shows a short message with a confirm and a cancel text button. Each button dismisses the dialog
 * and then calls a listener the caller may set. Callers create the dialog through one of the two
 * factories, which put the texts into the fragment arguments. setupViews binds the views with
 * ButterKnife and applies those texts, and onDestroyView releases the binding.
 */
package com.prirara.retouch.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sysalor.editor.R;
import com.prirara.retouch.ui.base.BaseDialogFragment;

public class TipsDialog extends BaseDialogFragment {

    public static TipsDialog newInstance(String tips) {
        Bundle args = new Bundle();
        args.putString("tips", tips);
        TipsDialog fragment = new TipsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike newInstance, this also stores button labels. A null or empty label keeps the layout's
     * own text for that button, and the neutral label is stored but never shown.
     */
    public static TipsDialog newInstanceWithButtons(String content, String positiveBtnText, String neutralBtnText, String negativeBtnText) {
        Bundle args = new Bundle();
        args.putString("tips", content);
        args.putString("positiveText", positiveBtnText);
        args.putString("neutralText", neutralBtnText);
        args.putString("negativeText", negativeBtnText);
        TipsDialog fragment = new TipsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return com.touchretouch.remove.photoretouch.retouch.R.layout.dialog_exit;
    }

    @Override
    public void setupViews(View contentView) {
        unbinder = ButterKnife.bind(this, contentView);

        // Without arguments the views stay bound but keep their layout text, because the early
        // return skips only the text setup.
        Bundle args = getArguments();
        if (args == null) return;

        String tips = args.getString("tips");
        String positiveBtnText = args.getString("positiveText");
        args.getString("neutralText");
        String negativeBtnText = args.getString("negativeText");

        // Neither factory puts this key, so the cancel button is hidden only when a caller adds
        // the key to the arguments itself.
        boolean hideNegativeBtn = args.getBoolean("hide_negative_btn", false);
        if (hideNegativeBtn) {
            tvCancel.setVisibility(View.GONE);
        }

        tvContent.setText(tips);
        if (!TextUtils.isEmpty(positiveBtnText)) {
            tvSure.setText(positiveBtnText);
        }
        if (!TextUtils.isEmpty(negativeBtnText)) {
            tvCancel.setText(negativeBtnText);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.tv_cancel, R.id.tv_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // dismiss is requested before the listener runs, in both branches.
            case R.id.tv_cancel:
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                break;
            case R.id.tv_sure:
                dismiss();
                if (sureListener != null) {
                    sureListener.onClick(view);
                }
                break;
        }
    }

    /**
     * Public callbacks that the caller sets directly; when one is null, a tap only dismisses the
     * dialog.
     */
    public View.OnClickListener cancelListener;
    public View.OnClickListener sureListener;

    //********************* views *********************//
    @BindView(com.sysalor.component.R.id.tv_content)
    public AppCompatTextView tvContent;

    @BindView(R.id.tv_sure)
    public AppCompatTextView tvSure;

    @BindView(R.id.tv_cancel)
    public AppCompatTextView tvCancel;
    public Unbinder unbinder;
}
