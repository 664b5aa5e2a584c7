/*
 * Runs the app's launcher activity under Robolectric as if started on a device, with a local news
 * server whose address is first placed in the default preferences. After letting the main looper
 * run for a while, it prints the visible text of the window and of any open dialog, and saves each
 * as a PNG under target/. Nothing is asserted; a missing launcher activity fails with an
 * exception.
 */
package com.ixlefen.xihdjp.crazyemoji;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServer;

/**
 * The README's start command, not a test: starts the manifest's launcher activity the way Android
 * would (Robolectric is the host), with the news server's stand-in on loopback, prints what it shows
 * and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The news channels ask the news server's stand-in, started here on loopback.
        NewsServer news = new NewsServer(0, new File("src/main/assets/news_feed.json"));
        // commit writes at once, so the activity can read this address when it is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("news_server", news.url()).commit();
        // The manifest's launcher entry for this package; null means none is declared.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        // Loads the named class and fails at once if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume with the launch intent.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int i = 0; i < 40; i++) { // lets the channels' answers and pictures arrive
            Thread.sleep(50);
            // Each round waits 50 ms of real time for background work, then runs 50 ms of the
            // looper's posted tasks; 40 rounds make about two seconds.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        news.stop();
        System.out.println("Started " + launcher.getName());
        show("screen", activity.getWindow().getDecorView(), new File("target/start-screen.png"));
        // Only the newest dialog is captured, and only while it is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("dialog", dialog.getWindow().getDecorView(), new File("target/start-dialog.png"));
        }
    }

    private static void show(String what, View root, File png) throws Exception {
        System.out.println("== " + what + " ==");
        printTexts(root, "");
        // At least 1 pixel in each direction, since a bitmap cannot have a zero side.
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // a first frame starts the pictures' fade-in, which takes 300 ms
        // A second of looper time finishes the fade, and the second draw then paints over the
        // first frame.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
