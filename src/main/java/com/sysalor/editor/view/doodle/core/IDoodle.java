package com.sysalor.editor.view.doodle.core;

import android.graphics.Bitmap;

/**
 * What a doodle (cut-out editing) view offers to its listeners.
 */
public interface IDoodle {
    /** Current result: the source picture with the removed parts transparent. */
    Bitmap getDoodleBitmap();

    /** Screen pixels per bitmap pixel. */
    float getAllScale();

    /** Brush size in screen pixels. */
    float getSize();

    void refresh();
}
