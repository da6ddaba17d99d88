/*
 * Shows a title-less confirmation dialog whose message comes from the "tips" argument, with a
 * cancel and a confirm button. onCreateView prepares the window and inflates the layout;
 * onViewCreated fills the texts and routes both button clicks to this fragment's onClick. onClick
 * dismisses on either button and calls confirmListener only for confirm. confirmListener is a
 * public field that callers set on the instance after newInstance; it is not stored in the
 * arguments.
 */
package com.prirara.retouch.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.sysalor.editor.R;

import app.util.CommonUtils;

public class AppSettingsDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Stores the message under "tips", the same key onViewCreated reads back.
     */
    public static AppSettingsDialog newInstance(String tips) {
        Bundle bundle = new Bundle();
        bundle.putString("tips", tips);
        AppSettingsDialog fragment = new AppSettingsDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    public View.OnClickListener confirmListener;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();

        } else if (id == R.id.tv_sure) {
            // Dismisses before notifying, so the listener runs once the dialog has been asked to
            // close; it receives the clicked confirm view.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // requestFeature has to come before the window content is set, which is why it runs
            // here ahead of inflation.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            CommonUtils.setWindowBackgroundColor(0, dialog.getWindow());
        }
        return inflater.inflate(com.touchretouch.remove.photoretouch.retouch.R.layout.dialog_permission_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Returns before any click listener is attached, so without arguments neither button is
        // wired to onClick.
        if (arguments == null) {
            return;
        }

        String tips = arguments.getString("tips");
        String positiveText = arguments.getString("positiveText");
        String negativeText = arguments.getString("negativeText");
        AppCompatTextView titleTips = view.findViewById(com.touchretouch.remove.photoretouch.retouch.R.id.tv_title);
        AppCompatTextView tvConfirm = view.findViewById(R.id.tv_sure);
        AppCompatTextView tvNegative = view.findViewById(R.id.tv_cancel);

        titleTips.setText(tips);
        // A button label is replaced only when a non-empty string is present under its key;
        // otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(positiveText)) {
            tvConfirm.setText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            tvNegative.setText(negativeText);
        }
        tvConfirm.setOnClickListener(this);
        tvNegative.setOnClickListener(this);
    }


}
