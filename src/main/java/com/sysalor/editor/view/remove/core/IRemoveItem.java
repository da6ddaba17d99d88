package com.sysalor.editor.view.remove.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One step of a remove view's history. background is the whole picture after the step (null
 * when the step does not change the picture).
 */
public interface IRemoveItem {
    IRemove getRemove();

    Bitmap getBackground();

    void setBackground(Bitmap background);

    /** Draws what the item adds over the picture, in bitmap coordinates. */
    void draw(Canvas canvas);
}
