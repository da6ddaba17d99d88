/*
 * Draws the selection decoration for an item that rotates about a pivot, and tests whether a touch
 * lands on its rotate handle. doDrawAtTheTop draws only while the item is selected: a padded
 * outline box, a handle (a line ending in a circle) to the right of the box, and a crosshair at
 * the pivot, with colours chosen by the rotating flag. canRotate maps a touch into the item's
 * unrotated local frame and checks it against a band to the right of the bounds. Both methods
 * write into the shared hitRect field, so each call overwrites what the other left there.
 */
package com.sysalor.editor.view.remove;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.sysalor.editor.view.remove.core.IRemove;
import com.sysalor.editor.view.remove.util.DrawUtil;

public abstract class RemoveRotatableItemBase extends RemoveSelectableItemBase {
    /**
     * Passed to DrawUtil.rotatePoint on every canRotate call; keeping it as a field means no new
     * PointF is made per call.
     */
    public PointF tempPoint = new PointF();
    public Rect hitRect = new Rect();
    /**
     * Read only by doDrawAtTheTop, where it switches the outline and handle colour from white to
     * gold.
     */
    public boolean rotating = false;
    public Paint paint = new Paint();

    public RemoveRotatableItemBase(IRemove add, int resId, float x, float y) {
        super(add, resId, x, y);
    }

    public RemoveRotatableItemBase(IRemove add, RemovePaintAttrs paintAttrs, int resId, float x, float y) {
        super(add, paintAttrs, resId, x, y);
    }

    // Hit test for the rotate handle drawn to the right of the item's bounds
    public boolean canRotate(float x, float y) {
        IRemove add = getRemove();
        PointF location = getLocation();
        // Moves the touch into item-local coordinates; the pivot is made local the same way on the
        // next line, so both share one frame.
        x -= location.x;
        y -= location.y;

        // Rotating by the negative item angle around the pivot undoes the item's rotation, so the
        // test below can use axis-aligned bounds; the (int) cast drops fractional degrees.
        PointF point = DrawUtil.rotatePoint(tempPoint, (int) (-getItemRotate()), x, y, getPivotX() - getLocation().x, getPivotY() - getLocation().y);
        hitRect.set(getBounds());
        float unitSize = add.getUnitSize();

        // Padding and band width are divided by the view scale so the hit area keeps a fixed
        // on-screen size at any zoom; only top, right and bottom grow because the band sits to the
        // right.
        float rot = unitSize * 13 / getRemove().getScale();

        hitRect.top -= rot;
        hitRect.right += rot;
        hitRect.bottom += rot;
        // Example: unitSize 2, scale 1 and bounds right 100 give a band with x in [126, 196] over
        // the padded height; at scale 2 the band becomes [113, 148].
        return point.x >= hitRect.right && point.x <= hitRect.right + unitSize * 35 / getRemove().getScale()
                && point.y >= hitRect.top && point.y <= hitRect.bottom;
    }

    @Override
    public void doDrawAtTheTop(Canvas canvas) {
        // Unselected items get no decoration.
        if (!isSelected()) {
            return;
        }
        // Keeping the save count lets restoreToCount undo the scale below even if more saves are
        // pushed later.
        int count = canvas.save();

        // Shrinking the canvas by 1/scale around the pivot and enlarging hitRect by scale around
        // the same point cancel out for the box's position, while stroke widths and sizes given in
        // unitSize stay fixed on screen.
        canvas.scale(1 / getRemove().getScale(), 1 / getRemove().getScale(), getPivotX() - getLocation().x, getPivotY() - getLocation().y);
        hitRect.set(getBounds());

        DrawUtil.scaleRect(hitRect, getRemove().getScale(), getPivotX() - getLocation().x, getPivotY() - getLocation().y);
        float unitSize = getRemove().getUnitSize();

        // The box is padded 3 units on every side, unlike the hit test, which pads only three
        // sides.
        float rot = unitSize * 3;

        hitRect.left -= rot;
        hitRect.top -= rot;
        hitRect.right += rot;
        hitRect.bottom += rot;

        paint.setShader(null);
        paint.setColor(0x888888);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawRect(hitRect, paint);

        // Each outline is drawn twice: first a thick translucent stroke, gold while rotating and
        // white otherwise, then a thin grey stroke over its centre.
        if (isRotating()) {
            paint.setColor(0x88ffd700);
        } else {
            paint.setColor(0x88ffffff);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unitSize * 2);

        canvas.drawRect(hitRect, paint);
        paint.setColor(0x44888888);
        paint.setStrokeWidth(unitSize * 0.8f);
        canvas.drawRect(hitRect, paint);

        if (isRotating()) {
            paint.setColor(0x88ffd700);
        } else {
            paint.setColor(0x88ffffff);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unitSize * 2);
        // The handle is a line from the box's right edge at mid-height out to 19 units, then a
        // circle of radius 8 centred 27 units out, so the circle's left edge meets the end of the
        // line; it uses the same two passes.
        canvas.drawLine(hitRect.right, hitRect.top + hitRect.height() / 2f,
                hitRect.right + unitSize * 19, hitRect.top + hitRect.height() / 2,
                paint);
        canvas.drawCircle(hitRect.right + unitSize * 27,
                hitRect.top + hitRect.height() / 2,
                unitSize * 8,
                paint);

        paint.setColor(0x44888888);
        paint.setStrokeWidth(unitSize * 0.8f);
        canvas.drawLine(hitRect.right, hitRect.top + hitRect.height() / 2f,
                hitRect.right + unitSize * 19, hitRect.top + hitRect.height() / 2,
                paint);
        canvas.drawCircle(hitRect.right + unitSize * 27,
                hitRect.top + hitRect.height() / 2,
                unitSize * 8,
                paint);

        // The pivot crosshair is 6 units across, drawn white and then in thinner grey, followed by
        // a filled white dot of radius one unit at its centre.
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(unitSize);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(getPivotX() - getLocation().x - 3 * unitSize, getPivotY() - getLocation().y,
                getPivotX() - getLocation().x + 3 * unitSize, getPivotY() - getLocation().y,
                paint);
        canvas.drawLine(getPivotX() - getLocation().x, getPivotY() - getLocation().y - 3 * unitSize,
                getPivotX() - getLocation().x, getPivotY() - getLocation().y + 3 * unitSize,
                paint);
        paint.setStrokeWidth(unitSize * 0.5f);
        paint.setColor(Color.GRAY);
        canvas.drawLine(getPivotX() - getLocation().x - 3 * unitSize, getPivotY() - getLocation().y,
                getPivotX() - getLocation().x + 3 * unitSize, getPivotY() - getLocation().y,
                paint);
        canvas.drawLine(getPivotX() - getLocation().x, getPivotY() - getLocation().y - 3 * unitSize,
                getPivotX() - getLocation().x, getPivotY() - getLocation().y + 3 * unitSize,
                paint);

        paint.setStrokeWidth(unitSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getPivotX() - getLocation().x,
                getPivotY() - getLocation().y,
                unitSize, paint);
        // Restoring removes the inverse scale, so later drawing uses the item's normal transform.
        canvas.restoreToCount(count);
    }

    public boolean isRotating() {
        return rotating;
    }

    /**
     * The canvas is not invalidated here, so the new colour appears on the next draw.
     */
    public void setIsRotating(boolean rotating) {
        this.rotating = rotating;
    }
}
