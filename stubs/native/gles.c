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

/* Shared by toARBG/toRBGA: data holds width*height pixels as R,G,B,A bytes. */
static void convert_rgba_bytes(JNIEnv *env, jbyteArray data, jint width, jint height, jintArray output, int to_argb) {
    if (!data || !output) { throw_new(env, "java/lang/NullPointerException", "array is null"); return; }
    if (width < 0 || height < 0) { throw_new(env, "java/lang/IllegalArgumentException", "negative size"); return; }
    size_t n = (size_t) width * height;
    if ((size_t) (*env)->GetArrayLength(env, data) < n * 4 || (size_t) (*env)->GetArrayLength(env, output) < n) {
        throw_new(env, "java/lang/ArrayIndexOutOfBoundsException", "array too short for width*height pixels");
        return;
    }
    jbyte *in = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    jint *out = in ? (*env)->GetPrimitiveArrayCritical(env, output, NULL) : NULL;
    if (in && out) {
        const uint8_t *b = (const uint8_t *) in;
        for (size_t i = 0; i < n; i++) {
            uint32_t r = b[i * 4], g = b[i * 4 + 1], bl = b[i * 4 + 2], a = b[i * 4 + 3];
            out[i] = (jint) (to_argb ? (a << 24 | r << 16 | g << 8 | bl) : (r << 24 | g << 16 | bl << 8 | a));
        }
    }
    if (out) (*env)->ReleasePrimitiveArrayCritical(env, output, out, 0);
    if (in) (*env)->ReleasePrimitiveArrayCritical(env, data, in, JNI_ABORT);
}

/* RGBA bytes -> Android colour ints 0xAARRGGBB. */
JNIEXPORT void JNICALL Java_com_brarazo_gles_GLLib_toARBG(JNIEnv *env, jclass clazz, jbyteArray data, jint width, jint height, jintArray output) {
    convert_rgba_bytes(env, data, width, height, output, 1);
}

/* RGBA bytes -> ints packed 0xRRGGBBAA. */
JNIEXPORT void JNICALL Java_com_brarazo_gles_GLLib_toRBGA(JNIEnv *env, jclass clazz, jbyteArray data, jint width, jint height, jintArray output) {
    convert_rgba_bytes(env, data, width, height, output, 0);
}
