/*
 * Wraps cutout editing calls to AIServiceWrap.INSTANCE for the editor. Edge smoothing and manual
 * refinement pass straight through. smartErase first samples colours around the touch point on one
 * bitmap, then hands a single derived value to the erase call on another. The only state is
 * sampledColors, which each smartErase call clears and refills.
 */
package com.sysalor.editor.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;

import com.sysalor.common.util.ColorUtil;
import com.sysalor.component.service.cutout.wrap.AIServiceWrap;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

public class CutoutViewModelOld extends ICutViewModel {

    /**
     * 智能消除的采样点颜色
     */
    public List<Integer> sampledColors = new ArrayList<>();

    public CutoutViewModelOld(Application application) {
        super(application);
    }

    /**
     * 此处不做抠图，始终返回 null
     */
    public Bitmap serviceCutoutImage(Bitmap bitmap) {
        return null;
    }

    /**
     * 边缘平滑
     */
    public void edgeBlur(Bitmap mask) {
        AIServiceWrap.INSTANCE.edgeSmooth(mask);
    }

    /**
     * 修边
     */
    public Single<Bitmap> manualRefine(float width, Bitmap sourceBitmap, Bitmap mask, Path path, Bitmap bottomSourceBitmap) {
        return AIServiceWrap.INSTANCE.manualRefine(width, sourceBitmap, mask, path, bottomSourceBitmap);
    }

    /**
     * 获取图片指定坐标的颜色值，坐标超出图片范围时返回透明色
     *
     * @return 颜色值
     */
    public final int getPixelSafe(Bitmap bitmap, int x, int y) {
        // Bitmap.getPixel throws IllegalArgumentException outside the bitmap, so this check lets
        // sampling run near edges; on a 100×100 bitmap, x = 100 or x = -1 yields
        // Color.TRANSPARENT.
        if (x >= 0 && x < bitmap.getWidth() && y >= 0 && y < bitmap.getHeight()) {
            return bitmap.getPixel(x, y);
        } else {
            return Color.TRANSPARENT;
        }
    }

    public void smartErase(Bitmap sourceBitmap, Bitmap bottomSourceBitmap, float x, float y, int eraseWidth, int paintSize, int type) {
        int intX = (int) x;
        int intY = (int) y;

        // 清空上次采样的颜色
        sampledColors.clear();

        // With both loops running 0..offset, the four mirrored reads cover the 9×9 square from
        // intX-4 to intX+4, making 100 reads for 81 pixels: the centre is read four times and each
        // pixel on its row or column twice.
        int offset = 4;
        // 以点击点为中心，向四个方向各取 offset 范围内的像素
        for (int i = 0; i <= offset; i++) {
            for (int j = 0; j <= offset; j++) {
                // 右下
                int p0 = getPixelSafe(sourceBitmap, intX + j, intY + i);
                // 左上
                int p1 = getPixelSafe(sourceBitmap, intX - j, intY - i);
                // 右上
                int p2 = getPixelSafe(sourceBitmap, intX + j, intY - i);
                // 左下
                int p3 = getPixelSafe(sourceBitmap, intX - j, intY + i);
                // Only samples equal to Color.TRANSPARENT (0) are skipped, so every out-of-bounds
                // read drops out and a touch near a corner averages fewer samples.
                if (p0 != Color.TRANSPARENT) {
                    sampledColors.add(p0);
                }
                if (p1 != Color.TRANSPARENT) {
                    sampledColors.add(p1);
                }
                if (p2 != Color.TRANSPARENT) {
                    sampledColors.add(p2);
                }
                if (p3 != Color.TRANSPARENT) {
                    sampledColors.add(p3);
                }
            }
        }

        // 取各采样点的颜色平均值
        int tolerance = ColorUtil.avgColorValue(sampledColors);
        // Colours come from sourceBitmap, but the erase runs on bottomSourceBitmap at the
        // untruncated float coordinates.
        AIServiceWrap.INSTANCE.smartErase(bottomSourceBitmap, tolerance, x, y, eraseWidth, paintSize, type);
    }
}
