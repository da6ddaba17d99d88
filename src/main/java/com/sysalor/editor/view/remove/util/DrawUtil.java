package com.sysalor.editor.view.remove.util;

import android.graphics.PointF;
import android.graphics.Rect;

public final class DrawUtil {
    private DrawUtil() {
    }

    /** Rotates (x, y) by [degree] around (px, py) into [coords], which is returned. */
    public static PointF rotatePoint(PointF coords, float degree, float x, float y, float px, float py) {
        if (degree % 360 == 0) {
            coords.set(x, y);
            return coords;
        }
        double rad = Math.toRadians(degree);
        double dx = x - px;
        double dy = y - py;
        coords.x = (float) (dx * Math.cos(rad) - dy * Math.sin(rad) + px);
        coords.y = (float) (dx * Math.sin(rad) + dy * Math.cos(rad) + py);
        return coords;
    }

    /** Scales [rect] by [scale] about (px, py); int edges are rounded. */
    public static void scaleRect(Rect rect, float scale, float px, float py) {
        rect.left = Math.round(px + (rect.left - px) * scale);
        rect.top = Math.round(py + (rect.top - py) * scale);
        rect.right = Math.round(px + (rect.right - px) * scale);
        rect.bottom = Math.round(py + (rect.bottom - py) * scale);
    }
}
