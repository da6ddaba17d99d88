/*
 * Clears a 4-connected patch of the cut-out with one tap and records the changed bitmap as a new
 * history step. The tapped bitmap pixel is the seed. A breadth-first walk spreads to neighbours
 * whose red, green and blue each lie within the tolerance of the seed and that sit inside a circle
 * of the smart eraser radius around it. Drags and pinches still pan and zoom through the parent
 * listener.
 */
package com.sysalor.editor.view.doodle.gesture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.sysalor.editor.view.doodle.DoodleCutoutBitmap;
import com.sysalor.editor.view.doodle.DoodleView;

import java.util.ArrayDeque;

/**
 * Colour removal: a tap clears the connected area of similar colour around it (within the smart
 * eraser radius) from the cut-out. getTolerance gives the allowed difference per channel.
 */
public class DoodleOnColorRemovalTouchGestureListener extends DoodleOnMoveTouchGestureListener {

    private final DoodleView doodleView;

    public DoodleOnColorRemovalTouchGestureListener(DoodleView doodleView) {
        super(doodleView);
        this.doodleView = doodleView;
    }

    /** Largest per-channel colour difference still removed. */
    public float getTolerance() {
        return 70f;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (doodleView == null || e == null) return false;
        Bitmap current = doodleView.getDoodleBitmap();
        int x = (int) doodleView.toX(e.getX());
        int y = (int) doodleView.toY(e.getY());
        int w = current.getWidth();
        int h = current.getHeight();
        // A tap off the bitmap changes nothing and returns false, and so does a tap on a pixel
        // that is already transparent.
        if (x < 0 || y < 0 || x >= w || y >= h) return false;
        int[] pixels = new int[w * h];
        current.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        if (Color.alpha(seed) == 0) return false;
        int tolerance = (int) getTolerance();
        // The radius is given in screen pixels and is turned into bitmap pixels. For example, 70
        // at a scale of 2 gives 35, so radius2 is 1225 and a pixel 30 right and 20 down (1300) is
        // left alone.
        float radius = doodleView.getSmartEraserRadius() / doodleView.getAllScale();
        float radius2 = radius * radius;
        boolean[] seen = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * w + x);
        // Marking a pixel when it is queued keeps it in the queue at most once.
        seen[y * w + x] = true;
        while (!queue.isEmpty()) {
            int i = queue.poll();
            pixels[i] = Color.TRANSPARENT;
            int px = i % w;
            int py = i / w;
            int[] next = {px > 0 ? i - 1 : -1, px < w - 1 ? i + 1 : -1, py > 0 ? i - w : -1, py < h - 1 ? i + w : -1};
            for (int n : next) {
                if (n < 0 || seen[n]) continue;
                int nx = n % w - x;
                int ny = n / w - y;
                if (nx * nx + ny * ny > radius2) continue;
                int c = pixels[n];
                // Neighbours are compared with the seed, not with the pixel they were reached
                // from, so the patch cannot drift in colour. With seed red 200 and tolerance 70,
                // red 130 is removed and red 129 is kept.
                if (Color.alpha(c) != 0
                        && Math.abs(Color.red(c) - Color.red(seed)) <= tolerance
                        && Math.abs(Color.green(c) - Color.green(seed)) <= tolerance
                        && Math.abs(Color.blue(c) - Color.blue(seed)) <= tolerance) {
                    seen[n] = true;
                    queue.add(n);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        DoodleCutoutBitmap item = new DoodleCutoutBitmap(doodleView, result);
        doodleView.clearItemRedoStack();
        doodleView.notifyItemFinishedDrawing(item);
        return true;
    }
}
