/*
 * Test helpers that drive the app's screens with touch events and the Robolectric main looper, not
 * by calling controller methods. Touches go in through dispatchTouchEvent in window or view
 * coordinates. pump then runs the looper while advancing the shadow clock in 10 ms frames, so
 * posted and animated work happens, and settle is two seconds of that. waitFor ties this simulated
 * time to real time, pumping between checks, for work done on background threads. find walks the
 * view tree and underlies tagged, click and the tests' own lookups.
 */
package com.privodex.rookie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.lib.ui.JBSeekBar;
import com.privodex.rookie.root.RootController;
import com.privodex.rookie.service.ImageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the editor (and the other screens' controls) the way a user does, for the tests. */
public final class EditorDriver {

    /** Gives the photo to MainActivity as a JPEG file Uri and waits until it is loaded. */
    public static RootController open(Bitmap photo) throws Exception {
        // Every call writes the same cache file name, so a photo written earlier is replaced.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return open(file);
    }

    /** Gives the photo file to MainActivity as a file Uri and waits until it is loaded. */
    public static RootController open(File file) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartUpThread.await(); // the tools' lists
        // Earlier tests' ActionService instances empty the (shared) history folder when finalized: let them now.
        System.gc();
        System.runFinalization();
        // The photo comes in as the data Uri of the launching intent; setup runs create, start and
        // resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setData(Uri.fromFile(file))).setup().get();
        // The picture loads off the main thread; waitFor pumps the looper and polls the static
        // flag for up to 30 s.
        waitFor(() -> ImageService.isPictureLoadComplete);
        settle();
        // The cast expects the content frame's first child to be the RootController.
        return (RootController) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Drags the tool's seek bar at index to the fraction of its length, touching it through the window. */
    public static void slide(View root, int index, float fraction) {
        JBSeekBar bar = find(root, JBSeekBar.class).get(index);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // x is the given fraction of the track between the paddings. For a bar at window x 0, 500
        // wide with 20 padding on each side, 0.75 gives 20 + 0.75*460 = 365.
        float x = at[0] + bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = at[1] + bar.getHeight() / 2f;
        // Down and then up at one point is a tap on the track, not a drag of the thumb; each touch
        // settles.
        touch(bar.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touch(bar.getRootView(), MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the view (a list's row too) by a short touch at its visible centre through the window. */
    public static void tap(View view) {
        settle(); // the screen is drawn before the user touches it
        // A control in a scrolling list is scrolled into sight first, as the user does.
        if (view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true)) settle();
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The centre of the visible part, in root-view coordinates, is used, so a view clipped by
        // its parent is touched where it shows.
        tapAt(view.getRootView(), rect.exactCenterX(), rect.exactCenterY());
    }

    /** A short touch at the point of the window. */
    public static void tapAt(View window, float x, float y) {
        dispatch(window, MotionEvent.ACTION_DOWN, x, y);
        // 50 ms of looper time between down and up keeps the touch far shorter than a long press,
        // while posted press work still runs.
        pump(50);
        touch(window, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Gives the first shown view in find's order whose tag equals the given one, or null; tag must
     * not be null, and hidden views are skipped.
     */
    public static View tagged(View root, Object tag) {
        for (View view : find(root, View.class)) if (tag.equals(view.getTag()) && view.isShown()) return view;
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        dispatch(view, action, x, y);
        settle();
    }

    /** Sends one touch event to the view without letting the looper run (a finger that goes on moving). */
    public static void dispatch(View view, int action, float x, float y) {
        // Down time and event time are both now, even for a move or an up; the event is recycled
        // once delivered.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void click(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            // contentEquals compares as a CharSequence, so styled text matches too; the match is
            // exact and case-sensitive, and only the first shown match is tapped.
            if (text.contentEquals(view.getText()) && view.isShown()) {
                tap(view);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static void settle() {
        // Two seconds of looper time, which is 200 frames of 10 ms.
        pump(2000);
    }

    /** Runs the main looper for a while in 10 ms frames (animations repost themselves at once). */
    public static void pump(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 10) {
            // At most 100 tasks per frame: an animation that reposts itself at once would
            // otherwise hold the loop and the clock would never move. millis rounds up to tens, so
            // pump(15) runs two frames and advances 20 ms.
            for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor("timed out", condition);
    }

    /** Runs the main looper until the condition holds, for up to 30 s of real time (worker threads run in real time). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each round pumps 50 ms of looper time, checks, then sleeps 10 ms of real time so worker
        // threads progress. The limit is 30 s of wall clock, and the first check comes after the
        // first pump.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            pump(50);
            if (condition.call()) return;
        }
        throw new AssertionError(what);
    }

    /**
     * Depth first, parent before children and children in index order, so an index into the result
     * is stable for a fixed layout; the view itself and hidden views are included.
     */
    public static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
