// Stand-in for Google Mobile Ads (com.google.android.gms.ads): what the full-screen placeholder ads share (unit id, response info, callbacks, showing).
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * show() covers the activity with a solid placeholder, reports it shown (with a zero-valued paid
 * event and, for rewarded formats, the reward), then closes it on the next main-looper turn and
 * reports it dismissed. An ad can be shown once; a second show fails.
 */
public abstract class FullScreenAd {
    private static final int ERROR_CODE_AD_REUSED = 1;
    private static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    /**
     * The unit id is not kept, so unlike the SDK's ads this one has no way to report it.
     */
    protected FullScreenAd(String adUnitId, ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    protected void showPlaceholder(final Activity activity, final OnUserEarnedRewardListener rewardListener, final RewardItem rewardItem) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (shown) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_AD_REUSED,
                                "The ad has already been shown.", StandInAds.DOMAIN));
                    }
                    return;
                }
                if (activity == null || activity.isFinishing() || activity.isDestroyed()
                        || activity.getWindow() == null) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_APP_NOT_FOREGROUND,
                                "The ad can not be shown without a running activity.", StandInAds.DOMAIN));
                    }
                    return;
                }
                shown = true;
                // The placeholder is laid over the activity's decor view, instead of the SDK
                // opening its own ad activity.
                final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                final View placeholder = new View(activity);
                placeholder.setBackgroundColor(StandInAds.PLACEHOLDER_COLOR);
                placeholder.setClickable(true);
                decor.addView(placeholder, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                OnPaidEventListener paidListener = onPaidEventListener;
                if (paidListener != null) {
                    paidListener.onPaidEvent(StandInAds.zeroAdValue());
                }
                if (rewardListener != null && rewardItem != null) {
                    // The reward is granted at once on show, not after the user has watched the
                    // ad.
                    rewardListener.onUserEarnedReward(rewardItem);
                }
                // Dismissal comes on the next main-looper turn with no user action, while a real
                // ad stays until the user closes it.
                StandInAds.post(new Runnable() {
                    @Override
                    public void run() {
                        decor.removeView(placeholder);
                        FullScreenContentCallback dismissed = fullScreenContentCallback;
                        if (dismissed != null) {
                            dismissed.onAdDismissedFullScreenContent();
                        }
                    }
                });
            }
        });
    }
}
