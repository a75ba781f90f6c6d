/*
 * Reads hardware names for device reports: the SoC model from Build, and the GPU renderer string
 * through OpenGL ES. getGPUInfo reuses the calling thread's GL context when it has one; otherwise
 * it sets up a temporary EGL context on an offscreen surface, reads the renderer and tears that
 * context down.
 */
package com.galnotra.sdk.common.util

import android.opengl.EGL14.*
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Build

object AppUtils {

    /** Build.SOC_MODEL (Android 12+), else the hardware name; "" if unknown. */
    @JvmStatic
    fun getSocInfo(): String {
        val soc: String? = if (Build.VERSION.SDK_INT >= 31) Build.SOC_MODEL else Build.HARDWARE
        return if (soc == null || soc == Build.UNKNOWN) "" else soc
    }

    /** The GL renderer, from the thread's GL context or a 1x1 pbuffer one made here; "" without GL. */
    @JvmStatic
    fun getGPUInfo(): String = try {
        // glGetString may return null, which orEmpty turns into an empty string.
        if (eglGetCurrentContext() != EGL_NO_CONTEXT) GLES20.glGetString(GLES20.GL_RENDERER).orEmpty() else {
            val d = eglGetDisplay(EGL_DEFAULT_DISPLAY)
            eglInitialize(d, IntArray(1), 0, IntArray(1), 0)
            val cfg = arrayOfNulls<EGLConfig>(1)
            eglChooseConfig(d, intArrayOf(EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_NONE), 0, cfg, 0, 1, IntArray(1), 0)
            val ctx = eglCreateContext(d, cfg[0], EGL_NO_CONTEXT, intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE), 0)
            val s = eglCreatePbufferSurface(d, cfg[0], intArrayOf(EGL_WIDTH, 1, EGL_HEIGHT, 1, EGL_NONE), 0)
            // glGetString only answers while a context is current, so the new context is bound to
            // the 1x1 surface first.
            eglMakeCurrent(d, s, s, ctx)
            val renderer = GLES20.glGetString(GLES20.GL_RENDERER).orEmpty()
            // Unbinds before destroying, leaving the thread with no current context, as it was on
            // entry.
            eglMakeCurrent(d, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT)
            eglDestroySurface(d, s)
            eglDestroyContext(d, ctx)
            renderer
        }
    } catch (t: Throwable) {
        ""
    }
}
