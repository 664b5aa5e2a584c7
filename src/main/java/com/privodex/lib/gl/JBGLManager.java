package com.privodex.lib.gl;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.SurfaceHolder;

import com.privodex.lib.gl.util.JBGLConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Owns the one EGL context and the one GL thread every GL job runs on, in submission order.
 * A sync job asked for from the GL thread itself runs inline, and bindContext / unbindContext
 * nest, so filters may call other filters from inside their own GL job.
 */
public class JBGLManager {

    private static final String TAG = "JBGLManager";

    private static JBGLManager sharedManager;

    private final ExecutorService executor;
    private volatile Thread glThread;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLConfig config;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    // The pbuffer is drawn on while there is no window; the window surface once the camera sets it.
    private EGLSurface cacheSurface, windowSurface;
    private boolean surfaceModeWindow;
    private int bindCount;

    public static void register(Context context, final JBGLConfig.GLESVersion version) {
        if (sharedManager == null) sharedManager = new JBGLManager(version);
    }

    public static JBGLManager getManager() {
        return sharedManager;
    }

    private JBGLManager(final JBGLConfig.GLESVersion version) {
        executor = Executors.newSingleThreadExecutor(r -> {
            glThread = new Thread(r, "JBGLThread");
            glThread.setDaemon(true);
            return glThread;
        });
        runAsyncOnGLThread(() -> {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] ver = new int[2];
            EGL14.eglInitialize(display, ver, 0, ver, 1);
            int[] spec = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglChooseConfig(display, spec, 0, configs, 0, 1, new int[1], 0);
            config = configs[0];
            eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, version.getContextAttributes(), 0);
            createCacheBuffer();
        });
    }

    private boolean isGLThread() {
        return Thread.currentThread() == glThread;
    }

    public void runAsyncOnGLThread(final Runnable runnable) {
        executor.execute(() -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                // The GL thread and its context outlive a failing job.
                Log.e(TAG, "GL job failed", e);
            }
        });
    }

    /** Blocks until the job has run; inline when already on the GL thread. */
    public void runSyncOnGLThread(Runnable runnable) {
        if (isGLThread()) {
            runnable.run();
            return;
        }
        Future<?> future = executor.submit(runnable);
        try {
            future.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Makes the context current on the first of nested binds, with the window surface in window mode. */
    public void bindContext() {
        if (bindCount++ == 0) {
            EGLSurface surface = surfaceModeWindow && windowSurface != null ? windowSurface : cacheSurface;
            EGL14.eglMakeCurrent(display, surface, surface, eglContext);
        }
    }

    public void unbindContext() {
        if (bindCount > 0 && --bindCount == 0) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    /** The offscreen surface the context draws on while no window is set. */
    public void createCacheBuffer() {
        if (cacheSurface == null) {
            cacheSurface = EGL14.eglCreatePbufferSurface(display, config, new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        }
    }

    public void createWindowSurface(final SurfaceHolder holder) {
        runSyncOnGLThread(() -> {
            destroySurface();
            windowSurface = EGL14.eglCreateWindowSurface(display, config, holder, new int[]{EGL14.EGL_NONE}, 0);
        });
    }

    public void setSurfaceModeWindow() {
        surfaceModeWindow = true;
    }

    public void destroyWindowSurface() {
        runSyncOnGLThread(() -> {
            destroySurface();
            surfaceModeWindow = false;
        });
    }

    private void destroySurface() {
        if (windowSurface != null) {
            if (bindCount > 0) EGL14.eglMakeCurrent(display, cacheSurface, cacheSurface, eglContext);
            EGL14.eglDestroySurface(display, windowSurface);
            windowSurface = null;
        }
    }

    /** Shows what was drawn on the window surface. */
    public void swapBuffers() {
        if (windowSurface != null) EGL14.eglSwapBuffers(display, windowSurface);
    }

}
