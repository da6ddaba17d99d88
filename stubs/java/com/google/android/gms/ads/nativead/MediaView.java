// Stand-in for Google Mobile Ads (com.google.android.gms.ads): shows a native ad's main image over a solid placeholder background, with the word "Ad".
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.internal.StandInAds;

public class MediaView extends FrameLayout {
    private ImageView imageView;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(StandInAds.PLACEHOLDER_COLOR);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMediaContent(MediaContent mediaContent) {
        // Only the main image is shown; the SDK's MediaView also plays video content.
        imageView.setImageDrawable(mediaContent == null ? null : mediaContent.getMainImage());
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        StandInAds.drawWord(canvas);
    }
}
