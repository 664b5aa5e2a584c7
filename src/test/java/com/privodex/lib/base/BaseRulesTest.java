/*
 * Checks three parts of the shared base on their own. The first is resource lookup by name,
 * including how a missing name is reported. The second is how JBThread places delayed, new-thread
 * and run-on-main work, with the main looper idled by hand so time and order are controlled. The
 * third is that JBCInteraction swallows touches while ignoring is on and passes them again once it
 * ends.
 */
package com.privodex.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules of the shared base: by-name resources, thread hand-off, touch blocking. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @After
    public void endIgnoring() {
        // Ignoring is switched off after every test, so a failed assertion that leaves it on
        // cannot block touches in later tests.
        JBCInteraction.endIgnoringAllEvents();
    }

    @Test
    public void resourcesByName_missingNameIsReportedByName() {
        // The string is looked up by its resource name, not its id.
        assertEquals("Crazy Emoji", JBResource.getString("app_name"));
        // A missing id lookup gives 0, while a missing string throws, as checked below.
        assertEquals(0, JBResource.getId("drawable", "no_such_picture"));
        try {
            JBResource.getString("no_such_text");
            fail();
        } catch (Resources.NotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no_such_text"));
        }
    }

    @Test
    public void delayedWorkRunsOnMainAfterItsDelay_newWorkRunsOffMain_syncWaitsForMain() throws Exception {
        final List<Thread> ran = new ArrayList<>();
        Runnable record = new Runnable() {
            @Override
            public void run() {
                // Synchronized because record runs on both the main thread and a new thread.
                synchronized (ran) { ran.add(Thread.currentThread()); }
            }
        };

        // The delay is in seconds: 0.5 is 500 ms, so after 400 ms nothing has run and 100 ms more
        // brings it due.
        JBThread.runAsync(record, 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ran.size());
        // Delayed work runs on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), ran.get(0));

        // A new thread that hands work to the main thread and goes on only when it has run there.
        final AtomicInteger seenOnReturn = new AtomicInteger();
        // On the new thread record adds entry 1, runSyncOnMain must add entry 2 on the main thread
        // before returning, and only then is the size read.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                record.run();
                JBThread.runSyncOnMain(record);
                synchronized (ran) { seenOnReturn.set(ran.size()); }
            }
        }, JBThread.Type.NEW);
        // The main looper only runs the handed-over work when the test thread idles it, so it is
        // idled repeatedly, up to 5000 tries a millisecond apart, until the new thread reports
        // back.
        for (int i = 0; i < 5000 && seenOnReturn.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        synchronized (ran) {
            // A count of 3 means the main-thread run was done before runSyncOnMain returned.
            assertEquals(3, seenOnReturn.get());
            assertNotSame(Looper.getMainLooper().getThread(), ran.get(1));
            assertSame(Looper.getMainLooper().getThread(), ran.get(2));
        }
    }

    @Test
    public void touchesAreIgnoredWhileInteractionIsBegun() {
        JBCActivity activity = Robolectric.buildActivity(JBCActivity.class).setup().get();
        final int[] touches = new int[1];
        View view = new View(activity);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touches[0]++;
                return true;
            }
        });
        activity.setContentView(view);
        // Idling lets the view be laid out, so its window location is valid for the touch point.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A down event 5 pixels inside the view's top-left corner, with down and event time 0 and
        // no meta state.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0);

        JBCInteraction.beginIgnoringAllEvents();
        // The event is reported as handled even though the listener never sees it.
        assertTrue(activity.dispatchTouchEvent(down));
        assertEquals(0, touches[0]);

        // The end-ignoring runnable is run directly rather than posted.
        JBCInteraction.getEndIgnoringAllEventsRunnable().run();
        activity.dispatchTouchEvent(down);
        assertEquals(1, touches[0]);
        assertFalse(JBCInteraction.isIgnoringAllEvents());
    }
}
