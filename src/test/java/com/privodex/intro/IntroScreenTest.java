/*
 * Delivers every scheduled start-up alarm straight to the broadcast receiver and taps the two
 * posted notifications the same way, checking what each one starts. The second of them opens the
 * intro. With playback faked, the intro's pager is driven by synthetic touch events through its
 * pages. A half drag checks that the text fades, and quick flicks back and forth check that the
 * start screen appears once. The start word must be painted solid, and a tap on the circle view
 * opens the camera and finishes the intro.
 */
package com.privodex.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.rookie.EditorDriver;
import com.privodex.rookie.RookieBroadcastReceiver;
import com.privodex.rookie.StartUpThread;
import com.privodex.rookie.camera.CaptureActivity;
import com.privodex.rookie.intro.IntroActivity;
import com.privodex.rookie.intro.manager.IntroViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Each posted notification's tap opens its own target, one of them the intro; its pages swipe and its start button opens the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class IntroScreenTest {

    /**
     * Depth-first search for TextViews whose text equals the given one; the list is returned so a
     * call can be used inline.
     */
    private static List<TextView> shown(View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add((TextView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), text, found);
        return found;
    }

    /** The tap sends the notification's PendingIntent: its broadcast reaches the receiver. */
    private static void tap(Application app, Notification notification) {
        // getSavedIntent gives the intent the PendingIntent wraps, and it is handed to the
        // receiver directly in place of the system's broadcast.
        new RookieBroadcastReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** A finger put down on the pager at one fraction of its width and drawn to another in ten frames; gives where it is. */
    private static PointF drag(View screen, ViewPager pager, float from, float to, long frameMillis) {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // Window coordinates: the pager's left edge plus the start fraction of its width, a
        // quarter of the way down its height.
        PointF finger = new PointF(at[0] + from * pager.getWidth(), at[1] + pager.getHeight() / 4f);
        // One tenth of the whole move per frame; on a pager 1000 pixels wide, 0.8 to 0.1 gives -70
        // pixels a frame.
        float step = (to - from) * pager.getWidth() / 10;
        EditorDriver.dispatch(screen, MotionEvent.ACTION_DOWN, finger.x, finger.y);
        for (int i = 0; i < 10; i++) {
            // Time goes forward by frameMillis before each move; flick passes 0, so all ten moves
            // arrive with no time between them.
            EditorDriver.pump(frameMillis);
            finger.x += step;
            EditorDriver.dispatch(screen, MotionEvent.ACTION_MOVE, finger.x, finger.y);
        }
        // The finger is left down, so the caller can inspect the pager mid-drag before lifting it.
        return finger;
    }

    private static void lift(View screen, PointF finger) {
        EditorDriver.dispatch(screen, MotionEvent.ACTION_UP, finger.x, finger.y);
    }

    /** A swipe; the pager glides to its page as the screen is drawn, frame by frame. */
    private static void swipe(View screen, ViewPager pager, float from, float to) throws Exception {
        lift(screen, drag(screen, pager, from, to, 20));
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        EditorDriver.waitFor(() -> {
            screen.draw(frame);
            // Settled once the scroll offset equals the current page times one page width plus the
            // page margin.
            return pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        });
    }

    /** A quick flick: the finger drawn across in no time and lifted at once. */
    private static void flick(View screen, ViewPager pager, float from, float to) {
        lift(screen, drag(screen, pager, from, to, 0));
    }

    @Test
    public void eachNotificationOpensItsOwnTarget_introPagesSwipe_startOpensCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // RookieApplication.onCreate registers JBDevice (the display size the intro is laid out by) on a thread.
        StartUpThread.await();
        // Robolectric's MediaPlayer decodes nothing: it is told the placeholder video's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        // Both of the start-up's notifications come due and are posted.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            new RookieBroadcastReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification ids 1 and 2 pick out the two the receiver posted.
        Notification comeback = shadowOf(notifications).getNotification(1), follow = shadowOf(notifications).getNotification(2);
        // The later one's tap opens its link, the earlier one's the intro.
        tap(app, follow);
        assertEquals("https://www.instagram.com/rookiecam", shadowOf(app).getNextStartedActivity().getDataString());
        tap(app, comeback);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());

        // The activity is built from the intent the notification started, so it opens as it would
        // from that tap.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, opened).setup().get();
        IntroViewManager manager = IntroViewManager.getManager();
        assertTrue(manager.getMediaPlayer().isPlaying());
        View screen = intro.getWindow().getDecorView();

        ViewPager pager = manager.getViewPager();
        // Each swipe goes right to left, from 0.8 to 0.1 of the width, moving one page on: three
        // of them go from page 0 to page 3.
        for (int page = 0; page < 3; page++) swipe(screen, pager, 0.8f, 0.1f);
        TextView editingTitle = shown(screen, "Editing", new ArrayList<>()).get(0);
        // Half a swipe towards the last page fades the editing page's text as far as the page has moved.
        PointF finger = drag(screen, pager, 0.8f, 0.2f, 20);
        // The fraction of a page dragged past page 3's start; a scroll of 3.5 widths gives 0.5.
        // The page margin is not taken into account.
        float moved = (pager.getScrollX() - 3f * pager.getWidth()) / pager.getWidth();
        assertTrue(moved + " of a page", moved > 0.3f && moved < 0.7f);
        // The title's alpha must follow 1 - moved to within 0.02: moved 0.5 gives alpha 0.5.
        assertEquals(1 - moved, editingTitle.getAlpha(), 0.02f);
        // Lifted there, the finger has flicked on to the last page; flicked back and on to it again
        // before that page has come up, it still shows one start screen.
        lift(screen, finger);
        flick(screen, pager, 0.1f, 0.9f);
        flick(screen, pager, 0.9f, 0.1f);
        EditorDriver.settle();
        // Page index 4, the fifth page, is the last.
        assertEquals(4, pager.getCurrentItem());
        List<TextView> start = shown(screen, "Start", new ArrayList<>());
        // Exactly one view must read "Start"; a second copy of the start screen would fail this.
        assertEquals(1, start.size());
        // The word is painted solid, not as hairline outlines.
        View word = start.get(0);
        Bitmap drawn = Bitmap.createBitmap(word.getWidth(), word.getHeight(), Bitmap.Config.ARGB_8888);
        word.draw(new Canvas(drawn));
        int painted = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++) if (Color.alpha(drawn.getPixel(x, y)) > 128) painted++;
        // More than a fifth of the word's pixels must be over half opaque: a 200 x 100 view needs
        // more than 4000.
        assertTrue(painted * 5 > drawn.getWidth() * drawn.getHeight());

        EditorDriver.tap(manager.getCircleView());
        Intent camera = shadowOf(intro).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
        // The intro must finish as it opens the camera.
        assertTrue(intro.isFinishing());
    }
}
