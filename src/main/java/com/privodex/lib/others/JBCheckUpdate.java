/*
 * Checks whether the Google Play store page lists a newer app version and shows an update dialog.
 * register records the package name, installed version and a listener, and registerDialogString
 * supplies the dialog texts; both are expected before a check. checkUpdateAndShowUpdateAlertDialog
 * fetches the store page on a new thread and sets a flag when the listed version is higher.
 * showUpdateAlertDialog either shows the dialog at once, if that flag is set, or leaves the
 * background check to show it when it finishes; the dialog's two buttons report back through the
 * listener.
 */
package com.privodex.lib.others;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.privodex.lib.control.JBCLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class JBCheckUpdate {

    private static final String TAG = "JBCheckUpdate";

    private static String versionString;
    private static String updateTitleString;
    private static String updateMessageString;
    private static String okButtonTitleString;
    private static String laterButtonTitleString;
    /**
     * Set by the background check when the store lists a higher version; cleared once the dialog
     * is posted.
     */
    private static boolean updateAlertWillShow;
    /**
     * Set when showUpdateAlertDialog runs before a higher version was found, so the check shows
     * the dialog itself when it completes.
     */
    private static boolean updateAlertShowImmediately;
    private static String packageNameString;

    /**
     * Held weakly, so a listener no longer referenced elsewhere can be collected, and its
     * callbacks are then skipped.
     */
    private static WeakReference<OnCheckUpdateListener> onCheckUpdateListener;

    public static void register(Application application, OnCheckUpdateListener listener) {

        packageNameString = application.getPackageName();
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            versionString = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback when the package is not found; the store version must then compare above
            // 99.9 to trigger the dialog.
            versionString = "99.9";
        }

        Log.e(TAG, "VERSION : " + versionString);

        onCheckUpdateListener = new WeakReference<OnCheckUpdateListener>(listener);
    }

    public static void registerDialogString(String updateTitle, String updateMessage, String okButtonTitle, String laterButtonTitle) {
        updateTitleString = updateTitle;
        updateMessageString = updateMessage;
        okButtonTitleString = okButtonTitle;
        laterButtonTitleString = laterButtonTitle;
    }

    /**
     * Compares two dotted versions part by part as numbers; missing parts count as 0.
     * Non-digit parts make parseInt throw.
     */
    private static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            int firstPart = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
            int secondPart = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;
            if (firstPart != secondPart) {
                return firstPart < secondPart ? -1 : 1;
            }
        }
        return 0;
    }

    private static String getGooglePlayVersionString(String htmlString) {
        String findVersionString = "softwareVersion";
        int startPosition = htmlString.indexOf(findVersionString);
        // Takes the text between the first '>' after the marker and the next '<'; e.g.
        // 'softwareVersion"> 1.2.3 </div>' yields "1.2.3" after trimming.
        startPosition = htmlString.indexOf(">", startPosition);
        int endPosition = htmlString.indexOf("<", startPosition);

        String marketString = htmlString.substring(startPosition + 1, endPosition);
        marketString = marketString.trim();

        return marketString;
    }

    public static final String getGooglePlayVersionInfoPath() {
        return "https://play.google.com/store/apps/details?id=" + packageNameString + "&hl=en";
    }

    public static final void checkUpdateAndShowUpdateAlertDialog() {

        // Both flags are reset so a result from an earlier check cannot show the dialog again.
        updateAlertWillShow = false;
        updateAlertShowImmediately = false;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                try {
                    // if network is not connected, it will fail
                    URL url = new URL(getGooglePlayVersionInfoPath());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String htmlString;
                    StringBuilder result = new StringBuilder();
                    while ((htmlString = reader.readLine()) != null) {
                        result.append(htmlString);
                    }
                    Log.i(TAG, result.toString());

                    String marketVersionString = getGooglePlayVersionString(result.toString());

                    // need to update
                    if (compareVersions(marketVersionString, versionString) > 0) {
                        // Reached when the store version compares higher, numerically per dotted
                        // part: a store "1.10" beats an installed "1.9". Any network or parse
                        // failure goes to the catch and leaves the flag false.
                        updateAlertWillShow = true;
                    }

                    // Shows from here only if the caller already asked while this check was still
                    // running.
                    if (updateAlertWillShow && updateAlertShowImmediately) {
                        showUpdateAlertDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        }, JBThread.Type.NEW);
    }

    /**
     * Call after starting a check: if a newer version was already found, the dialog is posted to
     * the main thread; otherwise the request is remembered for the check to carry out.
     */
    public static final void showUpdateAlertDialog() {
        if (updateAlertWillShow) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    JBFeature.showDialog(updateTitleString, updateMessageString, okButtonTitleString, laterButtonTitleString, new Runnable() {
                        @Override
                        public void run() {

                            JBCLog.logEvent("UpdateNoti", JBCLog.getParams("Choice", "OK"));

                            // OK logs the choice, notifies the listener, then opens the app's
                            // store page through a market URI.
                            if (onCheckUpdateListener.get() != null) {
                                onCheckUpdateListener.get().onCheckUpdateComplete();
                            }

                            // for update
                            Uri uri = Uri.parse("market://details?id=" + packageNameString);

                            Intent intent = new Intent("android.intent.action.VIEW", uri);

                            JBFeature.startActivity(intent);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                            JBCLog.logEvent("UpdateNoti", JBCLog.getParams("Choice", "Later"));

                            if (onCheckUpdateListener.get() != null) {
                                onCheckUpdateListener.get().onCheckUpdateCancel();
                            }
                        }
                    });

                }
            });

            // Cleared right after posting so a second call does not show the dialog twice.
            updateAlertWillShow = false;
        } else {
            updateAlertShowImmediately = true;
        }

    }

    public interface OnCheckUpdateListener {
        public void onCheckUpdateComplete();
        public void onCheckUpdateCancel();
    }
}
