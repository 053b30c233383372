/*
 * Reports the GPU's maximum texture dimension, falling back to 4096 when EGL offers no matching
 * config. It makes a temporary pbuffer surface and a GLES 1 context current on the calling thread,
 * reads the limit, then unbinds and destroys both. As a function object, it can be passed straight
 * to lazy.
 */
package app.ext

import android.opengl.EGL14
import android.opengl.GLES10
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

/**
 * Queries GL_MAX_TEXTURE_SIZE through a throwaway pbuffer-backed EGL context.
 */
object MaxTextureSizeQuery : () -> Int {

    override fun invoke(): Int {
        var maxTextureSize = 4096

        //Get EGL Instance
        val egl = EGLContext.getEGL() as EGL10

        //Get to the default display.
        val eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)

        //We can now initialize EGL for that display
        val version = IntArray(2)
        // version receives the EGL major and minor numbers, which are not read afterwards.
        egl.eglInitialize(eglDisplay, version)
        // Requests an RGB, main-level config that can back a pbuffer, because the query has no
        // window surface.
        val configAttr = intArrayOf(
            EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
            EGL10.EGL_LEVEL, 0,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
            EGL10.EGL_NONE,
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val configsNum = IntArray(1)
        egl.eglChooseConfig(eglDisplay, configAttr, configs, 1, configsNum)
        // configsNum holds the number of matching configs. Zero means configs[0] stays null and
        // the default is kept.
        if (configsNum[0] != 0) {
            val eglConfig = configs[0]
            val surfAttr = intArrayOf(
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE,
            )
            // A small offscreen surface is enough, because a GL query only needs some context to
            // be current.
            val eglSurf = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfAttr)
            val contextAttrs = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE,
            )
            val context =
                egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs)
            egl.eglMakeCurrent(eglDisplay, eglSurf, eglSurf, context)
            val maxSize = IntArray(1)
            // GL Api method
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0)
            maxTextureSize = maxSize[0]
            // Unbinding first lets the surface and context be destroyed right away rather than
            // deferred while they are still current.
            egl.eglMakeCurrent(
                eglDisplay,
                EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT,
            )
            egl.eglDestroySurface(eglDisplay, eglSurf)
            egl.eglDestroyContext(eglDisplay, context)
            egl.eglTerminate(eglDisplay)
            timber.log.Timber.d("GL_MAX_TEXTURE_SIZE: $maxTextureSize")
        } else {
            // No EGL config available on this device.
            timber.log.Timber.w("No GL configurations available. Assuming safe limit of $maxTextureSize max texture size.")
        }

        return maxTextureSize
    }

}
