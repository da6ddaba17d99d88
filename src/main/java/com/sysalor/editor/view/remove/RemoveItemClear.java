package com.sysalor.editor.view.remove;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sysalor.editor.view.remove.core.IRemove;
import com.sysalor.editor.view.remove.core.IRemoveItem;

/**
 * A removal result: its background (the picture after an inpaint or blemish repair) replaces the
 * picture; the brush marks are cleared when it is added.
 */
public class RemoveItemClear implements IRemoveItem {
    private final IRemove remove;
    private Bitmap background;

    public RemoveItemClear(IRemove remove) {
        this.remove = remove;
    }

    @Override
    public IRemove getRemove() {
        return remove;
    }

    @Override
    public Bitmap getBackground() {
        return background;
    }

    @Override
    public void setBackground(Bitmap background) {
        this.background = background;
        if (remove != null) {
            remove.refresh();
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
