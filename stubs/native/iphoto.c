/* Stand-in for the project's "iphoto" native library (JNI of com.brarazo.iphoto.IphotoManager): simple,
 * plain-C versions of the operations the app calls (edge blur, useful rect, smart eraser), working on
 * bitmaps through android.graphics.Bitmap's own Java methods (getWidth/getHeight/getPixels/setPixels;
 * no libjnigraphics). Pixels are 0xAARRGGBB ints (unpremultiplied, as getPixels gives them).
 * "Mask value" of a pixel = max(R,G,B) * A / 255. */
#include <math.h>

#include "bitmap_pixels.h"

#define A(c) (((c) >> 24) & 255u)
#define R(c) (((c) >> 16) & 255u)
#define G(c) (((c) >> 8) & 255u)
#define B(c) ((c) & 255u)

static int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }
static unsigned mask_value(uint32_t c) {
    unsigned m = R(c) > G(c) ? R(c) : G(c);
    if (B(c) > m) m = B(c);
    return m * A(c) / 255u;
}

static void img_free(img_t *img) { free(img->px); img->px = NULL; }

/* Box blur of one 8-bit plane with window (2r+1)^2, edges clamped; separable, running sums. */
static void box_blur_plane(uint8_t *p, int w, int h, int r) {
    if (r <= 0 || w <= 0 || h <= 0) return;
    int n = w > h ? w : h;
    int *line = malloc(sizeof(int) * n);
    uint8_t *tmp = malloc((size_t) n);
    if (!line || !tmp) { free(line); free(tmp); return; }
    for (int pass = 0; pass < 2; pass++) {
        int len = pass == 0 ? w : h, count = pass == 0 ? h : w;
        size_t step = pass == 0 ? 1 : (size_t) w;
        for (int k = 0; k < count; k++) {
            uint8_t *base = pass == 0 ? p + (size_t) k * w : p + k;
            for (int i = 0; i < len; i++) tmp[i] = base[i * step];
            int sum = 0;
            for (int i = -r; i <= r; i++) sum += tmp[clampi(i, 0, len - 1)];
            for (int i = 0; i < len; i++) {
                line[i] = sum;
                sum += tmp[clampi(i + r + 1, 0, len - 1)] - tmp[clampi(i - r, 0, len - 1)];
            }
            for (int i = 0; i < len; i++) base[i * step] = (uint8_t) ((line[i] + r) / (2 * r + 1));
        }
    }
    free(line);
    free(tmp);
}

/* Softens the edge of a cut-out: near transparent areas (within about edgeWidth pixels) alpha becomes
 * min(alpha, box-blurred alpha with the given radius). In place. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeEdgeBlur(JNIEnv *env, jclass clazz, jobject bitmap, jint radius, jint edgeWidth) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    size_t n = (size_t) img.w * img.h;
    uint8_t *near = malloc(n + 1), *soft = malloc(n + 1);
    if (near && soft) {
        for (size_t i = 0; i < n; i++) near[i] = soft[i] = (uint8_t) A(img.px[i]);
        box_blur_plane(near, img.w, img.h, edgeWidth > 0 ? edgeWidth : 1);
        box_blur_plane(soft, img.w, img.h, radius > 0 ? radius : 1);
        for (size_t i = 0; i < n; i++) {
            unsigned a = A(img.px[i]);
            if (near[i] < 255 && soft[i] < a) img.px[i] = (img.px[i] & 0x00ffffffu) | (uint32_t) soft[i] << 24;
        }
        img_store(env, bitmap, &img);
    }
    free(near); free(soft);
    img_free(&img);
}

/* {left, top, right, bottom} (right/bottom exclusive) of the pixels with mask value > 0; {0,0,0,0} if none. */
JNIEXPORT jintArray JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeGetUsefulRect(JNIEnv *env, jclass clazz, jobject bitmap) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return NULL;
    int l = img.w, t = img.h, r = -1, b = -1;
    for (int y = 0; y < img.h; y++)
        for (int x = 0; x < img.w; x++)
            if (mask_value(img.px[(size_t) y * img.w + x])) {
                if (x < l) l = x;
                if (x > r) r = x;
                if (y < t) t = y;
                if (y > b) b = y;
            }
    img_free(&img);
    jint rect[4] = {0, 0, 0, 0};
    if (r >= 0) { rect[0] = l; rect[1] = t; rect[2] = r + 1; rect[3] = b + 1; }
    jintArray out = (*env)->NewIntArray(env, 4);
    if (out) (*env)->SetIntArrayRegion(env, out, 0, 4, rect);
    return out;
}

/* Smart eraser. The project passes (colour, region, x, y, tolerance, brush) in the six int slots:
 * within `region` pixels of (x, y), pixels within `brush` of the point are cleared, and so are pixels
 * whose colour differs from `colour` by at most `tolerance` in every channel (tolerance < 0: brush only). */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeSmartEreasr(JNIEnv *env, jclass clazz, jobject bitmap,
        jint color, jint region, jint x, jint y, jint tolerance, jint brush) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    if (region > 0) {
        uint32_t c0 = (uint32_t) color;
        for (int py = clampi(y - region, 0, img.h); py <= clampi(y + region, -1, img.h - 1); py++)
            for (int px = clampi(x - region, 0, img.w); px <= clampi(x + region, -1, img.w - 1); px++) {
                double dist = hypot(px - x, py - y);
                if (dist > region) continue;
                size_t i = (size_t) py * img.w + px;
                uint32_t c = img.px[i];
                if (!A(c)) continue;
                int similar = tolerance >= 0 && abs((int) R(c) - (int) R(c0)) <= tolerance
                        && abs((int) G(c) - (int) G(c0)) <= tolerance && abs((int) B(c) - (int) B(c0)) <= tolerance;
                if (dist <= brush || similar) img.px[i] = c & 0x00ffffffu;
            }
        img_store(env, bitmap, &img);
    }
    img_free(&img);
}

