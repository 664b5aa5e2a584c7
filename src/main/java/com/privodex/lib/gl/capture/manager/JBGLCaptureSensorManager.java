/*
 * Turns accelerometer readings into a screen orientation in 90-degree steps and keeps the latest
 * device location, reporting both to optional callbacks on the main thread. The constructor
 * registers this object as the accelerometer listener on a new thread. onSensorChanged evaluates
 * orientation on every third event and calls OrientationCallback only when the result differs from
 * the value last delivered. initUpdatingLocation checks the GEO_TAG setting and the fine location
 * permission before startUpdatingLocation registers with the providers, and onLocationChanged
 * stores each fix and forwards it. release unregisters the sensor and location listeners.
 */
package com.privodex.lib.gl.capture.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;

public class JBGLCaptureSensorManager implements SensorEventListener, LocationListener {

    private static final String TAG = "SensorManager";

    /*
        Static methods
     */
    private static JBGLCaptureSensorManager sharedInstance = null;

    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureSensorManager(context);
    }

    public static JBGLCaptureSensorManager getManager() {
        return sharedInstance;
    }

    public static void releaseManager() {
        // Requires a prior newManager call.
        sharedInstance.release();
        sharedInstance = null;
    }

    /*
        Static properties
     */
    private static final float ACCELEROMETER_FILTERING_VALUE = 0.2f;
    /**
     * Orientation is evaluated on one event out of every three.
     */
    private static final int ACCELEROMETER_ORIENTATION_COUNT = 3;
    /**
     * Static, so this event counter is shared by every instance and is not reset when a new
     * manager is created.
     */
    private static int accelerometerOrientationEventCount = 0;
    private static final int RAD_TO_DEG = -57;

    /**
     * Minimum interval of 30,000 ms and minimum distance of 1000 m between location updates, as
     * passed to requestLocationUpdates.
     */
    private static final long LOCATION_MIN_TIME = 1000 * 30;
    private static final long LOCATION_MIN_DISTANCE = 1000;

    /*
        Common properties
     */
    private SensorManager sensorManager;
    private Sensor sensor;
    private LocationManager locationManager;
    /**
     * Latest computed orientation; callbackScreenOrientation holds the last value handed to
     * OrientationCallback and is used to suppress repeated callbacks.
     */
    private JBOrientation screenOrientation = JBOrientation.DEGREE_NONE;
    private JBOrientation callbackScreenOrientation = JBOrientation.DEGREE_NONE;
    /**
     * Latest fix, either from a last-known query or from a provider update; null until one
     * arrives, and again after removeLocation.
     */
    private Location location;
    private boolean locationGPSEnabled;
    private boolean locationNetworkEnabled;

    /*
        Sensor properties
     */
    private float sensorAxisX;
    private float sensorAxisY;
    private float sensorAxisZ;

    private float sensorFilteredAxisX;
    private float sensorFilteredAxisY;
    private float sensorFilteredAxisZ;

    /*
        Callback
     */
    private OrientationCallback orientationCallback;

    public interface OrientationCallback {
        public abstract void sensorOrientationChanged(JBOrientation orientation);
    }

    private LocationCallback locationCallback;

    public interface LocationCallback {
        public abstract void locationUpdated(Location location);
    }


    public JBGLCaptureSensorManager(Context context) {

        // Sensor Manager
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Sensor
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Location manager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Registration runs on a new thread through JBThread, so events may start only after the
        // constructor returns.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                sensorManager.registerListener(JBGLCaptureSensorManager.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }, JBThread.Type.NEW);

    }


    public void setOrientationCallback(OrientationCallback callback) {
        orientationCallback = callback;
    }

    public void setLocationCallback(LocationCallback callback) {
        locationCallback = callback;
    }


    public void release() {

        orientationCallback = null;

        // The location listener is removed here and locationCallback is kept.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);

    }


    public void initUpdatingLocation() {

        // If a GEO_TAG is on
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG)) {

            // If permission is granted
            if (JBFeature.isGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                startUpdatingLocation();
            }
            // If permission is not granted
            else {
                // When permission is missing, a message and a result handler are cached with
                // JBFeature. On the result, a grant starts updates and a denial turns GEO_TAG off
                // in the store.
                JBFeature.cacheRequestPermissionMessage(Manifest.permission.ACCESS_FINE_LOCATION, true);
                JBFeature.cacheRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                        new JBFeature.OnRequestPermissionResult() {
                            @Override
                            public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                                for (int i = 0; i < permissions.length; i++) {
                                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                            startUpdatingLocation();
                                        } else {
                                            JBGLCaptureStoreManager.getManager().setBoolean(false, JBGLCaptureStoreManager.Key.GEO_TAG);
                                        }
                                    }
                                }
                            }
                        });
            }

        }

    }


    public JBOrientation getScreenOrientation() {
        return screenOrientation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        double angle;

        int newScreenDegree = screenOrientation.asIntDefault(0);

        sensorAxisX = event.values[0];
        sensorAxisY = event.values[1];
        sensorAxisZ = event.values[2];

        // Exponential smoothing: each reading contributes 0.2 and the previous filtered value 0.8.
        // For example, filtered 0 and reading 9.8 give 1.96, then 3.53 after a second identical
        // reading.
        sensorFilteredAxisX = (sensorAxisX * ACCELEROMETER_FILTERING_VALUE) + (sensorFilteredAxisX * (1.0f - ACCELEROMETER_FILTERING_VALUE));
        sensorFilteredAxisY = (sensorAxisY * ACCELEROMETER_FILTERING_VALUE) + (sensorFilteredAxisY * (1.0f - ACCELEROMETER_FILTERING_VALUE));
        sensorFilteredAxisZ = (sensorAxisZ * ACCELEROMETER_FILTERING_VALUE) + (sensorFilteredAxisZ * (1.0f - ACCELEROMETER_FILTERING_VALUE));

        // The counter starts at 0 and is reset to 0, then incremented, after each evaluation, so
        // events 1, 4, 7 and so on are evaluated.
        if (accelerometerOrientationEventCount % ACCELEROMETER_ORIENTATION_COUNT == 0) {

            // Angle in radians of gravity in the screen plane, computed from the raw axes. Upright
            // (x 0, y 9.8) gives about 1.57, so 0; x 9.8, y 0 gives π, so 270; x -9.8 gives 0, so
            // 90.
            angle = Math.atan2(sensorAxisY, -sensorAxisX);

            // If z axis is not parallel with earth
            if (Math.abs(sensorAxisZ) < 8.82) {
                // The ranges share their boundaries and the first match wins; for example, exactly
                // -0.75 maps to 180.
                if (angle >= -2.25 && angle <= -0.75)
                    newScreenDegree = 180;
                else if (angle >= -0.75 && angle <= 0.75)
                    newScreenDegree = 90;
                else if (angle >= 0.75 && angle <= 2.25)
                    newScreenDegree = 0;
                else if (angle <= -2.25 || angle >= 2.25)
                    newScreenDegree = 270;

            } else {
                // An |z| of 8.82 or more means gravity lies mostly along z, so the device is close
                // to flat and the orientation falls back to 0.
                newScreenDegree = 0;
            }

            // Offset by the display's default rotation from JBDevice before being converted into a
            // JBOrientation.
            newScreenDegree += JBDevice.getDisplayDefaultRotation();

            if (screenOrientation.asInt() != newScreenDegree) {
                screenOrientation = JBOrientation.fromInt(newScreenDegree);
            }

            // callbackScreenOrientation is updated before posting, so later events with the same
            // orientation do not post again.
            if (JBGLCaptureStoreManager.getManager().useOrientation &&
                    orientationCallback != null &&
                    screenOrientation!=callbackScreenOrientation) {

                callbackScreenOrientation = screenOrientation;

                JBThread.runSyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions thrown by the callback are caught and dropped.
                        try {
                            orientationCallback.sensorOrientationChanged(callbackScreenOrientation);
                        } catch (Exception e) {

                        }
                    }
                });
            }

            accelerometerOrientationEventCount = 0;

        }

        accelerometerOrientationEventCount++;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public Location getLocation() {
        return location;
    }

    public void startUpdatingLocation() {

        // Provider states are read on each call, so calling this again picks up a provider that
        // was turned on later.
        locationGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Log.i(TAG, "location GPS:" + locationGPSEnabled + " NETWORK:" + locationNetworkEnabled);

        try {
            // GPS is tried first; the network provider is registered only if no GPS last-known fix
            // was found. getLastKnownLocation may return null, which leaves location null.
            if (locationGPSEnabled) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this
                );

                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            if (locationNetworkEnabled) {
                if (location == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this
                    );
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }

            if (location != null) {
                Log.i(TAG, "location " + location.toString());
            } else {
                Log.i(TAG, "location FAILED");
            }

        } catch (SecurityException e) {
            // A SecurityException means location permission is missing; it is printed, and
            // location keeps whatever value was set before it.
            e.printStackTrace();
        }

    }

    public void removeLocation() {

        // The listeners stay registered, so the next onLocationChanged fills the field again.
        this.location = null;

    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;

        if (locationCallback!=null) {
            // The posted runnable reads the location field when it runs, so it may already hold a
            // newer fix.
            JBThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {
                    locationCallback.locationUpdated(JBGLCaptureSensorManager.this.location);
                }
            });
        }

        Log.i(TAG, location.toString());

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
