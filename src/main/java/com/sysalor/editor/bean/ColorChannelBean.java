/*
 * Pairs a channel index with a display color and a selection flag.
 */
package com.sysalor.editor.bean;

import java.io.Serializable;

public class ColorChannelBean implements Serializable {

    public int channelIndex;
    public int channelColor;
    public boolean isSelect;

    /**
     * Defaults to index 1 and color 0xffff0000, which as an ARGB int is opaque red, with nothing
     * selected.
     */
    public ColorChannelBean() {
        channelIndex = 1;
        channelColor = 0xffff0000;
        isSelect = false;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public int getChannelColor() {
        return channelColor;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setChannelColor(int channelColor) {
        this.channelColor = channelColor;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }
}
