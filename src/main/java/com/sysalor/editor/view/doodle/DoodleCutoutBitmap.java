package com.sysalor.editor.view.doodle;

import android.graphics.Bitmap;

/** A cut result (automatic or lasso) that becomes the new doodle bitmap. */
public class DoodleCutoutBitmap extends DoodleBitmapItem {
    public DoodleCutoutBitmap(DoodleView doodleView, Bitmap bitmap) {
        super(doodleView, bitmap);
    }
}
