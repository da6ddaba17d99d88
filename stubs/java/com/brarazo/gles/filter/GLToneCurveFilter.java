// Stand-in for the GL image library (com.brarazo.gles, not served): GLToneCurveFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

import android.graphics.PointF;

import java.util.Arrays;

/**
 * Tone curves: each of red, green and blue goes through its own curve and then all three through
 * the composite (RGB) curve. A curve is the smooth (natural cubic spline) line through its control
 * points, x and y in 0..1; by default each curve is the straight line (0,0)-(1,1).
 */
public class GLToneCurveFilter extends GLFilter {
    private volatile int[] red = identity();
    private volatile int[] green = identity();
    private volatile int[] blue = identity();
    private volatile int[] composite = identity();

    public void setRedControlPoints(PointF[] points) {
        red = curve(points);
    }

    public void setGreenControlPoints(PointF[] points) {
        green = curve(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        blue = curve(points);
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        composite = curve(points);
    }

    @Override
    public void draw(int[] pixels, int width, int height) {
        int[] r = red, g = green, b = blue, c = composite;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000)
                    | (c[r[(p >> 16) & 0xff]] << 16)
                    | (c[g[(p >> 8) & 0xff]] << 8)
                    | c[b[p & 0xff]];
        }
    }

    private static int[] identity() {
        int[] t = new int[256];
        for (int i = 0; i < 256; i++) t[i] = i;
        return t;
    }

    /** 256-entry table of the spline through the points (sorted by x); fewer than two points: identity. */
    private static int[] curve(PointF[] points) {
        if (points == null || points.length < 2) return identity();
        PointF[] p = points.clone();
        Arrays.sort(p, (a, b) -> Float.compare(a.x, b.x));
        int n = p.length;
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = p[i].x * 255.0;
            y[i] = p[i].y * 255.0;
        }
        double[] sd = secondDerivatives(x, y);
        int[] t = new int[256];
        for (int v = 0; v < 256; v++) {
            double out;
            if (v <= x[0]) {
                out = y[0];
            } else if (v >= x[n - 1]) {
                out = y[n - 1];
            } else {
                int k = 0;
                while (k < n - 2 && v > x[k + 1]) k++;
                double h = x[k + 1] - x[k];
                if (h <= 0) {
                    out = y[k + 1];
                } else {
                    double a = (x[k + 1] - v) / h, b = (v - x[k]) / h;
                    out = a * y[k] + b * y[k + 1]
                            + ((a * a * a - a) * sd[k] + (b * b * b - b) * sd[k + 1]) * h * h / 6.0;
                }
            }
            t[v] = (int) Math.max(0, Math.min(255, Math.round(out)));
        }
        return t;
    }

    private static double[] secondDerivatives(double[] x, double[] y) {
        int n = x.length;
        double[] sd = new double[n];
        if (n < 3) return sd;
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double h0 = x[i] - x[i - 1], h1 = x[i + 1] - x[i];
            if (h0 <= 0 || h1 <= 0) continue;
            double sig = h0 / (x[i + 1] - x[i - 1]);
            double pp = sig * sd[i - 1] + 2.0;
            sd[i] = (sig - 1.0) / pp;
            u[i] = (y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0;
            u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / pp;
        }
        sd[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) sd[k] = sd[k] * sd[k + 1] + u[k];
        return sd;
    }
}
