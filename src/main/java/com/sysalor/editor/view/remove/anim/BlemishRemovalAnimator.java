/*
 * Animates a circle at a point that first grows and then fades out. start chains a radius
 * animation with colour animations that fade the fill and stroke to transparent, writing the
 * current values into public fields. drawAnimator reads those fields and paints whichever phase is
 * visible. Callers set the centre with setPoint and register a listener whose update is called on
 * every radius and fill-colour frame, then call start and call drawAnimator from their draw pass.
 */
package com.sysalor.editor.view.remove.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class BlemishRemovalAnimator {
    /**
     * ringVisible marks the growing phase, drawn with the original colours; fadeVisible marks the
     * fading phase, drawn with the animated colours; fill-colour frames clear the first flag and
     * set the second.
     */
    public boolean ringVisible;
    public boolean fadeVisible;

    public float radius;
    public int fadeStrokeColor;
    public int fadeFillColor;

    public int fillColor;
    public int strokeColor;

    public float centerX;
    public float centerY;
    /**
     * One Paint serves both phases: style and colour are set again before every circle, and the
     * stroke width stays at 2 from the constructor.
     */
    public final Paint paint = new Paint();

    public AnimatorSet animatorSet;

    public OnAnimUpdateListener updateListener;

    public interface OnAnimUpdateListener {
        void update();
    }

    public BlemishRemovalAnimator(int fillColor,
                                  int strokeColor) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;

        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setColor(this.fillColor);
    }

    public void drawAnimator(Canvas canvas) {
        // Each phase fills the circle and then strokes its outline at the same radius.
        if (ringVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        if (fadeVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fadeFillColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fadeStrokeColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    public void setAnimUpdateListener(OnAnimUpdateListener listener) {
        this.updateListener = listener;
    }

    public void setPoint(float centerX,
                         float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void start(float startValue, float endValue) {
        // Restarting mid-run cancels the old set and hides the fade, so a half-faded circle is not
        // drawn over the new ring; ringVisible stays as it was until the first radius frame sets
        // it.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            fadeVisible = false;
        }
        animatorSet = new AnimatorSet();

        // The radius moves from startValue to endValue with an ease-out curve; each frame shows
        // the ring and notifies the listener.
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(startValue, endValue);
        widthAnimator.setRepeatMode(ValueAnimator.RESTART);
        widthAnimator.setInterpolator(new FastOutSlowInInterpolator());
        widthAnimator.addUpdateListener(animation -> {
            float tempRadius = (float) animation.getAnimatedValue();
            ringVisible = true;
            radius = tempRadius;
            if (updateListener != null) {
                updateListener.update();
            }
        });

        widthAnimator.addPauseListener(new Animator.AnimatorPauseListener() {
            @Override
            public void onAnimationPause(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationResume(@NonNull Animator animation) {
            }
        });

        // The target 0 is fully transparent, so ArgbEvaluator lowers alpha together with the
        // colour channels until the circle disappears.
        ValueAnimator fillColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fillColor, 0);
        fillColorAnimator.setRepeatMode(ValueAnimator.RESTART);

        ValueAnimator strokeColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), strokeColor, 0);
        strokeColorAnimator.setRepeatMode(ValueAnimator.RESTART);
        // This only stores the colour; the redraw comes from the fill animator's listener, which
        // runs at the same time.
        strokeColorAnimator.addUpdateListener(animation -> {
            fadeStrokeColor = (int) animation.getAnimatedValue();
        });

        fillColorAnimator.addListener(new AnimatorListenerAdapter() {
            //只在动画开始的时候调用
            @Override
            public void onAnimationStart(Animator animation) {
            }

            //只在动画结束的时候调用。
            @Override
            public void onAnimationEnd(Animator animation) {
            }

            //只在动画取消的时候调用
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            //只在动画重复的时候调用
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        fillColorAnimator.addUpdateListener(animation -> {
            int tempColor = (int) animation.getAnimatedValue();
            // fadeVisible is not cleared when the set ends, so the circle keeps being drawn at
            // zero alpha until the next restart cancels it.
            ringVisible = false;
            fadeVisible = true;
            fadeFillColor = tempColor;
            if (updateListener != null) {
                updateListener.update();
            }
        });

        // The duration applies to each child, not to the whole set: the radius grows for 400 ms,
        // then fill and stroke fade together for another 400 ms, because both before calls are
        // ordered against widthAnimator.
        animatorSet.setDuration(400);
        animatorSet.play(widthAnimator).before(fillColorAnimator).before(strokeColorAnimator);
        animatorSet.start();
    }
}
