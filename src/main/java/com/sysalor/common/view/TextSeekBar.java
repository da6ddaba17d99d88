/*
 * A seek bar that draws a text label (its progress number or a custom string) that follows the
 * thumb, optionally on a background drawable, above or below the track. initAttributes reads the
 * styled attributes, builds the paint and pads the bar so the label has room. onDraw recomputes
 * the label text and position on every frame. Listeners are wrapped in MyListener, which forwards
 * each callback and, when autoShowText is set, copies progress into the label and fades it in on
 * touch start and out after touch end. textAlpha is shared between the animator and onDraw, and it
 * starts at 0, so the label stays invisible until textAnim shows it.
 */
package com.sysalor.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.sysalor.common.R;
import com.sysalor.common.util.AppUtil;

import app.util.CommonUtils;

import timber.log.Timber;

public class TextSeekBar extends AppCompatSeekBar {

    /**
     * Set through setText; when null or empty, the label falls back to the current progress value.
     */
    public String customText;
    public String text;
    public int textColor;
    public float textSize;
    public float sampleTextWidth;
    public Paint paint;
    public Drawable textBackground;
    public int textOrientation;
    public float textBgHeight;
    public int textPadding;
    public float textY;
    public float textWidth;
    /**
     * Alpha in 0..255, written by the animator's update listener and read by onDraw for both paint
     * and background.
     */
    public int textAlpha = 0;
    public ValueAnimator animator;
    public Rect textBounds = new Rect();

    public boolean autoShowText = false;


    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context.obtainStyledAttributes(attrs, R.styleable.TextSeekBar, 0, 0));
    }


    public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context.obtainStyledAttributes(attrs, R.styleable.TextSeekBar, defStyleAttr, 0));
    }

    public final void initAttributes(TypedArray attributes) {
        textColor = attributes.getColor(R.styleable.TextSeekBar_textColor, Color.WHITE);
        // Fallback values are raw pixels, because getDimension returns pixels and only attribute
        // values get unit conversion.
        textSize = attributes.getDimension(R.styleable.TextSeekBar_textSize, 15);
        textBackground = attributes.getDrawable(R.styleable.TextSeekBar_textBackground);
        textOrientation = attributes.getInt(R.styleable.TextSeekBar_textOrientation, 1);
        textBgHeight = attributes.getDimension(R.styleable.TextSeekBar_textBgHeight, 50);
        textPadding = (int) attributes.getDimension(R.styleable.TextSeekBar_textPadding, 0);
        autoShowText = attributes.getBoolean(R.styleable.TextSeekBar_autoShowText, false);
        attributes.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The width of "100" is used as a fixed slot for the label, so padding and box width don't
        // change as the text changes.
        sampleTextWidth = paint.measureText("100");
        // Must run after the paint is configured, since it measures with that paint and fills text
        // and textY.
        getTextLocation();

        // When no padding is given it defaults to the box height, e.g. ceil(50) = 50 px with
        // default attributes.
        if (textPadding == 0) {
            textPadding = (int) Math.ceil(textBgHeight);
        }

        // Orientation 1 reserves the full slot on the left and textPadding on top for a label
        // above the track; otherwise half a slot on each side and bgHeight + 5 at the bottom.
        if (textOrientation == 1) {
            setPadding((int) Math.ceil(sampleTextWidth), textPadding, textPadding, 0);
        } else {
            setPadding((int) Math.ceil(sampleTextWidth) / 2, 0, (int) Math.ceil(sampleTextWidth) / 2, (int) Math.ceil(textBgHeight) + 5);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getTextLocation();
        // Thumb offset along the track: bgWidth 400, progress 25, max 100 gives bgX 100; in RTL it
        // mirrors to 300.
        float bgWidth = getProgressDrawable().getBounds().width();
        float bgX = (bgWidth * (getProgress()) * 1f / getMax());
        if (AppUtil.INSTANCE.isRtl()) {
            bgX = bgWidth - bgX;
        }
        Timber.d("rtl: bgX:%s", bgX);
        float bgY = 0f;
        // Orientation 2 moves the label box down by its own height plus 10 px.
        if (textOrientation == 2) {
            bgY += (textBgHeight + 10);
        }
        // Centers the text in the slot: sample width 30, text width 20, bgX 100 gives x = 30 - 10
        // + 100 = 120.
        float x = sampleTextWidth - (textWidth / 2f) + bgX;
        // Shifts the baseline down by 8% of the box height beyond the centered baseline from
        // getTextLocation.
        float y = (float) (bgY + textY + textBgHeight * 0.16 / 2);

        int l = (int) bgX;
        // The box spans two slot widths from bgX and is inset 10 px on each side.
        int r = (int) sampleTextWidth * 2 + l;

        if (textBackground != null) {
            textBounds.set(l + 10, (int) bgY, r - 10, (int) (bgY + textBgHeight) + 10);

            textBackground.setBounds(textBounds);
            textBackground.draw(canvas);
            textBackground.setAlpha(textAlpha);
        }


        paint.setAlpha(textAlpha);
        canvas.drawText(text, x, y, paint);

    }

    /**
     * Only stores the string; it appears on the next redraw, and null or empty reverts to showing
     * progress.
     */
    public void setText(String customText) {
        this.customText = customText;
    }

    private void getTextLocation() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        text = TextUtils.isEmpty(customText) ? String.valueOf(getProgress()) : customText;
        textWidth = paint.measureText(text);
        // Baseline that centers the text vertically in a box of textBgHeight: half the box, minus
        // descent, plus half the font height.
        textY = ((textBgHeight / 2f) - metrics.descent) + (metrics.descent - metrics.ascent) / 2;
    }


    public class MyListener implements OnSeekBarChangeListener {

        public OnSeekBarChangeListener delegate;

        public MyListener(OnSeekBarChangeListener listener) {
            delegate = listener;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (delegate != null) delegate.onProgressChanged(seekBar, progress, fromUser);
            if (autoShowText) {
                setText("" + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (delegate != null) delegate.onStartTrackingTouch(seekBar);
            if (autoShowText) {
                textAnim(true, 500);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (delegate != null) delegate.onStopTrackingTouch(seekBar);
            if (autoShowText) {
                // hide the text shortly after the touch ends
                postDelayed(() -> textAnim(false, 500), 500);
            }
        }
    }


    /**
     * Every listener, even null, is wrapped, so the auto-show behaviour only takes effect once
     * this setter has been called.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new MyListener(listener));
    }


    public void textAnim(boolean isShow) {
        textAnim(isShow, 800);
    }

    /**
     * A running animator is cancelled first so two fades don't both write textAlpha.
     */
    public void textAnim(boolean isShow, int duration) {
        int[] showVaules = new int[]{0, 255};
        int[] hideValues = new int[]{255, 0};

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = ValueAnimator.ofInt(isShow ? showVaules : hideValues);
        CommonUtils.setCustomInterpolator(animator);
        animator.setDuration(duration);
        animator.addUpdateListener(valueAnimator -> {
            textAlpha = (int) valueAnimator.getAnimatedValue();
            // Each animation frame requests a redraw so onDraw picks up the new alpha.
            postInvalidate();
        });
        animator.start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Redraws on every touch event so the label tracks the thumb while dragging.
        invalidate();
        return super.onTouchEvent(event);

    }
}
