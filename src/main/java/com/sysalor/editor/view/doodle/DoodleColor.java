package com.sysalor.editor.view.doodle;

/** Colour of the lasso (brush) traces. */
public class DoodleColor {
    private final int color;

    public DoodleColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
