package com.sysalor.editor.view.remove;

/** The pen settings an item was made with. */
public class RemovePaintAttrs {
    private final RemovePen pen;
    private final RemoveShape shape;
    private final float size;
    private final RemoveColor color;

    public RemovePaintAttrs(RemovePen pen, RemoveShape shape, float size, RemoveColor color) {
        this.pen = pen;
        this.shape = shape;
        this.size = size;
        this.color = color;
    }

    public RemovePen getPen() {
        return pen;
    }

    public RemoveShape getShape() {
        return shape;
    }

    public float getSize() {
        return size;
    }

    public RemoveColor getColor() {
        return color;
    }
}
