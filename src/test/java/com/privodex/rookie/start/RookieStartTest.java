/*
 * Starts the app under Robolectric and checks two things its start-up leaves behind: catalogues in
 * static lists, and a scheduled alarm that leads to a notification. The first test waits on
 * StartUpThread before it reads the filter, texture, sticker and shape lists. The second finds the
 * alarm, fires it and drains the main looper so the notification is posted. It then sends the
 * notification's content intent the same way and checks the VIEW activity that was started.
 */
package com.privodex.rookie.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.ixlefen.xihdjp.crazyemoji.ad.application.App;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.deco.shape.ShapeObject;
import com.privodex.rookie.deco.sticker.StickerObject;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.StartUpThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RookieStartTest {

    @Test
    public void startParsesTheCatalogues() throws Exception {
        // Checks that Robolectric built the manifest's App as the application, since the rest of
        // the test depends on that class's start-up.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Blocks until StartUpThread finishes, so the static lists read below are complete rather
        // than empty or partly filled.
        StartUpThread.await();

        // Index 1 is checked in most lists as well as index 0, so an off-by-one in parsing or
        // ordering would fail here.
        assertEquals("Basic", ActionFilterController.themes.get(0).getFilterGroupName());
        assertEquals(2, ActionFilterController.themes.get(1).getFilterStartIndex());
        assertEquals("Paper", TextureController.storeTextureList.getItemInfo(1).getTextureName());
        assertEquals("dust", TextureController.storeTextureList.getItemInfo(1).subTexture.getTextureResourceName());
        assertEquals(2, TextureController.storeLightLeakList.getItemSize());
        assertEquals("sticker/smile.png", StickerObject.stickerCategoryList.get(1).getItemName(0));
        assertEquals("shape/square.svg", ShapeObject.shapeList.get(1).getFileName());
    }

    @Test
    public void scheduledNotificationPostsAndOpensItsLinkWhenTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Stays null if no alarm matches, and then alarm.send() throws a NullPointerException,
        // which fails the test.
        PendingIntent alarm = null;
        // Several alarms may be scheduled; the one kept is the last whose saved intent carries the
        // "extra" extra.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms())
            if (shadowOf(scheduled.operation).getSavedIntent().hasExtra("extra")) alarm = scheduled.operation;

        alarm.send();
        // Sending the PendingIntent only queues the delivery; idling the main looper runs it, so
        // the notification exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The posted notification is looked up by id 2 in the shadow NotificationManager.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("See what others made with Rookie Cam", shadowOf(notification).getContentText());

        // A tap is simulated by sending the content intent, then idling again so the started
        // activity is recorded.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity hands back and consumes the oldest unread started intent, so this
        // is the first activity the tap opened.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.instagram.com/rookiecam", opened.getDataString());
    }
}
