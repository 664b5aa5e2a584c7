/*
 * Base activity that passes framework callbacks on to listeners: one activity-result listener,
 * permission listeners keyed by request code, and a touch gate from JBCInteraction. onStart also
 * flushes events queued with JBCLog.reserveLogEvent.
 */
package com.privodex.lib.control.app;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;

/**
 * The base activity: hands activity and permission results to the listeners put on it, and
 * ignores every touch while JBCInteraction is begun.
 */
public class JBCActivity extends FragmentActivity {

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface OnRequestPermissionResultListener {
        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Only one listener at a time: setting a new one replaces the old, and null turns forwarding
     * off.
     */
    private OnActivityResultListener onActivityResultListener;
    /**
     * Keyed by request code; putting the same code again replaces its listener.
     */
    private final SparseArray<OnRequestPermissionResultListener> permissionResultListeners = new SparseArray<>();

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        onActivityResultListener = listener;
    }

    /** The listener answers permission results with this request code until it is removed. */
    public void putOnRequestPermissionResult(int requestCode, OnRequestPermissionResultListener listener) {
        permissionResultListeners.put(requestCode, listener);
    }

    public void removeOnRequestPermissionResult(int requestCode) {
        permissionResultListeners.remove(requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so reserved events are
        // written as the next screen starts.
        JBCLog.logReservedEvents();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the touch before any view sees it, so the whole window ignores
        // input while the flag is on.
        if (JBCInteraction.isIgnoringAllEvents()) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the fragments still get their results before the listener does.
        super.onActivityResult(requestCode, resultCode, data);
        if (onActivityResultListener != null) onActivityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A code with no listener is ignored, and a listener is not removed after it is used.
        OnRequestPermissionResultListener listener = permissionResultListeners.get(requestCode);
        if (listener != null) listener.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
