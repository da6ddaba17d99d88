package com.sysalor.editor.view.doodle;

import android.graphics.Bitmap;

/** The doodle bitmap after a smart erase with smoothed edges. */
public class DoodleSmoothBitmap extends DoodleBitmapItem {
    public DoodleSmoothBitmap(DoodleView doodleView, Bitmap bitmap) {
        super(doodleView, bitmap);
    }
}
