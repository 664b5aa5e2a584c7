/*
 * Small static helpers: resource lookups, the display size, a random pick that avoids repeating
 * the current index, a touch blocker and a heap log line.
 */
package com.privodex.rookie.util.old;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Random;

public class Utils {
    private static final Random random = new Random();

    /** Swallows every touch, so nothing under the view gets it. */
    public static final View.OnTouchListener noneListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, null);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, null);
    }

    /** The full size of the default display in pixels. */
    public static Size<Integer> getDisplaySize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return new Size<>(point.x, point.y);
    }

    /** A random number in [0, max) other than current (when there is another). */
    public static int RandomInt(int current, int max) {
        if (max <= 1) return 0;
        // Draws from one fewer value and skips over current. E.g. with current 2 and max 5 it
        // draws 0 to 3, maps 2 to 3 and 3 to 4, so the result is 0, 1, 3 or 4.
        int value = random.nextInt(max - 1);
        return value >= current ? value + 1 : value;
    }

    public static void logHeap() {
        Runtime runtime = Runtime.getRuntime();
        // 1048576 bytes make one MB; used memory is total minus free, shown against the heap limit
        // maxMemory.
        Log.d("Utils", "heap used " + (runtime.totalMemory() - runtime.freeMemory()) / 1048576L + " MB of " + runtime.maxMemory() / 1048576L + " MB");
    }
}
