/* The stand-in native libraries' shared part: a bitmap's pixels read and written through
 * android.graphics.Bitmap's own Java methods (getWidth/getHeight/getPixels/setPixels; no libjnigraphics). */
#ifndef BITMAP_PIXELS_H
#define BITMAP_PIXELS_H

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

/* Reads all pixels with Bitmap.getPixels. Returns 0 on failure, with a Java exception pending. */
static int img_load(JNIEnv *env, jobject bmp, img_t *img) {
    memset(img, 0, sizeof *img);
    if (!bmp) { throw_new(env, "java/lang/NullPointerException", "bitmap is null"); return 0; }
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID gw = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID gp = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    (*env)->DeleteLocalRef(env, cls);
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

/* Writes the pixels back with Bitmap.setPixels. */
static int img_store(JNIEnv *env, jobject bmp, const img_t *img) {
    size_t n = (size_t) img->w * (size_t) img->h;
    if (n == 0) return 1;
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID sp = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    (*env)->DeleteLocalRef(env, cls);
    if (!sp) return 0;
    jintArray arr = (*env)->NewIntArray(env, (jsize) n);
    if (!arr) return 0;
    (*env)->SetIntArrayRegion(env, arr, 0, (jsize) n, (const jint *) img->px);
    (*env)->CallVoidMethod(env, bmp, sp, arr, 0, img->w, 0, 0, img->w, img->h);
    (*env)->DeleteLocalRef(env, arr);
    return !(*env)->ExceptionCheck(env);
}

#endif
