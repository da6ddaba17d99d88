// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner view; loads a placeholder and shows it as a solid block of the ad size with the word "Ad" on it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.StandInAds;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;
    private boolean impressionRecorded;
    private boolean paused;
    private boolean destroyed;
    private int loadGeneration;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Loads asynchronously; the listener set at the time the result arrives is told. */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        // No network request is made: the result is posted to the main looper, and a later loadAd
        // or destroy makes a pending result drop itself through this generation count.
        final int generation = ++loadGeneration;
        final String unitId = adUnitId;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || generation != loadGeneration) {
                    return;
                }
                LoadAdError error = StandInAds.checkAdUnitId(unitId);
                AdListener listener = adListener;
                if (error != null) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(error);
                    }
                    return;
                }
                responseInfo = StandInAds.newResponseInfo();
                loaded = true;
                impressionRecorded = false;
                setBackgroundColor(StandInAds.PLACEHOLDER_COLOR);
                setMinimumWidth(adSize.getWidthInPixels(getContext()));
                setMinimumHeight(adSize.getHeightInPixels(getContext()));
                requestLayout();
                if (isAttachedToWindow()) {
                    // The paid event sent on the first attached show carries zero value, where the
                    // SDK's paid events carry the ad's value.
                    recordImpression();
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            recordImpression();
        }
    }

    /** The first time a loaded banner is on screen, a zero-valued paid event is reported. */
    private void recordImpression() {
        if (impressionRecorded || destroyed) {
            return;
        }
        impressionRecorded = true;
        StandInAds.postPaidEvent(() -> destroyed ? null : onPaidEventListener);
    }

    public void pause() {
        // This only sets a flag that nothing here reads, while the SDK's pause also pauses the
        // banner.
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        StandInAds.drawWord(canvas);
    }
}
