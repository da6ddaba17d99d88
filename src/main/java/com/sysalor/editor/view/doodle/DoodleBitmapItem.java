package com.sysalor.editor.view.doodle;

import android.graphics.Bitmap;

/**
 * One step of the cut-out history: a whole new state of the doodle bitmap.
 */
public abstract class DoodleBitmapItem {
    private final DoodleView doodleView;
    private final Bitmap bitmap;

    protected DoodleBitmapItem(DoodleView doodleView, Bitmap bitmap) {
        this.doodleView = doodleView;
        this.bitmap = bitmap;
    }

    public DoodleView getDoodleView() {
        return doodleView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
