/*
 * Wraps the app's default SharedPreferences as a capture settings store keyed by the Key enum. One
 * static instance is built by newManager, read by getManager and dropped by releaseManager, so
 * newManager has to run before any getManager call. The constructor writes first-run defaults and
 * backfills two later keys. Each setter commits its single value synchronously. Typed helpers turn
 * white balance, flash mode and string maps into stored primitives and back.
 */
package com.privodex.lib.gl.capture.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;

import java.util.HashMap;
import java.util.Map;

public class JBGLCaptureStoreManager {

    /** Logging **/
    private static final String TAG = "JBGLCaptureStoreManager";

    // JBGLCaptureStoreManager 정적 참조 객체.
    private static JBGLCaptureStoreManager sharedInstance = null;

    // 최초 설정 시 저장되는 설정 버전 값.
    private static final float DEFAULT_VERSION = 1.1f;

    // GL Capture Setting Key 값.
    public enum Key {
        VERSION,
        GRID,
        TIMER,
        GEO_TAG,
        FRONT_REVERSE,
        SAVE_ORIGINAL,
        SAVE_AUTO,
        NOTIFICATION,
        SQUARE_MODE,
        FLASH_MODE,
        WHITE_BALANCE_MODE,
        SILENT_MODE,
        CAMERA_POSITION,
        SMOOTH_STRENGTH,
        BLUR,
        INTERVAL,
        FILTER,
        LAYOUT,
        LAYOUT_COLLECTION,
        LAYOUT_DEFAULT,
        ;

        @Override
        public String toString() {
            // Every stored key carries this prefix, so GRID is saved as "GL_CAPTURE_KEY_GRID".
            // Renaming a constant changes its stored key and leaves values saved under the old
            // name unread.
            return "GL_CAPTURE_KEY_" + super.toString();
        }

    }

    public static void newManager(Context context) {
        // Replaces any existing instance without calling release on it.
        sharedInstance = new JBGLCaptureStoreManager(context);
    }

    public static JBGLCaptureStoreManager getManager() {
        return sharedInstance;
    }

    public static void releaseManager() {
        // Needs a prior newManager; with no instance this call throws a NullPointerException.
        sharedInstance.release();
        sharedInstance = null;
    }

    public void release() {
    }

    // Preference Manager 참조 변수.
    private SharedPreferences pref;

    public boolean useOrientation = true;

    public JBGLCaptureStoreManager(Context context) {

        // shared pref 선언
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        Log.i(TAG, JBGLCaptureStoreManager.Key.VERSION.toString());

        // getFloat returns 0 for a missing key, so 0 here marks a store that has never been
        // seeded.
        float version = getFloat(JBGLCaptureStoreManager.Key.VERSION);
        SharedPreferences.Editor editor = pref.edit();
        // Defaults are written only on this first run, so later runs keep values the user has set.
        if (version == 0f) {
            editor.putFloat(JBGLCaptureStoreManager.Key.VERSION.toString(), DEFAULT_VERSION);
            editor.putBoolean(JBGLCaptureStoreManager.Key.GRID.toString(), false);
            editor.putBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE.toString(), true);
            editor.putBoolean(JBGLCaptureStoreManager.Key.GEO_TAG.toString(), true);
            editor.putBoolean(JBGLCaptureStoreManager.Key.BLUR.toString(), false);
            editor.putString(JBGLCaptureStoreManager.Key.FLASH_MODE.toString(), JBGLCameraApiFeature.FlashMode.OFF.toString());
            editor.putInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE.toString(), JBGLCameraApiFeature.WhiteBalanceMode.AUTO.asInt());
            editor.putInt(JBGLCaptureStoreManager.Key.CAMERA_POSITION.toString(), 0);
            editor.putBoolean(JBGLCaptureStoreManager.Key.NOTIFICATION.toString(), true);
            editor.putBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO.toString(), true);

        }

        // These keys are checked apart from the version test, so a store that already has a
        // version but lacks them still gets them.
        if (!pref.contains(JBGLCaptureStoreManager.Key.INTERVAL.toString())) {
            editor.putFloat(JBGLCaptureStoreManager.Key.INTERVAL.toString(), 0f);
        }

        if (!pref.contains(JBGLCaptureStoreManager.Key.SILENT_MODE.toString())) {
            editor.putBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE.toString(), false);
        }

        // commit writes synchronously, so the seeded values are saved before the constructor
        // returns.
        editor.commit();

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    // JBGLCaptureStoreManager Preference Manager - 기본 Get Methods

    public boolean contains(Key key) {
        return pref.contains(key.toString());
    }

    public boolean getBoolean(Key key) {
        // A missing key reads as false; likewise getInt and getFloat fall back to 0 and getString
        // to "".
        return pref.getBoolean(key.toString(), false);
    }

    public void setBoolean(boolean value, Key key) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key.toString(), value);
        editor.commit();
    }

    public int getInt(Key key) {
        return pref.getInt(key.toString(), 0);
    }

    public void setInt(int value, Key key) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key.toString(), value);
        editor.commit();
    }

    public float getFloat(Key key) {
        return pref.getFloat(key.toString(), 0f);
    }

    public void setFloat(float value, Key key) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key.toString(), value);
        editor.commit();
    }

    public String getString(Key key) {
        return pref.getString(key.toString(), "");
    }

    public void setString(String value, Key key) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key.toString(), value);
        editor.commit();
    }

    /**
     * Takes a raw String key, while setMap stores under the prefixed Key name, so a map saved with
     * setMap(map, k) is read back with getMap(k.toString()).
     */
    public Map<String, String> getMap(String key) {
        return getStringMap(pref.getString(key, ""));
    }

    public void setMap(Map<String, String> map, Key key) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key.toString(), getMapString(map));
        editor.commit();
    }

    private String getMapString(Map<String, String> map) {
        // Builds "k1=v1&k2=v2" in the map's iteration order with no escaping, so a key or value
        // containing '&' or '=' does not split back the same way.
        StringBuffer stringBuffer = new StringBuffer("");
        int index = 0;
        for (String k : map.keySet()) {
            // Puts a separator before every entry but the first, so {a=1, b=2} becomes "a=1&b=2".
            if (index != 0) {
                stringBuffer.append("&");
            }
            stringBuffer.append(k).append("=").append(map.get(k));
            index++;
        }

        Log.e(TAG, "string buffer : " + stringBuffer);
        return stringBuffer.toString();
    }

    private Map<String, String> getStringMap(String string) {
        Map<String, String> map = new HashMap<String, String>();
        // Null or empty input gives an empty map; every pair must contain '=', and an empty value
        // is kept because split is given a negative limit.
        if (string != null && string.length() > 0) {
            String[] datas = string.split("&");
            for (String data : datas) {
                String[] keyValue = data.split("=", -1);
                // A key that appears twice keeps its last value. "a=1&b=" yields {a="1", b=""}.
                map.put(keyValue[0], keyValue[1]);
                Log.e(TAG, "data : " + data);
            }
        }

        Log.e(TAG, "getString map : " + string);

        return map;
    }

    // JBGLCaptureStoreManager Preference Manager - Others

    public JBGLCameraApiFeature.WhiteBalanceMode getWhiteBalanceMode() {
        // The stored int goes back through fromInt; the first-run default is AUTO.asInt().
        return JBGLCameraApiFeature.WhiteBalanceMode.fromInt(getInt(JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE));
    }

    public void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
        setInt(whiteBalanceMode.asInt(), JBGLCaptureStoreManager.Key.WHITE_BALANCE_MODE);
    }

    public JBGLCameraApiFeature.FlashMode getFlashMode() {
        // Enum.valueOf matches constant names, so the text stored via toString must equal a name;
        // the "" returned for a missing key makes valueOf throw IllegalArgumentException.
        return JBGLCameraApiFeature.FlashMode.valueOf(getString(JBGLCaptureStoreManager.Key.FLASH_MODE));
    }

    public void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {
        setString(flashMode.toString(), JBGLCaptureStoreManager.Key.FLASH_MODE);
    }

    public JBGLCaptureFeature.ShutterType getShutterType() {
        boolean isUseTimer = getBoolean(JBGLCaptureStoreManager.Key.TIMER);

        // A true TIMER flag gives TIMER and anything else gives CAPTURE, so no other ShutterType
        // comes from here.
        return isUseTimer ? JBGLCaptureFeature.ShutterType.TIMER : JBGLCaptureFeature.ShutterType.CAPTURE;
    }

    public Map getDefaultCameraOptions() {
        final Map<String, Object> options = new HashMap<>();

        // Values go in as a boxed Integer, enums and a Boolean under fixed string keys, and
        // callers must cast them to match. The getFlashMode call on the next line can throw, as
        // noted there.
        options.put("devicePosition", getInt(Key.CAMERA_POSITION));
        options.put("flashMode", getFlashMode());
        options.put("whiteBalanceMode", getWhiteBalanceMode());
        options.put("useBlur", getBoolean(Key.BLUR));

        return options;
    }

}
