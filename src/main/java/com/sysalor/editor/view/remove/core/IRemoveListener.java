package com.sysalor.editor.view.remove.core;

import android.graphics.Bitmap;

public interface IRemoveListener {
    /** Undo / redo availability changed. */
    void onRefresh(boolean canUndo, boolean canRedo);

    /** A save produced [saveBitmap]; [callback] is run once the listener is done with it. */
    void onSaved(IRemove iRemove, Bitmap saveBitmap, Runnable callback);

    /** The view has laid out its picture. */
    void onReady(IRemove iRemove);
}
