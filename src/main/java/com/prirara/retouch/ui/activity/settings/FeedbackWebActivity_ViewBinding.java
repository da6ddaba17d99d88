/*
 * Connects FeedbackWebActivity's annotated fields to views in its layout and sends the retry
 * button's clicks to onClick; unbind undoes all of it. ButterKnife.bind on the activity creates
 * this binder. Each lookup throws an exception if the id is missing or the view has a different
 * type.
 */
package com.prirara.retouch.ui.activity.settings;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirara.retouch.view.FixWebView;
import com.touchretouch.remove.photoretouch.retouch.R;

public class FeedbackWebActivity_ViewBinding implements Unbinder {
    public FeedbackWebActivity target;

    /**
     * Kept so that unbind can still detach the click listener after the activity's field has been
     * cleared.
     */
    public View btnView;

    public FeedbackWebActivity_ViewBinding(final FeedbackWebActivity feedbackWebActivity, View view) {
        this.target = feedbackWebActivity;
        feedbackWebActivity.web = Utils.findRequiredViewAsType(view, R.id.web, "field 'web'", FixWebView.class);
        feedbackWebActivity.clNoNet = Utils.findRequiredViewAsType(view, R.id.cl_no_net, "field 'clNoNet'", ConstraintLayout.class);
        View btnNetView = Utils.findRequiredView(view, R.id.btn_no_net, "field 'btnNet' and method 'onClick'");
        feedbackWebActivity.btnNet = Utils.castView(btnNetView, R.id.btn_no_net, "field 'btnNet'", AppCompatButton.class);
        btnView = btnNetView;
        // The debouncing listener drops a click that arrives while a previous one is still being
        // handled.
        btnNetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                feedbackWebActivity.onClick(clickedView);
            }
        });
        feedbackWebActivity.tvNoNetwork = Utils.findRequiredViewAsType(view, R.id.tv_no_net, "field 'tvNoNetwork'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        FeedbackWebActivity feedbackWebActivity = target;
        // A second unbind finds target null and throws, so each binder can be unbound only once.
        if (feedbackWebActivity != null) {
             this.target = null;
             feedbackWebActivity.web = null;
             feedbackWebActivity.clNoNet = null;
             feedbackWebActivity.btnNet = null;
             feedbackWebActivity.tvNoNetwork = null;
             btnView.setOnClickListener(null);
             btnView = null;
        } else {
             throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
