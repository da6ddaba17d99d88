/*
 * Sets up an offscreen EGL context on a pbuffer surface and turns rendered frames into bitmaps
 * through a stored renderer. createEGL must run first: it fills the shared display, config,
 * context and surface fields, binds them on the calling thread and records that thread's name.
 * setRenderer and frameToBitmap compare the current thread's name with it and return early on a
 * mismatch. When the names match, setRenderer sends the renderer its create and size callbacks at
 * the stored size, and frameToBitmap draws, swaps and hands a new bitmap to native code.
 * destroyEGL releases the binding and the EGL objects.
 */
package com.brarazo.gles

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.util.Log
import com.brarazo.gles.view.ISurfaceView

object EGLEnv {
    /**
     * Stays null until setRenderer is called, and frameToBitmap returns null while it is unset.
     */
    @JvmField
    var renderer: ISurfaceView.Renderer? = null

    var display: EGLDisplay? = null
    var config: EGLConfig? = null
    var context: EGLContext? = null
    var surface: EGLSurface? = null

    /**
     * Defaults that createEGL overwrites; they size both the pbuffer and the bitmap returned by
     * frameToBitmap.
     */
    var width: Int = 1080
    var height: Int = 1920
    var ownerThreadName: String = ""

    @JvmStatic
    fun createEGL(width: Int, height: Int) {
        this.width = width
        this.height = height
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("Unable to get EGL14 display")
        }
        val versionArray = IntArray(2)
        // Major and minor versions are written into indices 0 and 1 of the same array.
        if (!EGL14.eglInitialize(display, versionArray, 0, versionArray, 1)) {
            throw RuntimeException("EGL error " + EGL14.eglGetError())
        }
        // Asks for 8-bit RGBA with no depth or stencil and ES 2 renderability; EGL_NONE ends the
        // key-value list.
        val attribList = intArrayOf(
            EGL14.EGL_DEPTH_SIZE, 0, EGL14.EGL_STENCIL_SIZE, 0,
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE
        )
        val numArray = IntArray(1)
        // The first call fetches at most one matching config and counts it into numArray, and the
        // second fills an array of that size.
        EGL14.eglChooseConfig(display, attribList, 0, kotlin.arrayOfNulls<EGLConfig>(1), 0, 1, numArray, 0)
        val num = numArray[0]
        val configArray = kotlin.arrayOfNulls<EGLConfig>(num)
        if (!EGL14.eglChooseConfig(display, attribList, 0, configArray, 0, num, numArray, 0)) {
            throw RuntimeException("eglChooseConfig failed")
        }
        // Checked after the second call, because a zero count from the first call yields an empty
        // array.
        if (numArray[0] <= 0) {
            throw RuntimeException("Unable to find any matching EGL config")
        }
        config = configArray[0] ?: throw RuntimeException("eglChooseConfig return null")
        // Requests client version 3 when the device's reqGlEsVersion is at least 196608, otherwise
        // 2; GLLib.init must already have set the context.
        val contextAttr = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, if (GLLib.context.getSystemService(Context.ACTIVITY_SERVICE).let {
            it as ActivityManager
        } .deviceConfigurationInfo.reqGlEsVersion >= 196608) 3 else 2, EGL14.EGL_NONE)
        // Shares objects with whatever context is current on this thread; with none current,
        // EGL_NO_CONTEXT is passed and nothing is shared.
        context = EGL14.eglCreateContext(display, config, EGL14.eglGetCurrentContext(), contextAttr, 0)
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw RuntimeException("Failed to create EGL context")
        }
        val surfaceAttr = intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE)
        surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttr, 0)
        if (surface == EGL14.EGL_NO_SURFACE) {
            throw RuntimeException("Failed to create pixel buffer surface")
        }
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw RuntimeException("detachCurrent failed")
        }
        // setRenderer and frameToBitmap compare against this name.
        ownerThreadName = Thread.currentThread().name
    }


    @JvmStatic
    fun destroyEGL() {
        // Unbinds the context from this thread before the surface and context are destroyed.
        EGL14.eglMakeCurrent(
            display,
            EGL14.EGL_NO_SURFACE,
            EGL14.EGL_NO_SURFACE,
            EGL14.EGL_NO_CONTEXT
        )
        EGL14.eglDestroySurface(display, surface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglTerminate(display)
    }

    @JvmStatic
    fun frameToBitmap(): Bitmap? {
        renderer ?: run {
            Log.e("EGLEnv", "frameToBitmap: Renderer was not set.")
            return null
        }
        if (Thread.currentThread().name != ownerThreadName) {
            Log.e("EGLEnv", "frameToBitmap: This thread does not own the OpenGL context.")
            return null
        }
        // The frame is drawn twice before the swap, then a bitmap of the stored size is created
        // and passed to native adjustBitmap.
        renderer?.onDrawFrame(null)
        renderer?.onDrawFrame(null)
        EGL14.eglSwapBuffers(display, surface)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            GLLib.adjustBitmap(this)
        }
    }

    @JvmStatic
    fun setRenderer(renderer: ISurfaceView.Renderer) {
        // Stored before the thread check, so a call from another thread still keeps the renderer
        // but skips the create and size callbacks.
        this.renderer = renderer
        if (Thread.currentThread().name != ownerThreadName) {
            Log.e("EGLEnv", "setRenderer: This thread does not own the OpenGL context.")
            return
        }
        renderer.apply {
            onSurfaceCreated(null, null)
            onSurfaceChanged(null, width, height)
        }

    }

    inline fun startUp(runnable: () -> Unit) {
    }

}
