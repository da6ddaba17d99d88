// Stand-in for the GL image library (com.brarazo.gles, not served): ISurfaceView, on the CPU, for the project's callers.
package com.brarazo.gles.view

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * A surface the GL library renders into.
 */
interface ISurfaceView {

    /**
     * Draws the frames of a surface. The calls come on the thread that owns the GL context; an
     * offscreen surface (EGLEnv) passes null for gl and config.
     */
    interface Renderer {
        fun onSurfaceCreated(gl: GL10?, config: EGLConfig?)

        fun onSurfaceChanged(gl: GL10?, width: Int, height: Int)

        fun onDrawFrame(gl: GL10?)
    }
}
