/*
 * Holds process-wide camera settings in one static HashMap keyed by string. Untyped objects go
 * through setObject and getObject; typed getters cast the stored value and return "", 0 or 0.0f
 * when the key is absent.
 */
package com.privodex.lib.gl.camera;

import java.util.HashMap;

public class JBGLCameraSetting
{
    private static HashMap<String, Object> map = new HashMap<>();

    public static void setObject(String key, Object object)
    {
        map.put(key, object);
    }

    public static Object getObject(String key)
    {
        return map.get(key);
    }

    public static void setString(String key, String str)
    {
        map.put(key, str);
    }

    public static String getString(String key)
    {
        Object object = map.get(key);
        // The cast requires that any value stored under the key is a String, for example one
        // stored with setString.
        return object != null ? (String) object : "";
    }

    public static void setInt(String key, int value)
    {
        map.put(key, value);
    }

    public static int getInt(String key)
    {
        Object object = map.get(key);
        // The stored value must be an Integer, as setInt stores; 0 is indistinguishable from a
        // missing key.
        return object != null ? (Integer) object : 0;
    }

    public static void setFloat(String key, float value)
    {
        map.put(key, value);
    }

    public static float getFloat(String key)
    {
        Object object = map.get(key);
        return object != null ? (Float) object : 0.0f;
    }
}
