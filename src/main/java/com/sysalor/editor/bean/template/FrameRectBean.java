/*
 * Keeps a frame rectangle as text and turns it into a RectF, parsing the string again on every
 * getFrameRect call.
 */
package com.sysalor.editor.bean.template;

import android.graphics.RectF;
import android.text.TextUtils;

import java.io.Serializable;

public class FrameRectBean implements Serializable {
    public String frameRect;

    // Parses "{left,top,width,height}" into a RectF; falls back to (1,1,1,1) if parsing fails
    public RectF getFrameRect() {
        RectF rectF = new RectF();

        try {
            // A null or empty string skips parsing and returns an all-zero RectF, not the
            // fallback.
            if (!TextUtils.isEmpty(frameRect)) {
                String rect = frameRect.replace("{", "");
                rect = rect.replace("}", "");

                String[] rects = rect.split(",");
                float left = Float.parseFloat(rects[0]);
                float top = Float.parseFloat(rects[1]);
                // The third and fourth numbers are width and height, so adding left and top gives
                // the right and bottom edges: "{10,20,30,40}" becomes (10,20,40,60).
                float width = Float.parseFloat(rects[2]) + left;
                float height = Float.parseFloat(rects[3]) + top;

                rectF.set(left, top, width, height);
            }

        } catch (Throwable e) {
            rectF.set(1, 1, 1, 1);
        }

        return rectF;
    }

    public void setFrameRect(String frameRect) {
        this.frameRect = frameRect;
    }
}
