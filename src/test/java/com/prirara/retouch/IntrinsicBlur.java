/*
 * Gives the host a working blur intrinsic. setRadius passes the radius on and keeps it. forEach
 * reads the bitmap of the script's mInput allocation and blurs its raw bytes with a normalised
 * Gaussian kernel, first along rows into a double buffer and then along columns back into the
 * bytes. It then writes the result into the output allocation's bitmap, so setInput must come
 * before forEach.
 */
package com.prirara.retouch;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * RenderScript's intrinsic blur, which the host runs as nothing, does what the device's does: a Gaussian
 * blur of the set radius (sigma 0.4 r + 0.6 over ceil(r) pixels each way, edges clamped) of the input
 * allocation's bitmap into the output allocation's bitmap, over the pixels' stored (premultiplied) bytes.
 */
@Implements(ScriptIntrinsicBlur.class)
public class IntrinsicBlur {
    @RealObject private ScriptIntrinsicBlur real;
    /**
     * Used by forEach when setRadius is never called.
     */
    private float radius = 5f;

    @Implementation
    protected void setRadius(float radius) {
        // The real setRadius still runs, so the script keeps its own radius state as well.
        reflector(BlurReflector.class, real).setRadius(radius);
        this.radius = radius;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        Bitmap in = ReflectionHelpers.getField(ReflectionHelpers.getField(real, "mInput"), "mBitmap");
        Bitmap out = ReflectionHelpers.getField(aout, "mBitmap");
        int w = in.getWidth(), h = in.getHeight(), r = (int) Math.ceil(radius);
        // For radius 5: r = 5, sigma = 0.4 × 5 + 0.6 = 2.6, and an 11-tap kernel. Radius 2.5 gives
        // r = 3 and sigma 1.6.
        double sigma = 0.4 * radius + 0.6, sum = 0;
        double[] k = new double[2 * r + 1];
        for (int i = -r; i <= r; i++) sum += k[i + r] = Math.exp(-i * i / (2 * sigma * sigma));
        ByteBuffer pixels = ByteBuffer.allocate(w * h * 4);
        in.copyPixelsToBuffer(pixels);
        byte[] bytes = pixels.array();
        double[] rows = new double[bytes.length];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) for (int c = 0; c < 4; c++) {
            double v = 0;
            // Clamping repeats the edge pixel, so at x = 0 every tap with i < 0 reads column 0.
            // The & 255 reads the signed byte as 0 to 255.
            for (int i = -r; i <= r; i++) v += k[i + r] * (bytes[(y * w + Math.min(w - 1, Math.max(0, x + i))) * 4 + c] & 255);
            rows[(y * w + x) * 4 + c] = v / sum;
        }
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) for (int c = 0; c < 4; c++) {
            double v = 0;
            for (int i = -r; i <= r; i++) v += k[i + r] * rows[(Math.min(h - 1, Math.max(0, y + i)) * w + x) * 4 + c];
            // Dividing by the kernel sum keeps the weighted average within 0 to 255 before it is
            // rounded back into the byte.
            bytes[(y * w + x) * 4 + c] = (byte) Math.round(v / sum);
        }
        pixels.rewind();
        out.copyPixelsFromBuffer(pixels);
    }

    @ForType(ScriptIntrinsicBlur.class)
    interface BlurReflector {
        @Direct
        void setRadius(float radius);
    }
}
