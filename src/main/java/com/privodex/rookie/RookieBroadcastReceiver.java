/*
 * Handles the app's local notification broadcasts in two passes over the same extras. The first
 * broadcast, with executeActivity absent or false, posts a system notification. Tapping it
 * re-sends the same bundle to this receiver with executeActivity set to true. That second pass
 * hands the bundle to JBNotification, clears the badge and logs the open. It then launches the
 * intro screen, another app or its store page, or the first usable link, as chosen by the extra
 * string. When notifications are disabled, the receiver only resets the badge to zero.
 */
package com.privodex.rookie;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.intro.IntroActivity;

public class RookieBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "RookieBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

        if (JBNotification.isNotificationEnable()) {
            // The badge is set to 1 on both passes, and the tap pass sets it back to 0 further
            // down.
            JBNotification.registerBadgeCount(context, 1);
            Bundle bundle = intent.getExtras();

            // Every value is read as a string, so messageId and date must hold decimal numbers,
            // because both are parsed below.
            String message = bundle.getString("message");
            String messageId = bundle.getString("messageId");
            String action = bundle.getString("action");
            String extra = bundle.getString("extra");
            String key = bundle.getString("key");

            // A false executeActivity marks the scheduling broadcast. The same bundle is then
            // reused for the tap broadcast once the flag is flipped to true.
            if (!bundle.getBoolean("executeActivity", false)) {
                // Parsed for setWhen, which takes milliseconds since the epoch.
                long date = Long.parseLong(bundle.getString("date"));

                // The tap targets this receiver again, not an activity, so a tap arrives through
                // the else branch below.
                Intent execute = new Intent(context, RookieBroadcastReceiver.class);
                bundle.putBoolean("executeActivity", true);
                execute.putExtras(bundle);

                // The builder uses JBNotification.CHANNEL_ID. On Android 8 and later, that channel
                // must exist for the notification to appear.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, JBNotification.CHANNEL_ID);
                builder.setContentTitle(JBFeature.getAppName())
                        .setContentText(message)
                        .setSmallIcon(JBResource.getId("mipmap", "icon_notification"))
                        .setAutoCancel(true)
                        .setWhen(date);
                // messageId serves as both the PendingIntent request code and the notification id.
                // A second broadcast with the same id replaces the earlier notification, and
                // FLAG_UPDATE_CURRENT puts the newer extras into the existing PendingIntent.
                PendingIntent contentIntent
                        = PendingIntent.getBroadcast(context, Integer.parseInt(messageId),
                        execute, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(contentIntent);
                NotificationManagerCompat.from(context)
                        .notify(Integer.parseInt(messageId), builder.build());
            }
            else {
                // The bundle is handed to JBNotification, local notifications are cleared and the
                // badge is zeroed, all before any activity is launched.
                JBNotification.receiveLocalNotification(bundle);
                JBNotification.clearLocalNotification();
                JBNotification.registerBadgeCount(context, 0);
                Log.i(TAG, "JBNotification RookieBroadcastReceiver onReceive");
                Log.i(TAG, "message : " + message);
                Log.i(TAG, "action : " + action);
                Log.i(TAG, "extra : " + extra);
                Log.i(TAG, "key : " + key);

                JBCLog.reserveLogEvent("OpenWithLocalNotification", JBCLog.getParams("NotificationKey", key));

                if (extra == null) {
                    // With no extra, the app opens at IntroActivity. FLAG_ACTIVITY_NEW_TASK is
                    // required because a receiver's context is not an activity.
                    intent = new Intent(context, IntroActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // extra has the form KEY|:|VALUE, split on the literal "|:|" with the pipes
                    // escaped for the regex. For example, "OPEN_URL|:|a|,|b" gives key OPEN_URL
                    // and value "a|,|b".
                    String[] parsedExtra = extra.split("\\|:\\|");
                    String extraKey = parsedExtra[0];
                    String extraValue = parsedExtra[1];

                    if (extraKey.equals("OPEN_APP_ID")) {
                        // OPEN_APP_ID expects VALUE as name=package, and only the part after "="
                        // is used. For example, "id=com.example.app" opens com.example.app. Any
                        // other number of "=" pieces, such as "a=b=c", does nothing.
                        String[] values = extraValue.split("=");
                        if (values.length == 2) {
                            String extraValueKey = values[0];
                            String extraValueValue = values[1];
                            try {
                                // Check installed pack
                                if (JBFeature.getInstalledPackage(extraValueValue)) {
                                    // Go to if already installed
                                      Intent i = context.getPackageManager().getLaunchIntentForPackage(extraValueValue);
                                      // An installed package is started through its launch intent.
                                      // Any exception from the lookup or the launch is only
                                      // printed, so the tap then ends without opening anything.
                                      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                      context.startActivity(i);
                                } else {
                                    // Go to market page
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                  
                                    i.setData(Uri.parse("market://details?id="+extraValueValue));
                                    context.startActivity(i);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (extraKey.equals("OPEN_URL")) {
                        // OPEN_URL may hold several links separated by "|,|". They are tried in
                        // order and the loop stops at the first one that is started. A link that
                        // throws moves on to the next one.
                        String[] links = extraValue.split("\\|,\\|");

                        for (int i = 0; i < links.length; i++) {
                            String link = links[i];
                            try {
                                Intent intentToOpenURL = new Intent(Intent.ACTION_VIEW);
                                intentToOpenURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // If link is not instagram url
                                if (!link.contains("instagram://")) {
                                    intentToOpenURL.setData(Uri.parse(link));
                                    context.startActivity(intentToOpenURL);
                                    // Open the first usable link and stop
                                    break;
                                } else {
                                    // If installed instagram, open instagram scheme
                                    if (JBFeature.getInstalledPackage("com.instagram.android")) {
                                        // Instagram-scheme links are used only when that app is
                                        // installed; otherwise they are skipped. The intent is
                                        // pinned to that package, and user and tag links are
                                        // rewritten to the web forms in the replace calls, keeping
                                        // the trailing name. Other Instagram links are passed
                                        // through unchanged.
                                        intentToOpenURL.setPackage("com.instagram.android");
                                        if (link.contains("user?username=")) {
                                            link = link.replace("instagram://user?username=", "http://instagram.com/_u/");
                                        } else if (link.contains("tag?name=")) {
                                            link = link.replace("instagram://tag?name=", "https://instagram.com/explore/tags/");
                                        }
                                        intentToOpenURL.setData(Uri.parse(link));
                                        context.startActivity(intentToOpenURL);
                                        // Open the first usable link and stop
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
		} else {
			JBNotification.registerBadgeCount(context, 0);
		}
	}
}
