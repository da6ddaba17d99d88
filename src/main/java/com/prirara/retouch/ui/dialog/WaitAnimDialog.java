/*
 * Shows a modal waiting dialog that loops a bundled video and fills a progress bar while some
 * other work runs. setupViews binds the views, blocks dismissal by outside touch and the back key,
 * and starts the video and a progress animation. The close button is the user's only way out: it
 * reports analytics, calls the optional onCloseListener, then dismisses. onDestroyView tears the
 * animator down, and onPause dismisses the dialog, so it does not outlast its host going to the
 * background.
 */
package com.prirara.retouch.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.sysalor.common.analytics.AnalyticsExtKt;
import com.sysalor.common.view.texturevideoview.widget.TextureVideoView;
import com.prirara.retouch.ui.base.BaseDialogFragment;
import com.touchretouch.remove.photoretouch.retouch.R;

import app.util.CommonUtils;

public class WaitAnimDialog extends BaseDialogFragment {

    public AppCompatImageView closeButton;
    public TextureVideoView videoView;
    public ProgressBar progressBar;
    public AppCompatTextView titleText;
    public ValueAnimator progressAnimator;
    /**
     * Optional hook the close button runs before dismiss; onDestroyView clears it.
     */
    public View.OnClickListener onCloseListener;
    @Override
    public int getLayoutId() {
        return R.layout.dialog_ai_wait_anime;
    }

    @Override
    public void setupViews(View root) {
        closeButton = root.findViewById(R.id.iv_close);
        videoView = root.findViewById(R.id.texture_video);
        progressBar = root.findViewById(com.sysalor.common.R.id.progress_bar);
        titleText = root.findViewById(R.id.tv_title);

        final Dialog dialog = getDialog();
        // Without a dialog or context the method returns right after binding views, so no
        // listeners, video or progress animation are set up.
        if (dialog == null) return;
        final Context context = getContext();
        if (context == null) return;

        dialog.setCanceledOnTouchOutside(false);// no cancel on outside touch
        dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);// consume the back key

        closeButton.setOnClickListener(v -> {
            AnalyticsExtKt.analysis(getContext(), new int[]{R.string.anal_cutout_11});
            AnalyticsExtKt.analysis(getContext(), new int[]{com.sysalor.common.R.string.anal_cutout_stop});
            if (null != onCloseListener) {
                onCloseListener.onClick(v);
            }
            dismiss();
        });

        // The title resource is formatted with the integer 10 as its argument.
        titleText.setText(getString(com.sysalor.common.R.string.z142, 10));

        AnalyticsExtKt.analysis(context, new int[]{com.sysalor.common.R.string.anal_cutout_6});


        // AI抠图分割预览视频
        videoView.mute();
        // An android.resource URI that names the raw resource by its id, so the video plays from
        // the app's own package.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ai_anime_loop);
        videoView.setVideoURI(uri);
        videoView.start();

        // Progress runs from 0 to 95 over 6000 ms and stops there; nothing here moves it to 100.
        progressAnimator = ValueAnimator.ofInt(0, 95);
        progressAnimator.setDuration(6000);
        CommonUtils.setCustomInterpolator(progressAnimator);
        progressAnimator.addUpdateListener(animation -> {
            if (null != progressBar) {
                progressBar.setProgress((int) animation.getAnimatedValue());
            }
        });
        progressAnimator.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onCloseListener = null;
        // Listeners are removed and the animator cancelled so no further updates reach the
        // progress bar after the view is gone; nulling it makes a repeated call a no-op.
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, such as the app going to the background, closes the dialog.
        dismiss();
    }

}
