/*
 * Holds one color swatch as an int color with selected and added flags.
 */
package com.sysalor.editor.bean;

import java.io.Serializable;

public class ColorBean implements Serializable {

    public int color;
    public boolean isSelected;
    public boolean isAdded;

    /**
     * A new swatch has color 0, is unselected and counts as added from the start.
     */
    public ColorBean() {
        color = 0;
        isSelected = false;
        isAdded = true;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getColor() {
        return color;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
