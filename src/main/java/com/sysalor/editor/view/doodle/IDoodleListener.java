package com.sysalor.editor.view.doodle;

import android.graphics.Bitmap;

import com.sysalor.editor.view.doodle.core.IDoodle;

public interface IDoodleListener {
    /** The view has laid out its picture and can be edited. */
    void onReady(IDoodle doodle);

    /** Undo / redo availability changed. */
    void onRefresh(boolean canUndo, boolean canRedo);

    /** save() produced [bitmap]; [callback] is run once the listener is done with it. */
    void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback);
}
