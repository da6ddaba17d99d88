/*
 * Draws an HSV colour picker: a hue ring around a square whose horizontal axis is saturation and
 * vertical axis is brightness, each with a draggable thumb. The fields hue, saturation,
 * valueOffset and hueAngle hold the picked colour and are shared by touch handling, both setColor
 * methods and onDraw. Every path that changes them recolours colorPaint and invalidates, and all
 * but ACTION_UP also notify the listener. onMeasure must run before the first draw, because it
 * sets the sizes used both to draw and to hit-test the ring, square and thumbs.
 */
package com.prirara.retouch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {
    public Paint squarePaint;
    public Paint ringPaint;
    public Paint borderPaint;
    public Paint colorPaint;
    public Paint satBorderPaint;
    public Paint hueThumbPaint;

    public RectF squareRect = new RectF();

    public float viewWidth;

    public float viewHeight;

    public Shader hueSweepShader;

    public Shader saturationShader;

    public Shader darkShader;

    /**
     * 361 opaque colours for the sweep gradient, stored from hue 360 down to hue 0, so the ring's
     * hue falls as the angle grows clockwise from the 3 o'clock position, matching angleToHue.
     */
    public int[] hueColors;

    public boolean draggingHue;

    public boolean draggingSquare;

    /**
     * Offset from the hue thumb's centre to the point where it was grabbed; MOVE subtracts it so
     * the thumb keeps its place under the finger instead of jumping to it.
     */
    public float touchOffsetX, touchOffsetY;

    public float hue = 0f;

    public float saturation = 0f;

    /**
     * Distance from the top of the square as a fraction from 0 to 1; the HSV value is 1 -
     * valueOffset, so 0 means full brightness.
     */
    public float valueOffset = 0f;

    public float ringRadius;

    public float ringWidth;

    public float hueThumbRadius;

    public float satThumbRadius;

    /**
     * Thumb position on the ring in radians, in atan2's range of about -π to π; because y points
     * down, positive angles lie below the centre.
     */
    public float hueAngle = 0f;

    /**
     * When false, pressing the ring band away from the thumb is ignored, but the thumb itself can
     * still be dragged.
     */
    public boolean ringTouchable = true;

    public OnColorChangedListener listener;


    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        hueColors = new int[361];

        int count = 0;
        // count runs up while i runs down, so hueColors[0] is hue 360 and hueColors[360] is hue 0.
        for (int i = hueColors.length - 1; i >= 0; i--, count++) {
            hueColors[count] = Color.HSVToColor(new float[]{i, 1f, 1f});
        }

        squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        squarePaint.setDither(true);
        squarePaint.setFilterBitmap(true);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setDither(true);
        ringPaint.setFilterBitmap(true);

        // border drawable
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setShadowLayer(3f, 0f, 0f, 0x50000000);

        borderPaint.setDither(true);
        borderPaint.setStrokeWidth(6f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setFilterBitmap(true);


        // selected color
        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setColor(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
        colorPaint.setDither(true);
        colorPaint.setShadowLayer(3f, 2f, 2f, 0x50000000);
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setFilterBitmap(true);

        // color indicator
        satBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        satBorderPaint.setColor(Color.WHITE);
        satBorderPaint.setShadowLayer(3f, 2f, 2f, 0x50000000);
        satBorderPaint.setDither(true);
        satBorderPaint.setStrokeWidth(2f);
        satBorderPaint.setStyle(Paint.Style.STROKE);
        satBorderPaint.setFilterBitmap(true);

        // hue thumb
        hueThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hueThumbPaint.setColor(Color.WHITE);

        hueThumbPaint.setDither(true);
        hueThumbPaint.setShadowLayer(3f, 2f, 2f, 0x50000000);
        hueThumbPaint.setStrokeWidth(3f);
        hueThumbPaint.setStyle(Paint.Style.STROKE);
        hueThumbPaint.setFilterBitmap(true);
    }

    public final Point getHuePoint(float angle) {
        // Places the point on the ring's centre line, at ringRadius from the view centre; both
        // coordinates are truncated to int.
        float huePointX = viewWidth * .5f + (float) (ringRadius * Math.cos(angle));
        float huePointY = viewHeight * .5f + (float) (ringRadius * Math.sin(angle));
        Point point = new Point();
        point.x = (int) huePointX;
        point.y = (int) huePointY;
        return point;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Built once at the first draw, centred on the view size at that time, then reused.
        if (hueSweepShader == null)
            hueSweepShader = new SweepGradient(viewWidth * .5f, viewHeight * .5f, hueColors, null);

        ringPaint.setShader(hueSweepShader);
        // The stroke of width ringWidth straddles ringRadius, so the band covers ringRadius ±
        // ringWidth/2.
        canvas.drawOval(
                new RectF(
                        viewWidth * .5f - ringRadius,
                        viewHeight * .5f - ringRadius,
                        viewWidth * .5f + ringRadius,
                        viewHeight * .5f + ringRadius
                ), ringPaint);
        // With a width of 1000, ringRadius is 410 and ringWidth 150, so this white circle sits at
        // 485, the outer edge of the band.
        canvas.drawCircle(viewWidth * .5f, viewHeight * .5f, ringRadius + ringWidth * .5f, borderPaint);

        Point huePoint = getHuePoint(hueAngle);
        canvas.drawCircle(huePoint.x, huePoint.y, hueThumbRadius, hueThumbPaint);

        RectF r = squareRect;

        if (darkShader == null) {
            darkShader = new LinearGradient(r.left, r.top, r.left, r.bottom, 0xffFFFFFF, 0xff000000, android.graphics.Shader.TileMode.CLAMP);
        }

        // Only the saturation gradient depends on hue, so it is rebuilt on every draw while
        // darkShader stays cached.
        int rgb = Color.HSVToColor(new float[]{hue, 1f, 1f});
        saturationShader = new LinearGradient(r.left, r.top, r.right, r.top, 0xffFFFFFF, rgb, Shader.TileMode.CLAMP);

        // Multiplying a top-to-bottom white-to-black gradient by a left-to-right white-to-hue
        // gradient gives each point its saturation and brightness; the top-right corner is the
        // pure hue and the bottom edge is black.
        ComposeShader shaderComposed = new ComposeShader(darkShader, saturationShader, PorterDuff.Mode.MULTIPLY);
        squarePaint.setShader(shaderComposed);
        canvas.drawRect(r, squarePaint);

        RectF square = squareRect;

        float height = square.height();
        float width = square.width();
        Point p = new Point();
        // The thumb centre comes from the stored fractions: saturation 0.5 and valueOffset 0.25 in
        // a square spanning 300 to 700 land at (500, 400).
        p.x = (int) ((square.left + saturation * width));
        p.y = (int) ((square.top + valueOffset * height));


        // The fill in the picked colour is drawn first, then the white outline over it.
        canvas.drawCircle(p.x, p.y, satThumbRadius, colorPaint);
        canvas.drawCircle(p.x, p.y, satThumbRadius, satBorderPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every size derives from the measured width except the square's vertical span, which uses
        // the height.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        hueThumbRadius = .05f * viewWidth;
        satThumbRadius = .05f * viewWidth;

        ringRadius = 0.41f * viewWidth;
        ringWidth = viewWidth * .15f;

        ringPaint.setStrokeWidth(ringWidth);

        // A 1000 by 1000 view gives a square from 300 to 700 on each axis.
        squareRect.set(viewWidth * .3f, viewHeight * 0.3f, viewWidth * .7f, viewHeight * .7f);
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Stops a parent from taking the gesture; this is undone below when the touch misses every
        // target.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Point huePointer = getHuePoint(hueAngle);

                // Hit test on a square box of side 2 × hueThumbRadius around the thumb, checked
                // before the square and the ring, so the thumb wins where they overlap.
                if (x >= huePointer.x - hueThumbRadius && x <= huePointer.x + hueThumbRadius &&
                        y >= huePointer.y - hueThumbRadius && y <= huePointer.y + hueThumbRadius) {
                    touchOffsetX = x - huePointer.x;
                    touchOffsetY = y - huePointer.y;
                    draggingHue = true;
                    // The thumb grows by 10 px while held and UP or CANCEL takes the same 10 back,
                    // so the DOWN and end handling must stay paired.
                    hueThumbRadius += 10F;

                } else if (squareRect.contains(x, y)) {
                    draggingSquare = true;
                    // contains guarantees both fractions fall between 0 and 1, so no clamping is
                    // needed here, unlike in MOVE.
                    saturation = (x - squareRect.left) / (squareRect.right - squareRect.left);
                    valueOffset = (y - squareRect.top) / (squareRect.bottom - squareRect.top);
                    // Hue is derived again from hueAngle, so it matches the thumb's place on the
                    // ring.
                    hue = angleToHue(hueAngle);
                    satThumbRadius += 10F;


                } else {
                    // Distance from the view centre, tested against the ring band ringRadius ±
                    // ringWidth/2.
                    double distance = Math.sqrt((x - viewWidth / 2f) * (x - viewWidth / 2f) + (y - viewHeight / 2f) * (y - viewHeight / 2f));

                    if (distance <= ringRadius + ringWidth * 0.5 && distance >= ringRadius - ringWidth * 0.5
                            && ringTouchable) {
                        hueThumbRadius += 10F;

                        // The offsets are zeroed so the thumb jumps to the pressed point on the
                        // ring and later MOVE events follow the finger directly.
                        touchOffsetX = 0f;
                        touchOffsetY = 0f;
                        hueAngle = (float) Math.atan2(y - viewHeight * .5f - touchOffsetY, x - viewWidth * .5f - touchOffsetX);
                        hue = angleToHue(hueAngle);
                        draggingHue = true;
                    } else {
                        // Returning false for DOWN means the view gets no further events of this
                        // gesture, and the parent may intercept again.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
                colorPaint.setColor(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));

                if (listener != null) {
                    listener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
                }

                invalidate();

                break;

            case MotionEvent.ACTION_MOVE:
                // draggingHue and draggingSquare are only set on DOWN, so one gesture drives a
                // single control until it ends.
                if (draggingHue) {
                    hueAngle = (float) Math.atan2(y - viewHeight * .5f - touchOffsetY, x - viewWidth * .5f - touchOffsetX);

                    hue = angleToHue(hueAngle);
                } else if (draggingSquare) {
                    // Clamping keeps both fractions between 0 and 1: with the square spanning 300
                    // to 700, x = 800 becomes 700 and gives saturation 1.
                    x = x < squareRect.left ? squareRect.left : x;
                    x = x > squareRect.right ? squareRect.right : x;
                    y = y < squareRect.top ? squareRect.top : y;
                    y = y > squareRect.bottom ? squareRect.bottom : y;

                    saturation = (x - squareRect.left) / (squareRect.right - squareRect.left);
                    valueOffset = (y - squareRect.top) / (squareRect.bottom - squareRect.top);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                colorPaint.setColor(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
                if (listener != null) {
                    listener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
                }

                invalidate();
                break;
            // Up makes no listener call; the last DOWN or MOVE already reported this colour.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingHue) {
                    hueThumbRadius -= 10F;

                }
                if (draggingSquare) {
                    satThumbRadius -= 10F;

                }

                draggingHue = false;
                draggingSquare = false;

                colorPaint.setColor(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));

                invalidate();
                // Of the two end actions, only CANCEL reports the colour to the listener.
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL && listener != null) {

                    listener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
                }
                break;
        }
        return true;
    }

    /**
     * A string that Color.parseColor rejects leaves the state unchanged and fires no callback.
     */
    public void setColor(String hex) {

        int color = 0;
        try {
            color = Color.parseColor(hex);
        } catch (Exception e) {
            return;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hue = hsv[0];
        saturation = hsv[1];
        // Value is stored inverted, so a colour with value 0.8 gives valueOffset 0.2.
        valueOffset = 1f - hsv[2];
        hueAngle = hueToAngle(hue);
        colorPaint.setColor(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
        }
        invalidate();

    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }


    /**
     * The colour is rebuilt from HSV, which the platform returns fully opaque, so alpha is lost;
     * the listener fires here just as it does on touch.
     */
    public void setColor(int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hue = hsv[0];
        saturation = hsv[1];
        valueOffset = 1f - hsv[2];
        hueAngle = hueToAngle(hue);
        colorPaint.setColor(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, 1 - valueOffset}));
        }
        invalidate();

    }

    /**
     * Inverse of angleToHue, returning an angle in atan2's range: hue 90 gives π/2, then 2π - π/2
     * = 3π/2, which is past π and becomes -π/2, above the centre; hue 270 starts at -π/2, becomes
     * 5π/2 and wraps to π/2.
     */
    public final float hueToAngle(float hue) {
        float angle;
        if (hue >= 0 && hue <= 180) {
            angle = (float) (hue * Math.PI / 180);
        } else {
            angle = hue - 360f;
            angle = (float) (angle * Math.PI / 180);
        }
        angle = (float) (2 * Math.PI - angle);
        angle = angle % (float) (2 * Math.PI);
        if (angle >= Math.PI && angle <= 2 * Math.PI) {
            angle = angle - (float) (2 * Math.PI);
        }
        return angle;
    }

    /**
     * Converts to degrees and subtracts from 360 because the ring's hues run backwards: angle -π/2
     * gives -90, then 270, then hue 90; angle π/2 gives hue 270; angle 0 gives 360.
     */
    public final float angleToHue(float angle) {
        float Hue;
        if (angle >= 0) {
            Hue = (float) (angle * 180f / Math.PI);
        } else {
            Hue = 360f + (float) (angle * 180f / Math.PI);
        }
        Hue = 360f - Hue;
        return Hue;
    }

}
