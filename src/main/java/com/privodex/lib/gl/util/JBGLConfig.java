/*
 * Picks EGL settings for an OpenGL ES context. GLESVersion maps each supported version to its
 * context attribute list and a float version number. ConfigChooser builds a matching config
 * request, asks EGL for candidates and takes the first one with exactly 8-bit red, green and blue,
 * at least 8-bit alpha and at least a 16-bit depth buffer.
 */
package com.privodex.lib.gl.util;

import android.opengl.EGL14;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class JBGLConfig
{
    public enum GLESVersion
    {
        /**
         * No client-version attribute list is provided for 1.1, and null is returned in its place.
         */
        OpenGLES11
                {
                    @Override
                    public int[] getContextAttributes()
                    {
                        // Just for OpenGL ES 1.1
                        return null;
                    }

                    @Override
                    public float asVersionFloat()
                    {
                        return 1.1f;
                    }
                },
        OpenGLES20
                {
                    @Override
                    public int[] getContextAttributes()
                    {
                        // Key-value pairs requesting client version 2, closed by EGL_NONE as EGL
                        // attribute lists require.
                        return new int []
                                {
                                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                                        EGL14.EGL_NONE
                                };
                    }

                    @Override
                    public float asVersionFloat()
                    {
                        return 2.0f;
                    }
                },
        OpenGLES30
                {
                    @Override
                    public int[] getContextAttributes()
                    {
                        return new int []
                                {
                                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                                        EGL14.EGL_NONE
                                };
                    }

                    @Override
                    public float asVersionFloat()
                    {
                        return 3.0f;
                    }
                };

        public abstract int[] getContextAttributes();
        public abstract float asVersionFloat();
    }

    public static class ConfigChooser
    {
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay eglDisplay, GLESVersion glesVer)
        {
            // At most 32 candidates are examined; configCount receives how many eglChooseConfig
            // actually wrote.
            EGLConfig [] configs = new EGLConfig[32];
            int [] configCount = new int[1];

            if (!egl.eglChooseConfig(eglDisplay, getConfigSpec(glesVer), configs, configs.length, configCount))
            {
                // A failed EGL call throws instead of returning a config.
                throw new RuntimeException("eglChooseConfig");
            }

            final int CONFIG_COUNT = configCount[0];

            for (int i = 0; i < CONFIG_COUNT; ++i)
            {
                EGLConfig config = configs[i];

                int config_r = getConfigAttrib(egl, eglDisplay, config, EGL10.EGL_RED_SIZE);
                int config_g = getConfigAttrib(egl, eglDisplay, config, EGL10.EGL_GREEN_SIZE);
                int config_b = getConfigAttrib(egl, eglDisplay, config, EGL10.EGL_BLUE_SIZE);
                int config_a = getConfigAttrib(egl, eglDisplay, config, EGL10.EGL_ALPHA_SIZE);
                int config_d = getConfigAttrib(egl, eglDisplay, config, EGL10.EGL_DEPTH_SIZE);
                int config_s = getConfigAttrib(egl, eglDisplay, config, EGL10.EGL_STENCIL_SIZE);

                // EGL treats the requested sizes as minimums, so deeper configs may come back, and
                // this check keeps only exactly 8 bits per color channel. A config with 8/8/8/8
                // color and depth 24 passes, while one with 10-bit color channels is skipped.
                boolean isCanUse = config_r == 8 && config_g == 8 && config_b == 8 && config_a >= 8 && config_d >= 16 && config_s >= 0;
                if (isCanUse)
                    return config;
            }

            // When no candidate passes the check, the first one EGL returned is used.
            return configs[0];
        }

        /**
         * Builds a flat key-value list ending in EGL_NONE. OpenGLES20 yields 13 ints (the
         * renderable-type pair, five size pairs and the terminator), and OpenGLES11 yields 11
         * because it has no renderable-type pair.
         */
        private int[] getConfigSpec(GLESVersion glesVer)
        {
            List<Integer> result = new ArrayList<>();

            if (glesVer != GLESVersion.OpenGLES11)
            {
                // The ES 2 renderable bit is requested for both OpenGLES20 and OpenGLES30.
                result.add(EGL10.EGL_RENDERABLE_TYPE);
                result.add(EGL14.EGL_OPENGL_ES2_BIT);
            }
            result.add(EGL10.EGL_RED_SIZE);     // R component of a color
            result.add(8);
            result.add(EGL10.EGL_GREEN_SIZE);   // G component of a color
            result.add(8);
            result.add(EGL10.EGL_BLUE_SIZE);    // B component of a color
            result.add(8);
            result.add(EGL10.EGL_ALPHA_SIZE);   // A component of frame buffer
            result.add(8);
            result.add(EGL10.EGL_DEPTH_SIZE);   // depth buffer
            result.add(16);
            result.add(EGL10.EGL_NONE);

            // Convert List<Integer> to array primitive type 'int[]'
            int [] result_array = new int[result.size()];
            for (int i = 0; i < result.size(); ++i)
                result_array[i] = result.get(i);
            return result_array;
        }

        /**
         * If the query leaves value untouched, the result is 0, which fails the 8-bit color checks
         * in chooseConfig, so that config is passed over.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig, int attr)
        {
            int [] value = new int[1];
            egl.eglGetConfigAttrib(eglDisplay, eglConfig, attr, value);
            return value[0];
        }
    }
}
