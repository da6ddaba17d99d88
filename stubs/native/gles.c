/* Stand-in for the project's "gles" native library (JNI of com.brarazo.gles.GLLib): plain C work on
 * bitmaps through android.graphics.Bitmap's own Java methods (no GL, no libjnigraphics). */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jint w, h;
    uint32_t *px; /* ARGB, row-major, w*h */
} img_t;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

/* Reads all pixels of an android.graphics.Bitmap via Bitmap.getPixels. Returns 0 on failure
 * (with a Java exception pending). */
static int img_load(JNIEnv *env, jobject bmp, img_t *img) {
    memset(img, 0, sizeof *img);
    if (!bmp) { throw_new(env, "java/lang/NullPointerException", "bitmap is null"); return 0; }
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID gw = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID gp = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    if (!gw || !gh || !gp) return 0;
    img->w = (*env)->CallIntMethod(env, bmp, gw);
    img->h = (*env)->CallIntMethod(env, bmp, gh);
    if ((*env)->ExceptionCheck(env)) return 0;
    size_t n = (size_t) img->w * (size_t) img->h;
    img->px = malloc(n ? n * 4 : 4);
    if (!img->px) { throw_new(env, "java/lang/OutOfMemoryError", "pixels"); return 0; }
    if (n == 0) return 1;
    jintArray arr = (*env)->NewIntArray(env, (jsize) n);
    if (!arr) { free(img->px); img->px = NULL; return 0; }
    (*env)->CallVoidMethod(env, bmp, gp, arr, 0, img->w, 0, 0, img->w, img->h);
    if ((*env)->ExceptionCheck(env)) { (*env)->DeleteLocalRef(env, arr); free(img->px); img->px = NULL; return 0; }
    (*env)->GetIntArrayRegion(env, arr, 0, (jsize) n, (jint *) img->px);
    (*env)->DeleteLocalRef(env, arr);
    return 1;
}

/* Writes the pixels back with Bitmap.setPixels (the bitmap must be mutable). */
static int img_store(JNIEnv *env, jobject bmp, const img_t *img) {
    size_t n = (size_t) img->w * (size_t) img->h;
    if (n == 0) return 1;
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID sp = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    if (!sp) return 0;
    jintArray arr = (*env)->NewIntArray(env, (jsize) n);
    if (!arr) return 0;
    (*env)->SetIntArrayRegion(env, arr, 0, (jsize) n, (const jint *) img->px);
    (*env)->CallVoidMethod(env, bmp, sp, arr, 0, img->w, 0, 0, img->w, img->h);
    (*env)->DeleteLocalRef(env, arr);
    return !(*env)->ExceptionCheck(env);
}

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
