package com.sysalor.editor.view.remove;

/** Colour the remove brush marks with. */
public class RemoveColor {
    private final int color;

    public RemoveColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
