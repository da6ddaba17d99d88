package com.sysalor.editor.view.remove;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.sysalor.editor.view.remove.core.IRemove;
import com.sysalor.editor.view.remove.core.IRemoveItem;

/**
 * An item placed at a location that can be selected and turned around its pivot (the centre of
 * its bounds). Its picture is a drawable resource; bounds are relative to the location.
 */
public abstract class RemoveSelectableItemBase implements IRemoveItem {
    private final IRemove remove;
    private final RemovePaintAttrs paintAttrs;
    private final PointF location = new PointF();
    private final Rect bounds = new Rect();
    private Bitmap picture;
    private Bitmap background;
    private float itemRotate = 0f;
    private boolean selected = false;

    public RemoveSelectableItemBase(IRemove remove, int resId, float x, float y) {
        this(remove, null, resId, x, y);
    }

    public RemoveSelectableItemBase(IRemove remove, RemovePaintAttrs paintAttrs, int resId, float x, float y) {
        this.remove = remove;
        this.paintAttrs = paintAttrs;
        location.set(x, y);
        if (remove != null && resId != 0) {
            try {
                picture = BitmapFactory.decodeResource(((android.view.View) remove).getResources(), resId);
            } catch (Throwable t) {
                picture = null;
            }
        }
        if (picture != null) {
            bounds.set(0, 0, picture.getWidth(), picture.getHeight());
        }
    }

    @Override
    public IRemove getRemove() {
        return remove;
    }

    public PointF getLocation() {
        return location;
    }

    public Rect getBounds() {
        return bounds;
    }

    public float getPivotX() {
        return location.x + bounds.exactCenterX();
    }

    public float getPivotY() {
        return location.y + bounds.exactCenterY();
    }

    public float getItemRotate() {
        return itemRotate;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public Bitmap getBackground() {
        return background;
    }

    @Override
    public void setBackground(Bitmap background) {
        this.background = background;
    }

    /** Draws the picture rotated about the pivot, then the selection decoration on top. */
    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        canvas.translate(location.x, location.y);
        canvas.rotate(itemRotate, getPivotX() - location.x, getPivotY() - location.y);
        if (picture != null) {
            canvas.drawBitmap(picture, null, bounds, null);
        }
        doDrawAtTheTop(canvas);
        canvas.restoreToCount(count);
    }

    /** Decoration drawn over the item in its local coordinates (e.g. the selection frame). */
    public void doDrawAtTheTop(Canvas canvas) {
    }
}
