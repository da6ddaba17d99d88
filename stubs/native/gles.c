/* Stand-in for the project's "gles" native library (JNI of com.brarazo.gles.GLLib): plain C work on
 * bitmaps through android.graphics.Bitmap's own Java methods (no GL, no libjnigraphics). */
#include "bitmap_pixels.h"

/* A GL framebuffer read back row by row comes out bottom-up: flip the bitmap vertically in place. */
JNIEXPORT void JNICALL Java_com_brarazo_gles_GLLib_adjustBitmap(JNIEnv *env, jclass clazz, jobject bitmap) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return;
    uint32_t *tmp = malloc((size_t) img.w * 4 + 4);
    if (tmp) {
        for (jint y = 0; y < img.h / 2; y++) {
            uint32_t *a = img.px + (size_t) y * img.w, *b = img.px + (size_t) (img.h - 1 - y) * img.w;
            memcpy(tmp, a, (size_t) img.w * 4);
            memcpy(a, b, (size_t) img.w * 4);
            memcpy(b, tmp, (size_t) img.w * 4);
        }
        free(tmp);
        img_store(env, bitmap, &img);
    }
    free(img.px);
}

/* Mean red, green and blue (0..255) over all pixels. */
JNIEXPORT jdoubleArray JNICALL Java_com_brarazo_gles_GLLib_nativeCalculateAvgRGB(JNIEnv *env, jclass clazz, jobject bitmap) {
    img_t img;
    if (!img_load(env, bitmap, &img)) return NULL;
    size_t n = (size_t) img.w * img.h;
    double s[3] = {0, 0, 0};
    for (size_t i = 0; i < n; i++) {
        uint32_t c = img.px[i];
        s[0] += (c >> 16) & 255;
        s[1] += (c >> 8) & 255;
        s[2] += c & 255;
    }
    free(img.px);
    if (n) { s[0] /= n; s[1] /= n; s[2] /= n; }
    jdoubleArray out = (*env)->NewDoubleArray(env, 3);
    if (out) (*env)->SetDoubleArrayRegion(env, out, 0, 3, s);
    return out;
}
