/*
 * Schedules local notifications read from an XML asset as alarms that send a broadcast to the
 * receiver class given at registration. register stores the Application and receiver class, which
 * every other method here reads, so it must be called first. It then creates the notification
 * channel on API 26 and later and schedules the default file when notifications are enabled. The
 * enable flag and the set of opened keys are kept in the "JBNotification" shared preferences.
 * schedule reads both, so a key recorded by receiveLocalNotification is cancelled instead of set
 * on the next pass.
 */
package com.privodex.lib.others;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.privodex.lib.others.util.JBAssetUtil;

import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Local notifications. The asset xml/notifications.xml lists them, each
 * {@code <notification key id message hours [extra] [action]/>}; each one is scheduled with the
 * AlarmManager to reach the registered receiver that many hours after the app was last started,
 * until it has been opened once.
 */
public class JBNotification {

    /**
     * Channel id on API 26 and later, also used as the action of every alarm intent built in
     * schedule.
     */
    public static final String CHANNEL_ID = "local_notification";
    private static final String DEFAULT_FILE = "xml/notifications.xml";

    private static Application application;
    private static Class<? extends BroadcastReceiver> receiverClass;

    /**
     * icon is not read by this method. The static application and receiverClass set here are read
     * by every other method, so this must run before any of them.
     */
    public static void register(Application application, int icon, String appName, Class<? extends BroadcastReceiver> receiverClass) {
        JBNotification.application = application;
        JBNotification.receiverClass = receiverClass;
        if (Build.VERSION.SDK_INT >= 26) {
            application.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Only the default file is scheduled here; any other file is scheduled only through
        // setNotificationEnable.
        if (isNotificationEnable())
            schedule(DEFAULT_FILE, true);
    }

    public static boolean isNotificationEnable() {
        // The preference defaults to true, so notifications count as enabled until
        // setNotificationEnable(false) is stored.
        return preferences().getBoolean("enable", true);
    }

    public static void setNotificationEnable(boolean enable, String filePath) {
        // The flag is stored and filePath is rescheduled at once: true sets the alarms of the
        // file's unopened entries, and false cancels every alarm the file lists.
        preferences().edit().putBoolean("enable", enable).apply();
        schedule(filePath, enable);
    }

    /** The opened notification is not scheduled again. */
    public static void receiveLocalNotification(Bundle bundle) {
        // The stored set is copied before adding, because the set returned by getStringSet must
        // not be modified in place. A key already present is not added twice, and a new key only
        // takes effect on the next schedule call.
        Set<String> received = new HashSet<String>(preferences().getStringSet("received", new HashSet<String>()));
        received.add(bundle.getString("key"));
        preferences().edit().putStringSet("received", received).apply();
    }

    public static void clearLocalNotification() {
        // Removes notifications already posted by this app; alarms still pending are left as they
        // are.
        NotificationManagerCompat.from(application).cancelAll();
    }

    /** The count on the launcher icon, for launchers that show one. */
    public static void registerBadgeCount(Context context, int count) {
        // launch is null when the package has no launcher activity, and the class-name extra is
        // then left out.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.getPackageName());
        if (launch != null && launch.getComponent() != null)
            badge.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(badge);
    }

    /** Schedules (or cancels) every notification the file lists. */
    private static void schedule(String filePath, boolean enable) {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // Only read here, so the returned set is not copied.
        Set<String> received = preferences().getStringSet("received", new HashSet<String>());
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(JBAssetUtil.open(filePath)).getElementsByTagName("notification");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                // The fire time is now plus hours in ms, and hours may be fractional: hours="1.5"
                // gives now + 5,400,000 ms. A missing or non-numeric hours throws, which ends the
                // whole loop, so later entries are left unscheduled.
                long date = System.currentTimeMillis() + (long) (Float.parseFloat(element.getAttribute("hours")) * 3600000L);
                // The action keeps this alarm's PendingIntent apart from the one that the posted
                // notification's tap sends to the same receiver under the same id.
                Intent intent = new Intent(application, receiverClass).setAction(CHANNEL_ID)
                        .putExtra("key", element.getAttribute("key"))
                        .putExtra("messageId", element.getAttribute("id"))
                        .putExtra("message", element.getAttribute("message"))
                        .putExtra("date", String.valueOf(date));
                if (element.hasAttribute("extra"))
                    intent.putExtra("extra", element.getAttribute("extra"));
                if (element.hasAttribute("action"))
                    intent.putExtra("action", element.getAttribute("action"));
                // The request code is the entry's id, so entries sharing an id share one
                // PendingIntent, and FLAG_UPDATE_CURRENT gives it the later entry's extras. cancel
                // matches the same action, receiver and request code, so it finds the alarm set on
                // an earlier pass.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(application, Integer.parseInt(element.getAttribute("id")),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // set replaces any earlier alarm for the same PendingIntent, so repeated calls
                // move the fire time instead of adding alarms.
                if (enable && !received.contains(element.getAttribute("key")))
                    alarmManager.set(AlarmManager.RTC_WAKEUP, date, pendingIntent);
                else
                    alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            // Any asset, parse or number failure is only logged; alarms handled before it stay as
            // they are.
            e.printStackTrace();
        }
    }

    private static SharedPreferences preferences() {
        return application.getSharedPreferences("JBNotification", Context.MODE_PRIVATE);
    }
}
