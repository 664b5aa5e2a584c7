package com.privodex.rookie.editor;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.xihdjp.crazyemoji.ad.dialog.SaveDialog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.carousel.JBCarouselLayout;
import com.privodex.lib.ui.carousel.JBCarouselView;
import com.privodex.rookie.MainActivity;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.RootController;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.service.ImageService;
import com.privodex.social.ui.JBSocialShareView;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor from MainActivity: a grey photo is brightened with Exposure, compare and
 * history show the earlier picture, and save writes a JPEG with EXIF that the share sheet sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    @Test
    public void exposureCompareSaveShareAndHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap grey = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setData(Uri.fromFile(photo))).setup().get();
        waitFor(() -> ImageService.isPictureLoadComplete);
        final RootController root = (RootController) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        settle();
        assertEquals(100, red(root.mainPreviewImage), 4);

        // Adjust > Exposure; the brightness slider (-1..1) dragged three quarters along is +0.5.
        root.onChangeMenuTo(RookieType.ActionType.ACTION_ADJUST_BASIC);
        settle();
        root.onChangeActionTo(RookieType.ActionType.ACTION_ADJUST_EXPOSURE);
        settle();
        JBSeekBar brightness = find(root, JBSeekBar.class).get(0);
        float x = brightness.getPaddingLeft() + 0.75f * (brightness.getWidth() - brightness.getPaddingLeft() - brightness.getPaddingRight());
        touch(brightness, MotionEvent.ACTION_DOWN, x, brightness.getHeight() / 2f);
        touch(brightness, MotionEvent.ACTION_UP, x, brightness.getHeight() / 2f);
        waitFor(() -> red(root.mainPreviewImage) > 120);
        click(root, app.getString(R.string.apply));
        final String editedPath = ActionService.sharedInstance().getActionAt(1).getOriginalPath();
        waitFor(() -> BitmapFactory.decodeFile(editedPath) != null);
        settle();
        int edited = Color.red(BitmapFactory.decodeFile(editedPath).getPixel(40, 30));
        assertTrue("brightened: " + edited, edited > 120 && edited < 200);

        // Holding compare shows the picture before the edit.
        float spacing = app.getResources().getDimension(R.dimen.top_icon_spacing);
        float icon = app.getResources().getDimension(R.dimen.top_icon_width);
        float compareX = root.getWidth() - spacing - icon / 2, iconY = spacing + icon / 2;
        touch(root, MotionEvent.ACTION_DOWN, compareX, iconY);
        settle();
        assertEquals(100, red(root.mainPreviewImage), 4);
        touch(root, MotionEvent.ACTION_UP, compareX, iconY);
        settle();
        assertTrue(red(root.mainPreviewImage) > 120);

        // Save: a JPEG with EXIF in the album, then the shell's SaveDialog and the share sheet.
        root.onChangeMenuTo(RookieType.ActionType.ACTION_SAVE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveDialog);
        File[] saved = new File(JBFeature.getStorePath()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(Color.red(BitmapFactory.decodeFile(saved[0].getPath()).getPixel(40, 30)) > 120);
        assertNotNull(((JpegImageMetadata) Sanselan.getMetadata(saved[0])).getExif());
        ShadowDialog.getLatestDialog().dismiss();
        settle();

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);
        JBSocialShareView shareView = find(root, JBSocialShareView.class).get(0);
        View twitterButton = shareView.findViewWithTag("twitter");
        float tx = twitterButton.getLeft() + twitterButton.getWidth() / 2f, ty = twitterButton.getTop() + twitterButton.getHeight() / 2f;
        touch(shareView, MotionEvent.ACTION_DOWN, tx, ty);
        touch(shareView, MotionEvent.ACTION_UP, tx, ty);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(saved[0]), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back closes the premium offer shown after the first share, then the share sheet; the history card of the first step brings the picture back.
        activity.onBackPressed();
        settle();
        activity.onBackPressed();
        settle();
        root.onChangeMenuTo(RookieType.ActionType.ACTION_TASK_HISTORY);
        waitFor(() -> find(root, JBCarouselView.class).size() == 2);
        JBCarouselLayout carousel = find(root, JBCarouselLayout.class).get(0);
        root.timeMachineView(carousel, find(carousel, JBCarouselView.class).get(0), 0);
        settle();
        assertEquals(100, red(root.mainPreviewImage), 4);
    }

    private static int red(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    private static void click(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (text.contentEquals(view.getText()) && view.isShown()) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void settle() {
        pump(2000);
    }

    /** Runs the main looper for a while in 10 ms frames (animations repost themselves at once). */
    private static void pump(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 10) {
            for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            pump(50);
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
