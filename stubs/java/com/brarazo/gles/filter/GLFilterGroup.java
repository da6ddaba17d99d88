// Stand-in for the GL image library (com.brarazo.gles, not served): GLFilterGroup, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs its filters one after the other, in the order they were added. */
public class GLFilterGroup extends GLFilter {
    private final List<GLFilter> filters = new CopyOnWriteArrayList<>();

    public void addFilter(GLFilter filter) {
        filters.add(filter);
    }

    @Override
    public void draw(int[] pixels, int width, int height) {
        for (GLFilter filter : filters) {
            filter.draw(pixels, width, height);
        }
    }
}
