// Stand-in for the sky cut-out model of the project's gpuimage-plus fork (org.wysaid.myUtils): sky found by colour from the top edge.
package org.wysaid.myUtils;

import android.content.Context;

import java.io.File;

/**
 * Sky mask: bright or blue-dominant pixels connected (4-neighbourhood) to the top row of the
 * image are sky (255), everything else 0. The model path is kept; initialize succeeds when no
 * path was given or the path exists.
 */
public class CutOutSkyMobile extends CutOutModel {
    private String modelPath;

    CutOutSkyMobile() {
    }

    public CutOutSkyMobile setModelPath(String modelPath) {
        this.modelPath = modelPath;
        return this;
    }

    @Override
    public boolean initialize(Context context) {
        if (modelPath != null && !new File(modelPath).exists()) {
            return false;
        }
        return super.initialize(context);
    }

    @Override
    int[] computeMask(int[] px, int w, int h) {
        int[] mask = new int[px.length];
        int[] stack = new int[px.length];
        int top = 0;
        for (int x = 0; x < w; x++) {
            if (isSkyColor(px[x])) {
                mask[x] = 255;
                stack[top++] = x;
            }
        }
        while (top > 0) {
            int i = stack[--top];
            int x = i % w, y = i / w;
            int[] nb = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int j : nb) {
                if (j >= 0 && mask[j] == 0 && isSkyColor(px[j])) {
                    mask[j] = 255;
                    stack[top++] = j;
                }
            }
        }
        return mask;
    }

    private static boolean isSkyColor(int c) {
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        boolean blue = b >= r + 10 && b >= g - 10 && b > 90;
        boolean brightGrey = (r + g + b) / 3 > 170 && max - min < 40;
        return blue || brightGrey;
    }
}
