/* Stand-in for the project's "iphoto" native library (JNI of com.brarazo.iphoto.IphotoManager): simple,
 * plain-C versions of each image operation, working on bitmaps through android.graphics.Bitmap's own
 * Java methods (getWidth/getHeight/getPixels/setPixels; no libjnigraphics).
 * Pixels are 0xAARRGGBB ints (unpremultiplied, as getPixels gives them). "Mask value" of a pixel =
 * max(R,G,B) * A / 255. Results go into the bitmap named as the output (it must be mutable); where an
 * output bitmap has another size than its source, the source is sampled (nearest pixel) at the
 * output's size. */
#include <math.h>

#include "bitmap_pixels.h"

#define A(c) (((c) >> 24) & 255u)
#define R(c) (((c) >> 16) & 255u)
#define G(c) (((c) >> 8) & 255u)
#define B(c) ((c) & 255u)
#define PACK(a, r, g, b) ((uint32_t) (a) << 24 | (uint32_t) (r) << 16 | (uint32_t) (g) << 8 | (uint32_t) (b))

static int clamp255(double v) { return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5); }
static int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }
static unsigned mask_value(uint32_t c) {
    unsigned m = R(c) > G(c) ? R(c) : G(c);
    if (B(c) > m) m = B(c);
    return m * A(c) / 255u;
}
static double luma(uint32_t c) { return 0.299 * R(c) + 0.587 * G(c) + 0.114 * B(c); }

static void img_free(img_t *img) { free(img->px); img->px = NULL; }

/* Pixel of src at (x, y) of a w x h grid (nearest sampling when the sizes differ). */
static uint32_t sample(const img_t *src, int x, int y, int w, int h) {
    if (src->w <= 0 || src->h <= 0) return 0;
    int sx = src->w == w ? x : (int) ((int64_t) x * src->w / w);
    int sy = src->h == h ? y : (int) ((int64_t) y * src->h / h);
    return src->px[(size_t) clampi(sy, 0, src->h - 1) * src->w + clampi(sx, 0, src->w - 1)];
}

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

/* Separable gaussian blur of all four channels of px, edges clamped. */
static void gaussian_blur(uint32_t *px, int w, int h, int radius, double sigma) {
    if (radius <= 0 || w <= 0 || h <= 0) return;
    if (sigma <= 0) sigma = radius / 2.0 > 0.5 ? radius / 2.0 : 0.5;
    double *k = malloc(sizeof(double) * (2 * radius + 1));
    int n = w > h ? w : h;
    uint32_t *tmp = malloc((size_t) n * 4);
    if (!k || !tmp) { free(k); free(tmp); return; }
    double ks = 0;
    for (int i = -radius; i <= radius; i++) ks += k[i + radius] = exp(-(double) i * i / (2 * sigma * sigma));
    for (int i = 0; i <= 2 * radius; i++) k[i] /= ks;
    for (int pass = 0; pass < 2; pass++) {
        int len = pass == 0 ? w : h, count = pass == 0 ? h : w;
        size_t step = pass == 0 ? 1 : (size_t) w;
        for (int j = 0; j < count; j++) {
            uint32_t *base = pass == 0 ? px + (size_t) j * w : px + j;
            for (int i = 0; i < len; i++) tmp[i] = base[i * step];
            for (int i = 0; i < len; i++) {
                double a = 0, r = 0, g = 0, b = 0;
                for (int t = -radius; t <= radius; t++) {
                    uint32_t c = tmp[clampi(i + t, 0, len - 1)];
                    double kw = k[t + radius];
                    a += kw * A(c); r += kw * R(c); g += kw * G(c); b += kw * B(c);
                }
                base[i * step] = PACK(clamp255(a), clamp255(r), clamp255(g), clamp255(b));
            }
        }
    }
    free(k);
    free(tmp);
}

/* Grey (luma) plane of src sampled at w x h. */
static uint8_t *grey_plane(const img_t *src, int w, int h) {
    uint8_t *g = malloc((size_t) w * h + 1);
    if (!g) return NULL;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) g[(size_t) y * w + x] = (uint8_t) clamp255(luma(sample(src, x, y, w, h)));
    return g;
}

/* Pencil-sketch plane: colour dodge of the grey image with its blurred negative (white paper, dark lines). */
static uint8_t *sketch_plane(const img_t *src, int w, int h, int type) {
    uint8_t *g = grey_plane(src, w, h);
    uint8_t *inv = malloc((size_t) w * h + 1);
    if (!g || !inv) { free(g); free(inv); return NULL; }
    size_t n = (size_t) w * h;
    for (size_t i = 0; i < n; i++) inv[i] = 255 - g[i];
    box_blur_plane(inv, w, h, 3 + 3 * clampi(type, 0, 3));
    for (size_t i = 0; i < n; i++) {
        int d = 255 - inv[i];
        g[i] = (uint8_t) (d <= 0 ? 255 : clampi(g[i] * 255 / d, 0, 255));
    }
    free(inv);
    return g;
}

/* Pencil plane: 255 minus the Sobel edge strength of the grey image (stronger for higher type). */
static uint8_t *pencil_plane(const img_t *src, int w, int h, int type) {
    uint8_t *g = grey_plane(src, w, h);
    uint8_t *out = malloc((size_t) w * h + 1);
    if (!g || !out) { free(g); free(out); return NULL; }
    double gain = 1.0 + 0.5 * clampi(type, 0, 4);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
#define GP(xx, yy) g[(size_t) clampi(yy, 0, h - 1) * w + clampi(xx, 0, w - 1)]
            int gx = -GP(x - 1, y - 1) - 2 * GP(x - 1, y) - GP(x - 1, y + 1) + GP(x + 1, y - 1) + 2 * GP(x + 1, y) + GP(x + 1, y + 1);
            int gy = -GP(x - 1, y - 1) - 2 * GP(x, y - 1) - GP(x + 1, y - 1) + GP(x - 1, y + 1) + 2 * GP(x, y + 1) + GP(x + 1, y + 1);
#undef GP
            out[(size_t) y * w + x] = (uint8_t) (255 - clamp255(sqrt((double) gx * gx + (double) gy * gy) * gain / 4));
        }
    }
    free(g);
    return out;
}

/* Loads src and the output bitmap; 0 on failure (both freed). */
static int load_pair(JNIEnv *env, jobject src, jobject dst, img_t *s, img_t *d) {
    if (!img_load(env, src, s)) return 0;
    if (!img_load(env, dst, d)) { img_free(s); return 0; }
    return 1;
}

/* ---------------------------------------------------------------------------------------------- */

/* Auto levels: stretches each colour channel's min..max to 0..255. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_adjustBitmap(JNIEnv *env, jclass clazz, jobject bitmap) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    size_t n = (size_t) img.w * img.h;
    int lo[3] = {255, 255, 255}, hi[3] = {0, 0, 0};
    for (size_t i = 0; i < n; i++) {
        int c[3] = {R(img.px[i]), G(img.px[i]), B(img.px[i])};
        for (int k = 0; k < 3; k++) { if (c[k] < lo[k]) lo[k] = c[k]; if (c[k] > hi[k]) hi[k] = c[k]; }
    }
    for (size_t i = 0; i < n; i++) {
        uint32_t p = img.px[i];
        int c[3] = {R(p), G(p), B(p)};
        for (int k = 0; k < 3; k++) if (hi[k] > lo[k]) c[k] = (c[k] - lo[k]) * 255 / (hi[k] - lo[k]);
        img.px[i] = PACK(A(p), c[0], c[1], c[2]);
    }
    img_store(env, bitmap, &img);
    img_free(&img);
}

/* Shrinks the opaque area: alpha = minimum alpha in a (2*size+1)^2 window. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeErode(JNIEnv *env, jclass clazz, jobject bitmap, jint size) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    int w = img.w, h = img.h, r = size;
    uint8_t *a = malloc((size_t) w * h + 1), *t = malloc((size_t) w * h + 1);
    if (a && t && r > 0) {
        for (size_t i = 0; i < (size_t) w * h; i++) a[i] = (uint8_t) A(img.px[i]);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                uint8_t m = 255;
                for (int d = -r; d <= r; d++) { uint8_t v = a[(size_t) y * w + clampi(x + d, 0, w - 1)]; if (v < m) m = v; }
                t[(size_t) y * w + x] = m;
            }
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                uint8_t m = 255;
                for (int d = -r; d <= r; d++) { uint8_t v = t[(size_t) clampi(y + d, 0, h - 1) * w + x]; if (v < m) m = v; }
                size_t i = (size_t) y * w + x;
                img.px[i] = (img.px[i] & 0x00ffffffu) | (uint32_t) m << 24;
            }
        img_store(env, bitmap, &img);
    }
    free(a); free(t);
    img_free(&img);
}

/* Fills the pixels under the mask (mask value > 0) from their unmasked surroundings, ring by ring
 * inwards: each filled pixel becomes the mean of its already known 8 neighbours. In place. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeInpaint(JNIEnv *env, jclass clazz, jobject bitmap, jobject mask) {
    img_t img, m;
    if (!load_pair(env, bitmap, mask, &img, &m)) return;
    int w = img.w, h = img.h;
    size_t n = (size_t) w * h;
    uint8_t *known = malloc(n + 1);
    uint32_t *holes = malloc(n * 4 + 4), *ring = malloc(n * 4 + 4), *next = malloc(n * 4 + 4);
    if (known && holes && ring && next) {
        size_t count = 0;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                size_t i = (size_t) y * w + x;
                known[i] = mask_value(sample(&m, x, y, w, h)) == 0;
                if (!known[i]) holes[count++] = (uint32_t) i;
            }
        if (count == n) count = 0; /* nothing known to fill from */
        while (count > 0) {
            size_t filled = 0, left = 0;
            for (size_t k = 0; k < count; k++) {
                size_t i = holes[k];
                int x = (int) (i % w), y = (int) (i / w);
                unsigned sa = 0, sr = 0, sg = 0, sb = 0, cnt = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    if (y + dy < 0 || y + dy >= h) continue;
                    for (int dx = -1; dx <= 1; dx++) {
                        if (x + dx < 0 || x + dx >= w || (dx == 0 && dy == 0)) continue;
                        size_t j = (size_t) (y + dy) * w + x + dx;
                        if (!known[j]) continue;
                        uint32_t c = img.px[j];
                        sa += A(c); sr += R(c); sg += G(c); sb += B(c); cnt++;
                    }
                }
                if (cnt) { next[i] = PACK(sa / cnt, sr / cnt, sg / cnt, sb / cnt); ring[filled++] = (uint32_t) i; }
                else holes[left++] = (uint32_t) i;
            }
            for (size_t k = 0; k < filled; k++) { img.px[ring[k]] = next[ring[k]]; known[ring[k]] = 1; }
            count = left;
        }
        img_store(env, bitmap, &img);
    }
    free(known); free(holes); free(ring); free(next);
    img_free(&img); img_free(&m);
}

/* Skin smoothing (smooth 0..100: blend towards a local mean where the local contrast is low) and
 * whitening (white 0..100: logarithmic brightening curve). In place. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_natvieBeauty(JNIEnv *env, jclass clazz, jobject bitmap, jint smooth, jint white) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    int w = img.w, h = img.h;
    size_t n = (size_t) w * h;
    double s = clampi(smooth, 0, 100) / 100.0, wh = clampi(white, 0, 100) / 10.0;
    if (s > 0 && n) {
        uint8_t *pl[3];
        int ok = 1;
        for (int k = 0; k < 3; k++) { pl[k] = malloc(n); if (!pl[k]) ok = 0; }
        if (ok) {
            int r = 2 + (int) (s * 6);
            for (size_t i = 0; i < n; i++) { pl[0][i] = R(img.px[i]); pl[1][i] = G(img.px[i]); pl[2][i] = B(img.px[i]); }
            for (int k = 0; k < 3; k++) box_blur_plane(pl[k], w, h, r);
            for (size_t i = 0; i < n; i++) {
                uint32_t p = img.px[i];
                int c[3] = {R(p), G(p), B(p)};
                for (int k = 0; k < 3; k++) {
                    int diff = abs(c[k] - pl[k][i]);
                    double f = diff >= 40 ? 0 : s * (1.0 - diff / 40.0); /* keep edges */
                    c[k] = clamp255(c[k] + (pl[k][i] - c[k]) * f);
                }
                img.px[i] = PACK(A(p), c[0], c[1], c[2]);
            }
        }
        for (int k = 0; k < 3; k++) free(pl[k]);
    }
    if (wh > 0) {
        double beta = 1.0 + wh, lb = log(beta);
        uint8_t lut[256];
        for (int v = 0; v < 256; v++) lut[v] = (uint8_t) clamp255(255.0 * log(v / 255.0 * (beta - 1) + 1) / lb);
        for (size_t i = 0; i < n; i++) { uint32_t p = img.px[i]; img.px[i] = PACK(A(p), lut[R(p)], lut[G(p)], lut[B(p)]); }
    }
    img_store(env, bitmap, &img);
    img_free(&img);
}

/* Adds film-grain noise (uniform, +-16, same for the three channels, fixed seed). In place. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeNoise(JNIEnv *env, jclass clazz, jobject bitmap) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    uint32_t seed = 0x12345678u;
    for (size_t i = 0; i < (size_t) img.w * img.h; i++) {
        seed = seed * 1664525u + 1013904223u;
        int d = (int) (seed >> 24) % 33 - 16;
        uint32_t p = img.px[i];
        img.px[i] = PACK(A(p), clampi((int) R(p) + d, 0, 255), clampi((int) G(p) + d, 0, 255), clampi((int) B(p) + d, 0, 255));
    }
    img_store(env, bitmap, &img);
    img_free(&img);
}

/* Horizontal motion blur: mean over 15 pixels along each row. In place. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeMotionBlur(JNIEnv *env, jclass clazz, jobject bitmap) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    int w = img.w, r = 7;
    uint32_t *row = malloc((size_t) w * 4 + 4);
    if (row) {
        for (int y = 0; y < img.h; y++) {
            uint32_t *p = img.px + (size_t) y * w;
            memcpy(row, p, (size_t) w * 4);
            for (int x = 0; x < w; x++) {
                unsigned a = 0, rr = 0, g = 0, b = 0;
                for (int d = -r; d <= r; d++) { uint32_t c = row[clampi(x + d, 0, w - 1)]; a += A(c); rr += R(c); g += G(c); b += B(c); }
                p[x] = PACK(a / (2 * r + 1), rr / (2 * r + 1), g / (2 * r + 1), b / (2 * r + 1));
            }
        }
        free(row);
        img_store(env, bitmap, &img);
    }
    img_free(&img);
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

/* True when every pixel is fully transparent. */
JNIEXPORT jboolean JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeIsEmpty(JNIEnv *env, jclass clazz, jobject bitmap) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return JNI_FALSE;
    jboolean empty = JNI_TRUE;
    for (size_t i = 0; i < (size_t) img.w * img.h; i++) if (A(img.px[i])) { empty = JNI_FALSE; break; }
    img_free(&img);
    return empty;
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

/* Gaussian blur, kernel radius `radius`, standard deviation `sigma` (<= 0: radius / 2). In place. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeGaussianBlur(JNIEnv *env, jclass clazz, jobject bitmap, jint radius, jint sigma) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    gaussian_blur(img.px, img.w, img.h, radius, sigma);
    img_store(env, bitmap, &img);
    img_free(&img);
}

/* Grey pencil sketch of src into render (type 0..3: finer to broader strokes). */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeSktch(JNIEnv *env, jclass clazz, jobject src_bitmap, jobject render_bitmap, jint type) {
    img_t s, d;
    if (!load_pair(env, src_bitmap, render_bitmap, &s, &d)) return;
    uint8_t *p = sketch_plane(&s, d.w, d.h, type);
    if (p) {
        for (int y = 0; y < d.h; y++)
            for (int x = 0; x < d.w; x++) {
                size_t i = (size_t) y * d.w + x;
                d.px[i] = PACK(A(sample(&s, x, y, d.w, d.h)), p[i], p[i], p[i]);
            }
        img_store(env, render_bitmap, &d);
        free(p);
    }
    img_free(&s); img_free(&d);
}

/* Grey pencil line drawing (inverted edge strength) of src into render (type 0..4: stronger lines). */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativePencil(JNIEnv *env, jclass clazz, jobject src_bitmap, jobject render_bitmap, jint type) {
    img_t s, d;
    if (!load_pair(env, src_bitmap, render_bitmap, &s, &d)) return;
    uint8_t *p = pencil_plane(&s, d.w, d.h, type);
    if (p) {
        for (int y = 0; y < d.h; y++)
            for (int x = 0; x < d.w; x++) {
                size_t i = (size_t) y * d.w + x;
                d.px[i] = PACK(A(sample(&s, x, y, d.w, d.h)), p[i], p[i], p[i]);
            }
        img_store(env, render_bitmap, &d);
        free(p);
    }
    img_free(&s); img_free(&d);
}

/* Coloured sketch: the grey sketch multiplied by a lightened copy of src's colours. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeColorSktch(JNIEnv *env, jclass clazz, jobject src_bitmap, jobject render_bitmap, jint type) {
    img_t s, d;
    if (!load_pair(env, src_bitmap, render_bitmap, &s, &d)) return;
    uint8_t *p = sketch_plane(&s, d.w, d.h, type);
    if (p) {
        for (int y = 0; y < d.h; y++)
            for (int x = 0; x < d.w; x++) {
                size_t i = (size_t) y * d.w + x;
                uint32_t c = sample(&s, x, y, d.w, d.h);
                d.px[i] = PACK(A(c), p[i] * (128 + R(c) / 2) / 255, p[i] * (128 + G(c) / 2) / 255, p[i] * (128 + B(c) / 2) / 255);
            }
        img_store(env, render_bitmap, &d);
        free(p);
    }
    img_free(&s); img_free(&d);
}

/* Coloured pencil: the pencil lines multiplied by src's colours mixed half with white. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeColorPencil(JNIEnv *env, jclass clazz, jobject src_bitmap, jobject render_bitmap, jint type) {
    img_t s, d;
    if (!load_pair(env, src_bitmap, render_bitmap, &s, &d)) return;
    uint8_t *p = pencil_plane(&s, d.w, d.h, type);
    if (p) {
        for (int y = 0; y < d.h; y++)
            for (int x = 0; x < d.w; x++) {
                size_t i = (size_t) y * d.w + x;
                uint32_t c = sample(&s, x, y, d.w, d.h);
                d.px[i] = PACK(A(c), p[i] * (R(c) + 255) / 510, p[i] * (G(c) + 255) / 510, p[i] * (B(c) + 255) / 510);
            }
        img_store(env, render_bitmap, &d);
        free(p);
    }
    img_free(&s); img_free(&d);
}

/* Shared by toRBGA/toARBG: bytes hold w*h pixels as R,G,B,A bytes. */
static void convert_rgba_bytes(JNIEnv *env, jbyteArray bytes, jint w, jint h, jintArray out_arr, int to_argb) {
    if (!bytes || !out_arr) { throw_new(env, "java/lang/NullPointerException", "array is null"); return; }
    if (w < 0 || h < 0) { throw_new(env, "java/lang/IllegalArgumentException", "negative size"); return; }
    size_t n = (size_t) w * h;
    if ((size_t) (*env)->GetArrayLength(env, bytes) < n * 4 || (size_t) (*env)->GetArrayLength(env, out_arr) < n) {
        throw_new(env, "java/lang/ArrayIndexOutOfBoundsException", "array too short for w*h pixels");
        return;
    }
    jbyte *in = (*env)->GetPrimitiveArrayCritical(env, bytes, NULL);
    jint *out = in ? (*env)->GetPrimitiveArrayCritical(env, out_arr, NULL) : NULL;
    if (in && out) {
        const uint8_t *b = (const uint8_t *) in;
        for (size_t i = 0; i < n; i++) {
            uint32_t r = b[i * 4], g = b[i * 4 + 1], bl = b[i * 4 + 2], a = b[i * 4 + 3];
            out[i] = (jint) (to_argb ? PACK(a, r, g, bl) : (r << 24 | g << 16 | bl << 8 | a));
        }
    }
    if (out) (*env)->ReleasePrimitiveArrayCritical(env, out_arr, out, 0);
    if (in) (*env)->ReleasePrimitiveArrayCritical(env, bytes, in, JNI_ABORT);
}

/* RGBA bytes -> ints packed 0xRRGGBBAA. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_toRBGA(JNIEnv *env, jclass clazz, jbyteArray bytes, jint w, jint h, jintArray rbga) {
    convert_rgba_bytes(env, bytes, w, h, rbga, 0);
}

/* RGBA bytes -> Android colour ints 0xAARRGGBB. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_toARBG(JNIEnv *env, jclass clazz, jbyteArray bytes, jint w, jint h, jintArray rbga) {
    convert_rgba_bytes(env, bytes, w, h, rbga, 1);
}

/* Mean red, green and blue (0..255) over all pixels. */
JNIEXPORT jdoubleArray JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeCalculateAvgRGB(JNIEnv *env, jclass clazz, jobject bitmap) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return NULL;
    size_t n = (size_t) img.w * img.h;
    double s[3] = {0, 0, 0};
    for (size_t i = 0; i < n; i++) { s[0] += R(img.px[i]); s[1] += G(img.px[i]); s[2] += B(img.px[i]); }
    img_free(&img);
    if (n) { s[0] /= n; s[1] /= n; s[2] /= n; }
    jdoubleArray out = (*env)->NewDoubleArray(env, 3);
    if (out) (*env)->SetDoubleArrayRegion(env, out, 0, 3, s);
    return out;
}

/* Soft round eraser at (x, y) with radius brush: fully clears the inner half, fading out to the rim. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeFeatherEraser(JNIEnv *env, jclass clazz, jobject bitmap, jfloat x, jfloat y, jint brush) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    if (brush > 0) {
        int x0 = clampi((int) floorf(x - brush), 0, img.w), x1 = clampi((int) ceilf(x + brush), 0, img.w - 1);
        int y0 = clampi((int) floorf(y - brush), 0, img.h), y1 = clampi((int) ceilf(y + brush), 0, img.h - 1);
        for (int py = y0; py <= y1; py++)
            for (int px = x0; px <= x1; px++) {
                double t = hypot(px - x, py - y) / brush;
                if (t >= 1) continue;
                double u = t <= 0.5 ? 0 : (t - 0.5) / 0.5, keep = u * u * (3 - 2 * u);
                size_t i = (size_t) py * img.w + px;
                img.px[i] = (img.px[i] & 0x00ffffffu) | (uint32_t) clamp255(A(img.px[i]) * keep) << 24;
            }
        img_store(env, bitmap, &img);
    }
    img_free(&img);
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

/* Backlight rescue: lifts the shadows of org into render (factor 0..100). */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeBlRescue(JNIEnv *env, jclass clazz, jobject orgbitmap, jobject renderbitmap, jint factor) {
    img_t s, d;
    if (!load_pair(env, orgbitmap, renderbitmap, &s, &d)) return;
    double f = clampi(factor, 0, 100) / 100.0;
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            uint32_t c = sample(&s, x, y, d.w, d.h);
            double l = luma(c) / 255.0, gain = 1 + 1.5 * f * (1 - l) * (1 - l);
            d.px[(size_t) y * d.w + x] = PACK(A(c), clamp255(R(c) * gain), clamp255(G(c) * gain), clamp255(B(c) * gain));
        }
    img_store(env, renderbitmap, &d);
    img_free(&s); img_free(&d);
}

/* Exposure repair: gamma that moves org's mean brightness towards mid-grey, by factor 0..100, into render. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeExposureRepair(JNIEnv *env, jclass clazz, jobject orgbitmap, jobject renderbitmap, jint factor) {
    img_t s, d;
    if (!load_pair(env, orgbitmap, renderbitmap, &s, &d)) return;
    size_t n = (size_t) s.w * s.h;
    double mean = 0;
    for (size_t i = 0; i < n; i++) mean += luma(s.px[i]);
    mean = n ? mean / n / 255.0 : 0.5;
    if (mean < 0.01) mean = 0.01;
    if (mean > 0.99) mean = 0.99;
    double gamma = 1 + (log(0.5) / log(mean) - 1) * clampi(factor, 0, 100) / 100.0;
    uint8_t lut[256];
    for (int v = 0; v < 256; v++) lut[v] = (uint8_t) clamp255(255.0 * pow(v / 255.0, gamma));
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            uint32_t c = sample(&s, x, y, d.w, d.h);
            d.px[(size_t) y * d.w + x] = PACK(A(c), lut[R(c)], lut[G(c)], lut[B(c)]);
        }
    img_store(env, renderbitmap, &d);
    img_free(&s); img_free(&d);
}

/* Colour-cast removal (grey-world white balance) of org into render, by factor 0..100. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeColorCastRescue(JNIEnv *env, jclass clazz, jobject orgbitmap, jobject renderbitmap, jint factor) {
    img_t s, d;
    if (!load_pair(env, orgbitmap, renderbitmap, &s, &d)) return;
    size_t n = (size_t) s.w * s.h;
    double m[3] = {0, 0, 0};
    for (size_t i = 0; i < n; i++) { m[0] += R(s.px[i]); m[1] += G(s.px[i]); m[2] += B(s.px[i]); }
    double grey = (m[0] + m[1] + m[2]) / 3, f = clampi(factor, 0, 100) / 100.0, gain[3];
    for (int k = 0; k < 3; k++) gain[k] = 1 + ((m[k] > 0 ? grey / m[k] : 1) - 1) * f;
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            uint32_t c = sample(&s, x, y, d.w, d.h);
            d.px[(size_t) y * d.w + x] = PACK(A(c), clamp255(R(c) * gain[0]), clamp255(G(c) * gain[1]), clamp255(B(c) * gain[2]));
        }
    img_store(env, renderbitmap, &d);
    img_free(&s); img_free(&d);
}

/* Top-to-bottom gradient from bitmapb to bitmape (e's weight = row / (height-1) * opacity) into render. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeGradienBlend(JNIEnv *env, jclass clazz, jobject bitmapb, jobject bitmape, jobject renderbitmap, jfloat opacity) {
    img_t b, e, d;
    if (!img_load(env, bitmapb, &b)) return;
    if (!load_pair(env, bitmape, renderbitmap, &e, &d)) { img_free(&b); return; }
    double op = opacity < 0 ? 0 : opacity > 1 ? 1 : opacity;
    for (int y = 0; y < d.h; y++) {
        double t = (d.h > 1 ? (double) y / (d.h - 1) : 1) * op;
        for (int x = 0; x < d.w; x++) {
            uint32_t p = sample(&b, x, y, d.w, d.h), q = sample(&e, x, y, d.w, d.h);
            d.px[(size_t) y * d.w + x] = PACK(clamp255(A(p) + (A(q) - (double) A(p)) * t), clamp255(R(p) + (R(q) - (double) R(p)) * t),
                                              clamp255(G(p) + (G(q) - (double) G(p)) * t), clamp255(B(p) + (B(q) - (double) B(p)) * t));
        }
    }
    img_store(env, renderbitmap, &d);
    img_free(&b); img_free(&e); img_free(&d);
}

/* Chalk drawing: org's edges as light strokes over the shadow (board) texture, into render. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeChalkDrawing(JNIEnv *env, jclass clazz, jobject orgbitmap, jobject renderbitmap, jobject shadow) {
    img_t s, d, t;
    if (!img_load(env, shadow, &t)) return;
    if (!load_pair(env, orgbitmap, renderbitmap, &s, &d)) { img_free(&t); return; }
    uint8_t *p = pencil_plane(&s, d.w, d.h, 2);
    if (p) {
        for (int y = 0; y < d.h; y++)
            for (int x = 0; x < d.w; x++) {
                size_t i = (size_t) y * d.w + x;
                uint32_t bg = sample(&t, x, y, d.w, d.h);
                unsigned e = 255u - p[i]; /* edge strength */
                d.px[i] = PACK(255, R(bg) + (255 - R(bg)) * e / 255, G(bg) + (255 - G(bg)) * e / 255, B(bg) + (255 - B(bg)) * e / 255);
            }
        img_store(env, renderbitmap, &d);
        free(p);
    }
    img_free(&s); img_free(&d); img_free(&t);
}

/* Paper effect: org multiplied by the paper texture, into render. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativePaperEffects(JNIEnv *env, jclass clazz, jobject orgbitmap, jobject renderbitmap, jobject texture) {
    img_t s, d, t;
    if (!img_load(env, texture, &t)) return;
    if (!load_pair(env, orgbitmap, renderbitmap, &s, &d)) { img_free(&t); return; }
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            uint32_t c = sample(&s, x, y, d.w, d.h), tx = sample(&t, x, y, d.w, d.h);
            d.px[(size_t) y * d.w + x] = PACK(A(c), R(c) * R(tx) / 255, G(c) * G(tx) / 255, B(c) * B(tx) / 255);
        }
    img_store(env, renderbitmap, &d);
    img_free(&s); img_free(&d); img_free(&t);
}

/* Emoji from ori: ori scaled to the emoji bitmap's size and posterised to 4 levels per channel. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeCreateEmoji(JNIEnv *env, jclass clazz, jobject ori, jobject emoji) {
    img_t s, d;
    if (!load_pair(env, ori, emoji, &s, &d)) return;
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            uint32_t c = sample(&s, x, y, d.w, d.h);
            d.px[(size_t) y * d.w + x] = PACK(A(c), R(c) / 64 * 85, G(c) / 64 * 85, B(c) / 64 * 85);
        }
    img_store(env, emoji, &d);
    img_free(&s); img_free(&d);
}

/* Draws eye_bmp (alpha-blended, scaled) into one feature box of the emoji: idx 0 left eye, 1 right eye,
 * anything else the mouth. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeAdjustEmoji(JNIEnv *env, jclass clazz, jobject eye_bmp, jobject emoji_bmp, jint idx) {
    img_t s, d;
    if (!load_pair(env, eye_bmp, emoji_bmp, &s, &d)) return;
    double bx0 = idx == 0 ? 0.15 : idx == 1 ? 0.55 : 0.30, bx1 = idx == 0 ? 0.45 : idx == 1 ? 0.85 : 0.70;
    double by0 = idx == 0 || idx == 1 ? 0.25 : 0.60, by1 = idx == 0 || idx == 1 ? 0.50 : 0.85;
    int x0 = (int) (bx0 * d.w), x1 = (int) (bx1 * d.w), y0 = (int) (by0 * d.h), y1 = (int) (by1 * d.h);
    int bw = x1 - x0, bh = y1 - y0;
    if (bw > 0 && bh > 0) {
        for (int y = 0; y < bh; y++)
            for (int x = 0; x < bw; x++) {
                uint32_t c = sample(&s, x, y, bw, bh), *o = &d.px[(size_t) (y + y0) * d.w + x + x0];
                unsigned a = A(c), ia = 255 - a;
                *o = PACK(a + A(*o) * ia / 255, (R(c) * a + R(*o) * ia) / 255, (G(c) * a + G(*o) * ia) / 255, (B(c) * a + B(*o) * ia) / 255);
            }
        img_store(env, emoji_bmp, &d);
    }
    img_free(&s); img_free(&d);
}

static void rgb_to_hsv(uint32_t c, double *h, double *s, double *v) {
    double r = R(c) / 255.0, g = G(c) / 255.0, b = B(c) / 255.0;
    double mx = fmax(r, fmax(g, b)), mn = fmin(r, fmin(g, b)), d = mx - mn;
    *v = mx;
    *s = mx > 0 ? d / mx : 0;
    if (d == 0) *h = 0;
    else if (mx == r) *h = 60 * fmod((g - b) / d + 6, 6);
    else if (mx == g) *h = 60 * ((b - r) / d + 2);
    else *h = 60 * ((r - g) / d + 4);
}

static uint32_t hsv_to_rgb(unsigned a, double h, double s, double v) {
    double c = v * s, hp = fmod(h, 360) / 60, x = c * (1 - fabs(fmod(hp, 2) - 1)), m = v - c, r = 0, g = 0, b = 0;
    if (hp < 1) { r = c; g = x; } else if (hp < 2) { r = x; g = c; } else if (hp < 3) { g = c; b = x; }
    else if (hp < 4) { g = x; b = c; } else if (hp < 5) { r = x; b = c; } else { r = c; b = x; }
    return PACK(a, clamp255((r + m) * 255), clamp255((g + m) * 255), clamp255((b + m) * 255));
}

/* Pixels of bitmap whose hue (degrees) lies in [start, end] (wrapping when start > end) get hue `center`,
 * keeping saturation and value; the result goes to rn_bitmap. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeReplaceColor(JNIEnv *env, jclass clazz, jobject bitmap, jobject rn_bitmap, jint start, jint end, jint center) {
    img_t s, d;
    if (!load_pair(env, bitmap, rn_bitmap, &s, &d)) return;
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            uint32_t c = sample(&s, x, y, d.w, d.h);
            double h, sat, v;
            rgb_to_hsv(c, &h, &sat, &v);
            int in = start <= end ? (h >= start && h <= end) : (h >= start || h <= end);
            d.px[(size_t) y * d.w + x] = (in && sat > 0.05) ? hsv_to_rgb(A(c), fmod(fmod(center, 360) + 360, 360), sat, v) : c;
        }
    img_store(env, rn_bitmap, &d);
    img_free(&s); img_free(&d);
}

/* Star-sky photo, in place on dst: star screen-blended at opacity opa (0..100), then txt drawn over it. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeStarSkyPhoto(JNIEnv *env, jclass clazz, jobject dst_bitmap, jobject star_bitmap, jobject txt_bitmap, jint opa) {
    img_t d, st, tx;
    if (!img_load(env, txt_bitmap, &tx)) return;
    if (!load_pair(env, star_bitmap, dst_bitmap, &st, &d)) { img_free(&tx); return; }
    double o = clampi(opa, 0, 100) / 100.0;
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            uint32_t *p = &d.px[(size_t) y * d.w + x], s = sample(&st, x, y, d.w, d.h), t = sample(&tx, x, y, d.w, d.h);
            double so = o * A(s) / 255.0;
            int c[3] = {R(*p), G(*p), B(*p)}, sc[3] = {R(s), G(s), B(s)}, tc[3] = {R(t), G(t), B(t)};
            for (int k = 0; k < 3; k++) {
                double screen = 255 - (255 - c[k]) * (255 - sc[k]) / 255.0;
                double v = c[k] + (screen - c[k]) * so;
                c[k] = clamp255(v + (tc[k] - v) * A(t) / 255.0);
            }
            *p = PACK(A(*p), c[0], c[1], c[2]);
        }
    img_store(env, dst_bitmap, &d);
    img_free(&d); img_free(&st); img_free(&tx);
}

/* Colour transfer: `matching`'s per-channel mean and spread are mapped onto `base`'s, result in match_bitmap. */
JNIEXPORT void JNICALL Java_com_brarazo_iphoto_IphotoManager_nativeColorMatch(JNIEnv *env, jclass clazz, jobject base, jobject matching, jobject match_bitmap) {
    img_t b, m, d;
    if (!img_load(env, base, &b)) return;
    if (!load_pair(env, matching, match_bitmap, &m, &d)) { img_free(&b); return; }
    double mb[3] = {0}, sb[3] = {0}, mm[3] = {0}, sm[3] = {0};
    size_t nb = (size_t) b.w * b.h, nm = (size_t) m.w * m.h;
    for (size_t i = 0; i < nb; i++) { double c[3] = {R(b.px[i]), G(b.px[i]), B(b.px[i])}; for (int k = 0; k < 3; k++) { mb[k] += c[k]; sb[k] += c[k] * c[k]; } }
    for (size_t i = 0; i < nm; i++) { double c[3] = {R(m.px[i]), G(m.px[i]), B(m.px[i])}; for (int k = 0; k < 3; k++) { mm[k] += c[k]; sm[k] += c[k] * c[k]; } }
    for (int k = 0; k < 3; k++) {
        if (nb) { mb[k] /= nb; sb[k] = sqrt(fmax(0, sb[k] / nb - mb[k] * mb[k])); }
        if (nm) { mm[k] /= nm; sm[k] = sqrt(fmax(0, sm[k] / nm - mm[k] * mm[k])); }
    }
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            uint32_t c = sample(&m, x, y, d.w, d.h);
            double v[3] = {R(c), G(c), B(c)};
            for (int k = 0; k < 3; k++) v[k] = (v[k] - mm[k]) * (sm[k] > 1e-6 ? sb[k] / sm[k] : 1) + mb[k];
            d.px[(size_t) y * d.w + x] = PACK(A(c), clamp255(v[0]), clamp255(v[1]), clamp255(v[2]));
        }
    img_store(env, match_bitmap, &d);
    img_free(&b); img_free(&m); img_free(&d);
}
