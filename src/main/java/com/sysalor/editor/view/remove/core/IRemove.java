/*
 * Lists what a remove view offers its gestures, items and listeners: the picture, coordinate
 * conversion, pen and brush settings, touch detector binding and history state; RemoveView
 * implements it.
 */
package com.sysalor.editor.view.remove.core;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.sysalor.editor.view.gesture.ITouchDetector;
import com.sysalor.editor.view.remove.RemoveColor;
import com.sysalor.editor.view.remove.RemovePen;
import com.sysalor.editor.view.remove.RemoveShape;
import com.sysalor.editor.view.remove.RemoveView;

/**
 * What the remove (object / blemish removal) view offers to its listeners, items and gestures.
 */
public interface IRemove {
    Bitmap getBitmap();

    /**
     * RemoveView returns the display density, i.e. pixels per dp.
     */
    float getUnitSize();

    /** User zoom on top of the fitted size. */
    float getScale();

    /**
     * Factor from bitmap pixels to view pixels; RemoveView divides its brush size by it so strokes
     * keep their on-screen width.
     */
    float getAllScale();

    /**
     * Converts a view position to bitmap coordinates; the gesture listener passes every touch
     * point through this and toY.
     */
    float toX(float viewX);

    float toY(float viewY);

    void refresh();

    void setSize(float size);

    float getSize();

    void setPen(RemovePen pen);

    RemovePen getPen();

    void setShape(RemoveShape shape);

    void setColor(RemoveColor color);

    void setCloneHardness(int hardness);

    void setCloneAlpha(int alpha);

    void setEnableTouch(boolean enable);

    void setEnableOnlyScale(boolean onlyScale);

    void setIsDrawableOutside(boolean drawableOutside);

    void enableZoomer(boolean enable);

    boolean isTouching();

    RemoveView.Mode getCurrentMode();

    void setCurrentMode(RemoveView.Mode mode);

    /**
     * The detector that handles single-finger input while this pen is current.
     */
    void bindTouchDetector(RemovePen pen, ITouchDetector detector);

    void setMoveTouchDetector(ITouchDetector detector);

    /**
     * The gesture listener sets it true on a long press and false on the lift that follows.
     */
    MutableLiveData<Boolean> getLongPressLiveData();

    void setShowOriginal(boolean showOriginal);

    boolean isModified();
}
