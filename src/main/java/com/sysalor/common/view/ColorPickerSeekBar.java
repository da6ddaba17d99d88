/*
 * Draws a gradient color bar with a draggable indicator, horizontal or vertical, and reports the
 * sampled color and a progress value to a listener. onMeasure enforces a 420 by 70 floor, and
 * onLayout derives barRect from the padded content area, rebuilds the gradient through setColors
 * and allocates a bitmap of the bar's size. onDraw paints the gradient into that bitmap only while
 * needsRedraw is set, then scales it into barRect. Touches move posX/posY along the bar axis and
 * pickColor reads the bitmap pixel under the indicator, so a color is meaningful only after layout
 * and a draw have filled the bitmap.
 */
package com.sysalor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sysalor.common.R;

import timber.log.Timber;

public class ColorPickerSeekBar extends View {

    public final Paint fillPaint;
    public final Paint indicatorPaint;

    public Paint shadowPaint;

    public enum Orientation {HORIZONTAL, VERTICAL}

    public Orientation orientation;

    public int contentTop;
    public int contentLeft;
    public int contentBottom;
    public int contentRight;
    public final Rect barRect = new Rect();
    public final Rect indicatorRect = new Rect();

    public int selectedColor;
    public boolean needsRedraw = true;

    public LinearGradient gradient;


    public int posY;
    public int posX;

    public int indicatorColor;
    public int[] colors = null;
    public boolean indicatorEnabled;
    public int maxValue;

    public Bitmap gradientBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    public OnColorPickerChangeListener changeListener;
    private boolean tracking;
    public int edgeInset;

    public boolean indicatorIsCircle;

    public ColorPickerSeekBar(Context context) {
        super(context);

        // Software layer because setShadowLayer on non-text drawing, used by shadowPaint, is not
        // rendered by hardware-accelerated canvases before API 28.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.WHITE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.WHITE);
        // Shadow of radius 3, offset 2 px right and down, in translucent black, drawn under the
        // white outline of the circle indicator.
        shadowPaint.setShadowLayer(3, 2, 2, 0x50000000);
        shadowPaint.setDither(true);
        shadowPaint.setStrokeWidth(2f);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setFilterBitmap(true);

        // Integer.MAX_VALUE marks that there is no position yet; onLayout sees it and places the
        // indicator at the start of the bar.
        posY = Integer.MAX_VALUE;
        posX = Integer.MAX_VALUE;
        maxValue = 100;
        // This constructor reads no attributes: orientation stays null, so every orientation check
        // takes the vertical branch until setOrientation is called, and indicatorIsCircle stays
        // false.
        indicatorEnabled = true;
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.WHITE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(3, 2, 2, 0x50000000);
        shadowPaint.setDither(true);
        shadowPaint.setStrokeWidth(2f);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setFilterBitmap(true);

        posY = Integer.MAX_VALUE;
        posX = Integer.MAX_VALUE;

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPickerSeekBar, defStyle, 0);
        indicatorColor = a.getColor(R.styleable.ColorPickerSeekBar_indicatorColor, 0xffffffff);
        // Attribute value 0 selects horizontal; any other integer selects vertical.
        orientation = a.getInteger(R.styleable.ColorPickerSeekBar_orientation, 0) == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        indicatorEnabled = a.getBoolean(R.styleable.ColorPickerSeekBar_indicatorEnable, true);
        maxValue = a.getInteger(R.styleable.ColorPickerSeekBar_maxValue, 100);
        indicatorIsCircle = a.getBoolean(R.styleable.ColorPickerSeekBar_indicatorIsCircle, true);
        a.recycle();
    }

    /**
     * Resting indicator radius; onTouchEvent raises it to 35 while a press is tracked and sets it
     * back to 28 on release or on a touch outside the bar.
     */
    public float indicatorRadius = 28;

    /**
     * Not a plain getter: pickColor resamples the bitmap, updates selectedColor and the indicator
     * paint, and invalidates the view.
     */
    public int getColor() {
        return pickColor();
    }

    public int getCurX() {
        return posX;
    }

    public int getCurY() {
        return posY;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The gradient bitmap is repainted only after setColors, setOrientation or a state restore
        // has set needsRedraw, so ordinary indicator moves reuse the cached bitmap.
        if (needsRedraw) {
            Canvas bitmapCanvas = new Canvas(gradientBitmap);
            RectF colorBoxRect = new RectF(0, 0, gradientBitmap.getWidth(), gradientBitmap.getHeight());
            // Opaque black goes down first, so gradient colors with alpha blend over black and the
            // sampled pixels come out opaque.
            fillPaint.setColor(0xff000000);
            bitmapCanvas.drawRect(colorBoxRect, fillPaint);
            fillPaint.setShader(gradient);
            bitmapCanvas.drawRect(colorBoxRect, fillPaint);
            fillPaint.setShader(null);

            needsRedraw = false;
        }
        // After onLayout the bitmap has barRect's size, so this is a 1:1 copy; a bitmap restored
        // from saved state is scaled to fit.
        canvas.drawBitmap(gradientBitmap, null, barRect, fillPaint);

        if (indicatorEnabled)
            if (indicatorIsCircle) {
                // A filled disc in the sampled color, then a white stroked ring carrying the drop
                // shadow.
                canvas.drawCircle(posX, posY, indicatorRadius, indicatorPaint);
                canvas.drawCircle(posX, posY, indicatorRadius, shadowPaint);
            } else {
                // The bar-shaped indicator is white, overwriting the color pickColor set on
                // indicatorPaint; it is 24 px wide and twice the radius tall, centered on the
                // position.
                indicatorPaint.setColor(Color.WHITE);
                indicatorRect.set(posX - 12, (int) (posY - indicatorRadius), posX + 12, (int) (posY + indicatorRadius));
                canvas.drawRect(indicatorRect, indicatorPaint);
            }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        contentTop = getPaddingTop();
        contentLeft = getPaddingLeft();
        contentBottom = getMeasuredHeight() - getPaddingBottom();
        contentRight = getMeasuredWidth() - getPaddingRight();
        // Runs while posY still holds the sentinel; the posX == posY test also matches it, since
        // both start at MAX_VALUE.
        if (posX == posY || posY == Integer.MAX_VALUE) {
            if (orientation == Orientation.HORIZONTAL) {
                // Horizontal start: half a radius right of the left padding, at the vertical
                // middle of the view.
                posX = (int) (indicatorRadius / 2) + getPaddingLeft();
                posY = getHeight() / 2;
            } else {
                posX = getWidth() / 2;
                posY = (int) (indicatorRadius / 2) + getPaddingTop();
            }
        }
        // Thickness starts as the shorter content side; if the view is not longer along its bar
        // axis than across it, a sixth of the axis length is used instead.
        int thickness = Math.min(contentRight - contentLeft, contentBottom - contentTop);
        if (orientation == Orientation.HORIZONTAL) {
            if (contentRight - contentLeft <= contentBottom - contentTop)
                thickness = (contentRight - contentLeft) / 6;
        } else {
            if (contentRight - contentLeft >= contentBottom - contentTop)
                thickness = (contentBottom - contentTop) / 6;
        }
        // Example: horizontal content of 420 by 70 gives thickness 70, edgeInset 70 / 9 * 7 / 2 =
        // 24 and barThickness 7 * 3 / 2 = 10, so the bar is 20 px thick and ends 24 px inside each
        // content edge; every step is integer division.
        edgeInset = thickness / 9 * 7 / 2;
        int t, l, b, r;
        //刻度尺的宽度
        int barThickness = thickness / 9 * 3 / 2;
        if (orientation == Orientation.HORIZONTAL) {
            l = contentLeft + edgeInset;
            r = contentRight - edgeInset;
            // Centered on the whole view height, not the padded area, so the bar sits mid-view
            // even with unequal top and bottom padding.
            t = getHeight() / 2 - barThickness;
            b = getHeight() / 2 + barThickness;
        } else {
            t = contentTop + edgeInset;
            b = contentBottom - edgeInset;
            l = getWidth() / 2 - barThickness;
            r = getWidth() / 2 + barThickness;
        }
        barRect.set(l, t, r, b);
        // Must follow barRect.set, because a LinearGradient fixes its endpoints when it is
        // constructed and is rebuilt here from the new bar coordinates.
        if (colors == null)
            setColors(createDefaultColorTable());
        else
            setColors(colors);
        int h = barRect.height();
        int w = barRect.width();
        // Replaces the bitmap with one of the bar's exact size; createBitmap throws if the bar
        // ends up zero wide or zero high.
        if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
            gradientBitmap.recycle();
            gradientBitmap = null;
        }
        gradientBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        final int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Only EXACTLY specs keep their size; AT_MOST and UNSPECIFIED fall back to the suggested
        // minimum plus padding.
        if (modeW != MeasureSpec.EXACTLY) {
            w = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        }
        if (modeH != MeasureSpec.EXACTLY) {
            h = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        }

        // Floors the result at 420 along the bar axis and 70 across it, so wrap_content with no
        // minimum size gives 420 by 70 when horizontal.
        this.setMeasuredDimension(Math.max(w, orientation == Orientation.HORIZONTAL ? 420 : 70),
                Math.max(h, orientation == Orientation.HORIZONTAL ? 70 : 420));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not created by this class is passed straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState s = (SavedState) state;
        super.onRestoreInstanceState(s.getSuperState());

        posX = s.selX;
        posY = s.selY;
        colors = s.colors;
        gradientBitmap = s.color;
        // The next onDraw repaints the restored bitmap with the current gradient.
        needsRedraw = true;
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState s = new SavedState(p);
        // Saves the indicator position, the gradient bitmap and the colors; orientation, indicator
        // radius and selectedColor are not saved.
        s.selX = posX;
        s.selY = posY;
        s.color = gradientBitmap;
        s.colors = colors;
        return s;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Progress comes from the raw touch point over the full view size, before any bounds
        // check.
        int progress = progressAt(x, y);
        //限制绘制边界
        if (!isWithinBar(x, y)) {
            // Outside the bar interior the indicator stays put; if a tracked drag ends here, the
            // stop and change callbacks report the stored position's progress and the last
            // selectedColor.
            indicatorRadius = 28;
            final int action = event.getActionMasked();
            if (tracking && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                tracking = false;
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this, progressAt(posX, posY));
                    changeListener.onColorChanged(this, selectedColor, progressAt(posX, posY));
                }
            }
            invalidate();
            // Returns true here too, so a press that starts outside the bar still receives the
            // later events of its gesture.
            return true;
        }
        if (orientation == Orientation.HORIZONTAL) {
            // The cross-axis coordinate snaps to the view's center, so only the axis coordinate
            // follows the finger.
            posX = x;
            posY = getHeight() / 2;
        } else {
            posX = getWidth() / 2;
            posY = y;
        }
        // Sampled before the callbacks so they receive the new selectedColor.
        pickColor();
        // Down enlarges the indicator and starts tracking, and up ends tracking; every other
        // action, including moves, only reports a color change.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            indicatorRadius = 35;
            tracking = true;
            if (changeListener != null) {
                changeListener.onStartTrackingTouch(this, progress);
                changeListener.onColorChanged(this, selectedColor, progress);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            indicatorRadius = 28;
            tracking = false;
            if (changeListener != null) {
                changeListener.onStopTrackingTouch(this, progress);
                changeListener.onColorChanged(this, selectedColor, progress);
            }
        } else {
            if (changeListener != null) {
                changeListener.onColorChanged(this, selectedColor, progress);
            }
        }
        invalidate();
        return true;
    }

    private int progressAt(int x, int y) {
        // Example: horizontal, width 420, maxValue 100 and x 210 give fraction 0.5 and progress
        // 50; negative positions clamp to 0, and the upper clamp is 360 rather than maxValue.
        float frac = orientation == Orientation.HORIZONTAL ? x * 1f / getWidth() : y * 1f / getHeight();
        return Math.max(0, Math.min((int) (maxValue * frac), 360));
    }

    /**
     * sets colors used by color box gradient
     */
    public void setColors(int... colors) {
        gradient = null;
        this.colors = colors;
        // Before the first layout barRect is empty, so the gradient built here is degenerate until
        // onLayout calls this again. Colors are spaced evenly (null positions), CLAMP repeats the
        // end colors beyond the bar, and LinearGradient needs at least two colors.
        if (orientation == Orientation.HORIZONTAL)
            gradient = new LinearGradient(barRect.left, barRect.top, barRect.right, barRect.top, colors, null, Shader.TileMode.CLAMP);
        else
            gradient = new LinearGradient(barRect.left, barRect.top, barRect.left, barRect.bottom, colors, null, Shader.TileMode.CLAMP);
        // Makes the next onDraw repaint the cached bitmap with the new gradient.
        needsRedraw = true;
        invalidate();
    }


    public final boolean isWithinBar(int posX, int posY) {
        // Only the axis coordinate is tested, with strict bounds at barRect's ends; for content
        // from 0 to 420 with edgeInset 24, x values from 25 to 395 pass.
        if (orientation == Orientation.HORIZONTAL)
            return posX > contentLeft + edgeInset && posX < contentRight - edgeInset;
        else
            return posY > contentTop + edgeInset && posY < contentBottom - edgeInset;
    }

    public void setIndicatorColor(int color) {
        // pickColor calls this after each sample, so the fill of the circle indicator follows the
        // picked color.
        indicatorColor = color;
        indicatorPaint.setColor(color);
        invalidate();
    }

    public interface OnColorPickerChangeListener {
        void onStartTrackingTouch(ColorPickerSeekBar picker, int progress);

        void onStopTrackingTouch(ColorPickerSeekBar picker, int progress);

        void onColorChanged(ColorPickerSeekBar picker, int color, int progress);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener onColorPickerChangeListener) {
        changeListener = onColorPickerChangeListener;
    }

    public void setOrientation(Orientation orientation) {
        // requestLayout makes onLayout rebuild barRect, the gradient and the bitmap for the new
        // axis.
        this.orientation = orientation;
        needsRedraw = true;
        requestLayout();
    }

    public void setPosition(int x, int y) {
        // Positions outside the bar are ignored; selectedColor is not resampled here, so getColor
        // or a touch is needed to update it.
        if (isWithinBar(x, y)) {
            posX = x;
            posY = y;
            invalidate();
        }
    }

    public final int pickColor() {
        int x, y;
        // Maps the indicator into bitmap coordinates: its offset from barRect's start along the
        // axis, clamped near the ends, and the middle of the bar across it. Example: barRect.left
        // 24 and posX 124 give x 100.
        if (orientation == Orientation.HORIZONTAL) {
            y = (barRect.bottom - barRect.top) / 2;
            if (posX < barRect.left)
                x = 1;
            else if (posX > barRect.right)
                x = gradientBitmap.getWidth() - 1;
            else
                x = posX - barRect.left;
        } else {
            x = (barRect.right - barRect.left) / 2;
            if (posY < barRect.top)
                y = 1;
            else if (posY > barRect.bottom)
                y = gradientBitmap.getHeight() - 1;
            else
                y = posY - barRect.top;
        }
        Timber.d("color x : %s", x);
        Timber.d("color y : %s", y);
        final int argb = gradientBitmap.getPixel(x, y);

        selectedColor = Color.argb(Color.alpha(argb), Color.red(argb), Color.green(argb), Color.blue(argb));
        setIndicatorColor(selectedColor);

        return selectedColor;
    }

    /**
     * Example: progress 50, maxValue 100, width 420 gives posX = 210.
     */
    public void setProgress(int progress) {
        // Inverse of progressAt over the full view size rather than barRect; the position is not
        // clamped to the bar, posY is kept when horizontal, and the color is not resampled.
        float fraction = progress * 1f / maxValue;
        if (orientation == Orientation.HORIZONTAL) {
            posX = (int) (fraction * getWidth());
        } else {
            posX = getWidth() / 2;
            posY = (int) (fraction * getHeight());
        }
        invalidate();
    }

    public void showDefaultColorTable() {
        setColors(createDefaultColorTable());
    }

    //设置色阶（默认取样显示）
    public int[] createDefaultColorTable() {
        // Seven stops running red, yellow, green, cyan, blue, magenta and back to red, so the bar
        // covers the full hue circle with matching ends.
        return new int[]{Color.rgb(0xFF, 0, 0), Color.rgb(0xFF, 0xFF, 0), Color.rgb(0, 0xFF, 0), Color.rgb(0, 0xFF, 0xFF),
                Color.rgb(0, 0, 0xFF), Color.rgb(0xFF, 0, 0xFF), Color.rgb(0xFF, 0, 0)};
    }

    /**
     * Fields are written in this order: selX, selY, the gradient bitmap, colors, then indicator,
     * which may be null. Any reader must follow the same order.
     */
    public static class SavedState extends BaseSavedState {
        public int selX;
        public int selY;
        public int[] colors;
        /**
         * The view never sets indicator, so it is written as null.
         */
        public Bitmap color, indicator = null;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selX = in.readInt();
            selY = in.readInt();
            color = in.readParcelable(Bitmap.class.getClassLoader());
            colors = in.createIntArray();
            indicator = in.readParcelable(Bitmap.class.getClassLoader());
        }

        /**
         * The framework uses this to rebuild SavedState from a parcel; Parcelable implementations
         * must expose it as a static CREATOR field.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selX);
            dest.writeInt(selY);
            dest.writeParcelable(color, flags);
            dest.writeIntArray(colors);
            dest.writeParcelable(indicator, flags);
        }
    }

}
