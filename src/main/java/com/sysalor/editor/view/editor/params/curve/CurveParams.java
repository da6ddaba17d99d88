/*
 * Holds four tone curves (composite, red, green and blue), each an array of PointF control points
 * starting as the two points (0,0) and (1,1). Arrays are stored and returned by reference
 * throughout: getters, setters and set share the caller's arrays instead of copying them. equals
 * compares the four arrays element by element.
 */
package com.sysalor.editor.view.editor.params.curve;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.Arrays;

public class CurveParams implements Serializable {

    public static final long serialVersionUID = -8256640482735162396L;

    // 复合通道
    public PointF[] compositePoints = {new PointF(0, 0), new PointF(1, 1)};

    // 红色通道
    public PointF[] redPoints = {new PointF(0, 0), new PointF(1, 1)};

    // 绿色通道
    public PointF[] greenPoints = {new PointF(0, 0), new PointF(1, 1)};

    // 蓝色通道
    public PointF[] bluePoints = {new PointF(0, 0), new PointF(1, 1)};

    /**
     * The returned array is the live field, so changing its elements changes this object.
     */
    public PointF[] getCompositePoints() {
        return compositePoints;
    }

    public PointF[] getRedPoints() {
        return redPoints;
    }

    public PointF[] getGreenPoints() {
        return greenPoints;
    }

    public PointF[] getBluePoints() {
        return bluePoints;
    }

    public void setCompositePoints(PointF[] compositePoints) {
        this.compositePoints = compositePoints;
    }

    public void setRedPoints(PointF[] redPoints) {
        this.redPoints = redPoints;
    }

    public void setGreenPoints(PointF[] greenPoints) {
        this.greenPoints = greenPoints;
    }

    public void setBluePoints(PointF[] bluePoints) {
        this.bluePoints = bluePoints;
    }

    /**
     * After this call both objects hold the same four arrays, so editing a PointF through one is
     * seen by the other; null throws NullPointerException.
     */
    public void set(CurveParams curveParams) {
        this.redPoints = curveParams.redPoints;
        this.greenPoints = curveParams.greenPoints;
        this.bluePoints = curveParams.bluePoints;
        this.compositePoints = curveParams.compositePoints;
    }

    public boolean equals(CurveParams curveParams) {
        // Arrays.equals is true for two null arrays and false when only one is null; otherwise it
        // compares lengths, then each PointF pair with its equals.
        return Arrays.equals(redPoints, curveParams.redPoints)
                && Arrays.equals(greenPoints, curveParams.greenPoints)
                && Arrays.equals(bluePoints, curveParams.bluePoints)
                && Arrays.equals(compositePoints, curveParams.compositePoints);
    }
}
