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
import android.widget.AdapterView;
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

/** Drives the editor the way a user does, for the editor's tests. */
public final class EditorDriver {

    /** Gives the photo to MainActivity as a JPEG file Uri and waits until it is loaded. */
    public static RootController open(Bitmap photo) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Earlier tests' ActionService instances empty the (shared) history folder when finalized: let them now.
        System.gc();
        System.runFinalization();
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setData(Uri.fromFile(file))).setup().get();
        waitFor(() -> ImageService.isPictureLoadComplete);
        settle();
        return (RootController) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Drags the tool's seek bar at index to the fraction of its length. */
    public static void slide(View root, int index, float fraction) {
        JBSeekBar bar = find(root, JBSeekBar.class).get(index);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    /** Taps the view: a list's row through its list, any other view by a touch at its centre. */
    public static void tap(View view) {
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.indexOfChild(view), 0);
            settle();
            return;
        }
        settle(); // the screen is drawn before the user touches it
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        dispatch(view.getRootView(), MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY());
        pump(50);
        touch(view.getRootView(), MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY());
    }

    public static View tagged(View root, Object tag) {
        for (View view : find(root, View.class)) if (tag.equals(view.getTag()) && view.isShown()) return view;
        return null;
    }

    public static void touch(View view, int action, float x, float y) {
        dispatch(view, action, x, y);
        settle();
    }

    private static void dispatch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void click(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (text.contentEquals(view.getText()) && view.isShown()) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static void settle() {
        pump(2000);
    }

    /** Runs the main looper for a while in 10 ms frames (animations repost themselves at once). */
    public static void pump(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 10) {
            for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor("timed out", condition);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            pump(50);
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError(what);
    }

    public static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
