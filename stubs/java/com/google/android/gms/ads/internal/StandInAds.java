// Stand-in for Google Mobile Ads (com.google.android.gms.ads): shared plumbing of the local placeholder ads (main-looper delivery, placeholder content).
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.UUID;
import java.util.function.Supplier;

public final class StandInAds {
    public static final String DOMAIN = "com.google.android.gms.ads";
    public static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;
    private static final int MEDIA_COLOR = 0xFFBBBBBB;
    private static final int ICON_COLOR = 0xFF888888;

    private StandInAds() {
    }

    /** Creates the loaded ad from its response info. */
    public interface AdFactory<T> {
        T create(ResponseInfo responseInfo);
    }

    /** The word the placeholder ad views show over their content. */
    public static void drawWord(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24f);
        // The SDK's views draw no such label; these placeholder views add it themselves.
        canvas.drawText("Ad", 8f, 28f, paint);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Null when the unit id can be used, otherwise the load error for it. */
    public static LoadAdError checkAdUnitId(String adUnitId) {
        // Loads never reach a server: apart from the test switch, only a null or blank unit id
        // fails, so any other id loads.
        if (MobileAds.isTestLoadsFail()) {
            return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN, null, null);
        }
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID.", DOMAIN, null, null);
        }
        return null;
    }

    public static ResponseInfo newResponseInfo() {
        // The mediation adapter name is this class's name, not that of an adapter that served the
        // ad.
        return new ResponseInfo(UUID.randomUUID().toString(), StandInAds.class.getName());
    }

    public static AdValue zeroAdValue() {
        // Paid events are zero USD with unknown precision, where the SDK reports the ad's earned
        // value.
        return new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0L);
    }

    /** Reports a zero-valued paid event, on the main looper, to the listener that [listener] then gives (none when null). */
    public static void postPaidEvent(final Supplier<OnPaidEventListener> listener) {
        post(() -> {
            OnPaidEventListener current = listener.get();
            if (current != null) {
                current.onPaidEvent(zeroAdValue());
            }
        });
    }

    /** Loads a full-screen ad: the callback hears, on the main looper, the ad or the error. */
    public static <T> void load(Context context, final String adUnitId, final AdLoadCallback<T> callback, final AdFactory<T> factory) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (callback == null) {
            throw new NullPointerException("loadCallback cannot be null");
        }
        post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = checkAdUnitId(adUnitId);
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                } else {
                    callback.onAdLoaded(factory.create(newResponseInfo()));
                }
            }
        });
    }

    public static RewardItem newRewardItem(final String type, final int amount) {
        return new RewardItem() {
            @Override
            public String toString() {
                return "RewardItem{type=" + type + ", amount=" + amount + "}";
            }
        };
    }

    /**
     * Native ads here have fixed text and solid-colour images, not assets from a served ad.
     */
    public static NativeAd newNativeAd() {
        return new PlaceholderNativeAd(newResponseInfo());
    }

    private static final class PlaceholderNativeAd extends NativeAd {
        private final ResponseInfo responseInfo;
        private final NativeAd.Image icon = new PlaceholderImage(ICON_COLOR);
        private final MediaContent mediaContent = new MediaContent() {
            private final Drawable mainImage = new ColorDrawable(MEDIA_COLOR);

            @Override
            public Drawable getMainImage() {
                return mainImage;
            }
        };

        PlaceholderNativeAd(ResponseInfo responseInfo) {
            this.responseInfo = responseInfo;
        }

        @Override
        public String getHeadline() {
            return "Placeholder ad";
        }

        @Override
        public String getBody() {
            return "Ads are not served in this build.";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public NativeAd.Image getIcon() {
            return icon;
        }

        @Override
        public MediaContent getMediaContent() {
            return mediaContent;
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }
    }

    private static final class PlaceholderImage extends NativeAd.Image {
        private final Drawable drawable;

        PlaceholderImage(int color) {
            this.drawable = new ColorDrawable(color);
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }
}
