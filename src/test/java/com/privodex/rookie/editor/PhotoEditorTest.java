/*
 * Runs whole user sessions in MainActivity with EditorDriver touches and checks the results in the
 * files the app writes. The first test brightens a grey photo, holds compare, saves, shares
 * through a content Uri, steps back through history and opens the album. Each part there works on
 * the state the part before it left. The second test applies one tool after another through use,
 * which decodes the two newest history files and hands them to a Check. The photo's two flat
 * halves and the edge between them give every tool something to change.
 */
package com.privodex.rookie.editor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.xihdjp.crazyemoji.ad.dialog.SaveDialog;
import com.privodex.gallery.AlbumTest;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.gallery.JBGalleryActivity;
import com.privodex.lib.gallery.ui.JBGalleryPhotoListItemLayout;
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
import com.privodex.rookie.service.util.ActionInfo;
import com.privodex.rookie.ui.horizontallistview.HorizontalListView;
import com.privodex.social.ui.JBSocialShareView;
import com.privodex.rookie.EditorDriver;

import org.junit.After;
import org.junit.Before;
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
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.privodex.rookie.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor from MainActivity: a grey photo is brightened with Exposure, compare and
 * history show the earlier picture, and save writes a JPEG with the photo's EXIF that the share
 * sheet sends and the album lists; then the other tools from their menu items.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * Set by open or at the start of a test; activity is read from root's context.
     */
    private Application app;
    private MainActivity activity;
    private RootController root;

    /**
     * FileProvider keeps its roots in a static cache, while Robolectric gives each test its own
     * storage folder: the cache is emptied around this test, the one that shares a saved photo.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The support library's private field is reached by reflection; if it were renamed,
        // getDeclaredField would throw and fail the test before its body runs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void open(Bitmap photo) throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = EditorDriver.open(photo);
        activity = (MainActivity) root.getContext();
    }

    @Test
    public void exposureCompareSaveShareAndHistory() throws Exception {
        // A grey photo whose EXIF names the camera that took it.
        app = RuntimeEnvironment.getApplication();
        // An 80x60 picture of 100,100,100; every later level check reads red at its centre, (40,
        // 30).
        Bitmap grey = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        File photo = new File(app.getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface source = new ExifInterface(photo.getPath());
        // Make and model are written into the source JPEG's EXIF, and the saved picture must carry
        // both.
        source.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        source.setAttribute(ExifInterface.TAG_MODEL, "Model 7");
        source.saveAttributes();
        root = EditorDriver.open(photo);
        activity = (MainActivity) root.getContext();
        // The JPEG round trip and scaling may shift the grey, so the preview only has to be within
        // 4 of 100.
        waitFor(() -> Math.abs(red(root.mainPreviewImage) - 100) <= 4);

        // Adjust > Exposure; the brightness slider (-1..1) dragged three quarters along is +0.5.
        tap(tagged(root, RookieType.ActionType.ACTION_ADJUST_BASIC));
        tap(tagged(root, RookieType.ActionType.ACTION_ADJUST_EXPOSURE));
        // Seek bar 0 in find's order is the exposure slider; the preview must pass red 120 before
        // apply is tapped.
        slide(root, 0, 0.75f);
        waitFor(() -> red(root.mainPreviewImage) > 120);
        // Two entries mean the opened photo plus this edit; apply is clicked until that count is
        // reached.
        apply(() -> ActionService.sharedInstance().actionList.size() == 2);
        final String editedPath = ActionService.sharedInstance().getActionAt(1).getOriginalPath();
        waitFor(() -> BitmapFactory.decodeFile(editedPath) != null);
        settle();
        int edited = Color.red(BitmapFactory.decodeFile(editedPath).getPixel(40, 30));
        // A range, not an exact value: the brightened centre must lie above 120 and below 200.
        assertTrue("brightened: " + edited, edited > 120 && edited < 200);

        // Holding compare shows the picture before the edit.
        float spacing = app.getResources().getDimension(R.dimen.top_icon_spacing);
        float icon = app.getResources().getDimension(R.dimen.top_icon_width);
        int[] rootAt = new int[2];
        root.getLocationInWindow(rootAt);
        // The compare icon sits one spacing in from the top right and the history icon one spacing
        // in from the top left, each centred on an icon width; both use iconY.
        float compareX = rootAt[0] + root.getWidth() - spacing - icon / 2, iconY = rootAt[1] + spacing + icon / 2;
        // Only the down is sent and held through the wait; the picture must show grey until the
        // up.
        touch(root.getRootView(), MotionEvent.ACTION_DOWN, compareX, iconY);
        waitFor("compare shows the earlier picture", () -> Math.abs(red(root.mainPreviewImage) - 100) <= 4);
        touch(root.getRootView(), MotionEvent.ACTION_UP, compareX, iconY);
        waitFor("the edit shows again", () -> red(root.mainPreviewImage) > 120);

        // Save: a JPEG with the photo's EXIF and the time, then the shell's SaveDialog and the share sheet.
        // The album's media store stand-in (Robolectric's own takes no file path).
        Robolectric.setupContentProvider(AlbumTest.MediaProvider.class, MediaStore.AUTHORITY);
        tap(tagged(root, RookieType.ActionType.ACTION_SAVE));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveDialog);
        // One JPEG in the store folder, still brightened at its centre.
        File[] saved = new File(JBFeature.getStorePath()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(Color.red(BitmapFactory.decodeFile(saved[0].getPath()).getPixel(40, 30)) > 120);
        ExifInterface exif = new ExifInterface(saved[0].getPath());
        assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("Model 7", exif.getAttribute(ExifInterface.TAG_MODEL));
        // A date must be present, but its value is not compared.
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        ShadowDialog.getLatestDialog().dismiss();
        settle();

        // Twitter gets a content Uri it may read, which opens to the saved picture.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing a package under that name gives the share view a twitter target to send to.
        shadowOf(app.getPackageManager()).installPackage(twitter);
        JBSocialShareView shareView = find(root, JBSocialShareView.class).get(0);
        tap(shareView.findViewWithTag("twitter"));
        // Robolectric records the started activity rather than launching it, so its intent can be
        // read.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The Uri is opened through the app's content resolver and must decode to the brightened
        // picture.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertTrue(Color.red(BitmapFactory.decodeStream(in).getPixel(40, 30)) > 120);
        }

        // Back to the editor; history (top left) shows a card per step, the newest in front. The first
        // step's card, tapped where it shows above the newest and then in front, brings the picture back.
        activity.onBackPressed();
        settle();
        // Back closes the share page, not the activity.
        assertFalse(activity.isFinishing());
        // The history icon, at the top left on the same row as compare.
        tapAt(root.getRootView(), rootAt[0] + spacing + icon / 2, iconY);
        List<JBCarouselView> cards = new ArrayList<>();
        waitFor("the cards show their pictures", () -> {
            cards.clear();
            cards.addAll(find(root, JBCarouselView.class));
            // Exactly two cards, the photo and the edit, and both must have their pictures before
            // either is tapped.
            return cards.size() == 2 && cards.get(0).imageView.getDrawable() != null && cards.get(1).imageView.getDrawable() != null;
        });
        int[] carouselAt = new int[2];
        find(root, JBCarouselLayout.class).get(0).getLocationInWindow(carouselAt);
        Rect first = cards.get(0).getDisplayedDrawableBounds(), newest = cards.get(1).getDisplayedDrawableBounds();
        // The first card shows only above the newest, so the tap falls half way between their
        // tops, at the first card's centre x. Carousel coordinates are turned into window ones for
        // it. That brings the card to the front; the next tap picks it.
        tapAt(root.getRootView(), carouselAt[0] + first.centerX(), carouselAt[1] + (first.top + newest.top) / 2f);
        tap(cards.get(0));
        waitFor("the first step shows again", () -> Math.abs(red(root.mainPreviewImage) - 100) <= 4);

        // The album lists the saved photo.
        Activity album = Robolectric.buildActivity(JBGalleryActivity.class, new Intent(app, JBGalleryActivity.class)).setup().get();
        // A separate gallery activity, which reads the media provider registered before saving.
        List<ImageView> cells = new ArrayList<>();
        waitFor("the album lists the saved photo", () -> {
            cells.clear();
            for (JBGalleryPhotoListItemLayout cell : find(album.getWindow().getDecorView(), JBGalleryPhotoListItemLayout.class))
                if (cell.getVisibility() == View.VISIBLE) cells.add((ImageView) cell.getChildAt(0));
            // Only visible cells count; there must be one, and its thumbnail must show the
            // brightened centre.
            return cells.size() == 1 && red(cells.get(0)) > 120;
        });
    }

    /**
     * The other tools, each opened from its menu item on a loaded photo, set as the comment says and
     * applied: the next history step's full-size file (what save writes) changes accordingly.
     */
    @Test
    public void eachToolFromItsMenuChangesThePicture() throws Exception {
        // Dull blue left half, light warm right half; the edge lies on a JPEG block border.
        Bitmap photo = Bitmap.createBitmap(192, 96, Bitmap.Config.ARGB_8888);
        // The right half is 200,170,130, a mean level of 166; the left half is 60,80,120, a mean
        // of 86.
        photo.eraseColor(Color.rgb(200, 170, 130));
        Canvas canvas = new Canvas(photo);
        // The clip limits the dark fill to x 0 to 95, so the edge falls at x 96, a multiple of 8.
        canvas.clipRect(0, 0, 96, 96);
        canvas.drawColor(Color.rgb(60, 80, 120));
        open(photo);

        // A filter of the premium group (billing answers unpaid) is tried but apply offers the purchase.
        tap(tagged(root, RookieType.ActionType.ACTION_FX));
        tap(tagged(root, RookieType.ActionType.ACTION_FX_FILTER));
        pick(1);
        pick(0);
        // Apply is clicked until the shared purchase view shows, which the unpaid premium filter
        // brings up in place of applying.
        apply(() -> JBCAbstractInAppView.getSharedInAppView() != null && JBCAbstractInAppView.getSharedInAppView().isShown());
        // Still a single step: the premium filter was not applied.
        assertEquals(1, ActionService.sharedInstance().actionList.size());
        activity.onBackPressed(); // closes the offer
        settle();
        activity.onBackPressed(); // leaves the tool for the FX menu
        settle();

        // Each use opens a tool, sets it, applies it and waits until its Check holds between the
        // previous step's file and the new one. Warm must raise red and lower blue at LEFT, each
        // by more than 2.
        use(RookieType.ActionType.ACTION_FX_FILTER, () -> { pick(0); pick(0); }, // Basic > Warm
                (b, a) -> channel(a, LEFT, 16) > channel(b, LEFT, 16) + 2 && channel(a, LEFT, 0) < channel(b, LEFT, 0) - 2);
        // Fade at full must raise the dark half's mean level by more than 5.
        use(RookieType.ActionType.ACTION_ADJUST_FADE, () -> slide(root, 0, 1), (b, a) -> lum(a, LEFT) > lum(b, LEFT) + 5);
        // Highlight at 0 must darken the light half by more than 5.
        use(RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT, () -> slide(root, 0, 0), (b, a) -> lum(a, RIGHT) < lum(b, RIGHT) - 5);
        // Vibrance at full must widen the spread of the dull left half's channels, 60 to begin
        // with.
        use(RookieType.ActionType.ACTION_ADJUST_VIBRANCE, () -> slide(root, 0, 1), (b, a) -> saturation(a, LEFT) > saturation(b, LEFT) + 5);
        // Warmer white balance must give more red on the left and less blue on the right, each by
        // more than 5.
        use(RookieType.ActionType.ACTION_ADJUST_WHITE_BALANCE, () -> slide(root, 0, 1), // warmer
                (b, a) -> channel(a, LEFT, 16) > channel(b, LEFT, 16) + 5 && channel(a, RIGHT, 0) < channel(b, RIGHT, 0) - 5);
        // EDGE is column 95, the last dark column before the light half; sharpening must darken it
        // further.
        use(RookieType.ActionType.ACTION_ADJUST_SHARPEN, () -> slide(root, 0, 1), (b, a) -> lum(a, EDGE) < lum(b, EDGE) - 5);
        // LEFT lies far from the edge, so clarity may move it by less than 3.
        use(RookieType.ActionType.ACTION_ADJUST_AUTO, () -> slide(root, 0, 1), // clarity: the edge deepens, flat parts stay
                (b, a) -> lum(a, EDGE) < lum(b, EDGE) - 5 && Math.abs(lum(a, LEFT) - lum(b, LEFT)) < 3);
        // Seek bar 1 at 0 is saturation -1, so the left half's channel spread must fall below 4,
        // near grey.
        use(RookieType.ActionType.ACTION_ADJUST_COLOR, () -> slide(root, 1, 0), (b, a) -> saturation(a, LEFT) < 4); // saturation -1
        // Straighten +6 degrees tilts the edge, a right turn puts the dark half on top, a vertical flip at the bottom.
        use(RookieType.ActionType.ACTION_ADJUST_ROTATE, () -> { slide(root, 0, 0.6f); tap(tagged(root, 1)); tap(tagged(root, 3)); },
                (b, a) -> a.getWidth() == b.getHeight() && a.getHeight() == b.getWidth() && lum(a, TOP) > lum(a, BOTTOM) + 10
                        && Math.abs(lum(a, new float[]{0.05f, 0.52f}) - lum(a, new float[]{0.95f, 0.52f})) > 10);
        // The tool asks for a second photo through an activity started for a result, and the test
        // answers it with a white PNG. Normal at 0.5 goes half way to white, so BOTTOM must come
        // within 4 of (before + 255) / 2.
        use(RookieType.ActionType.ACTION_ADJUST_BLEND, () -> { // double exposure: a white photo, Normal at 0.5
            File white = new File(app.getCacheDir(), "white.png");
            Bitmap second = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            second.eraseColor(Color.WHITE);
            try (FileOutputStream out = new FileOutputStream(white)) {
                second.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(white)));
            settle();
        }, (b, a) -> Math.abs(lum(a, BOTTOM) - (lum(b, BOTTOM) + 255) / 2) < 4);
        // The display rect is shifted by the image view's window position before touches go to the
        // window. Dragging the top edge from image.top to the centre must leave the width and
        // halve the height, within a pixel.
        use(RookieType.ActionType.ACTION_ADJUST_CROP, () -> { // the frame's top edge dragged to the middle keeps the bottom half
            RectF image = root.mainPreviewAttacher.getDisplayRect();
            int[] at = new int[2];
            root.mainPreviewImage.getLocationInWindow(at);
            image.offset(at[0], at[1]);
            View window = root.getRootView();
            touch(window, MotionEvent.ACTION_DOWN, image.centerX(), image.top);
            touch(window, MotionEvent.ACTION_MOVE, image.centerX(), image.centerY());
            touch(window, MotionEvent.ACTION_UP, image.centerX(), image.centerY());
        }, (b, a) -> a.getWidth() == b.getWidth() && Math.abs(a.getHeight() - b.getHeight() / 2) <= 1 && lum(a, TOP) < lum(b, TOP) - 8);
    }

    /**
     * Step may throw, so set-up lambdas can write files; Check gets the previous and the new
     * step's decoded pictures.
     */
    private interface Step { void run() throws Exception; }
    private interface Check { boolean holds(Bitmap before, Bitmap after); }
    /**
     * Fractions of width and height, truncated by channel. On the 192x96 photo LEFT is (48, 48),
     * RIGHT (144, 48), EDGE (95, 48), TOP (96, 9) and BOTTOM (96, 86). After the right turn the
     * picture is 96x192: the rotate check's points at x 4 and 91, y 99 sit just below the edge,
     * which now runs across the middle. The 6 degree tilt is expected to put them on opposite
     * sides.
     */
    private static final float[] LEFT = {0.25f, 0.5f}, RIGHT = {0.75f, 0.5f}, EDGE = {0.495f, 0.5f},
            TOP = {0.5f, 0.1f}, BOTTOM = {0.5f, 0.9f};

    /** Opens the tool from its menu (FX or Adjust, unless already shown), sets it, applies and checks the new step's file. */
    private void use(RookieType.ActionType tool, Step set, Check check) throws Exception {
        // tagged gives null for hidden views, so the menu item is tapped only when it is on
        // screen.
        View menu = tagged(root, tool.name().startsWith("ACTION_FX") ? RookieType.ActionType.ACTION_FX : RookieType.ActionType.ACTION_ADJUST_BASIC);
        if (menu != null) tap(menu);
        tap(scrollIntoSight(tool));
        set.run();
        List<ActionInfo> steps = ActionService.sharedInstance().actionList;
        int count = steps.size();
        // count is taken before apply, so the wait is for this tool's own step.
        apply(() -> steps.size() > count);
        // before is decoded once from the second-newest step; after is polled, since the newest
        // file may still be in writing.
        Bitmap before = BitmapFactory.decodeFile(steps.get(steps.size() - 2).getOriginalPath());
        String after = steps.get(steps.size() - 1).getOriginalPath();
        waitFor(tool.name(), () -> {
            Bitmap bitmap = BitmapFactory.decodeFile(after);
            return bitmap != null && check.holds(before, bitmap);
        });
        settle();
    }

    /** Drags the menu's row list, as a user does, until the tool's row lies wholly in it; gives the row. */
    private View scrollIntoSight(RookieType.ActionType tool) {
        View window = root.getRootView();
        for (int i = 0; i < 10; i++) {
            View row = tagged(root, tool), list = (View) row.getParent();
            int[] rowAt = new int[2], listAt = new int[2];
            row.getLocationInWindow(rowAt);
            list.getLocationInWindow(listAt);
            // Done once the row lies wholly inside the list across its width; at most ten drags
            // are tried.
            if (rowAt[0] >= listAt[0] && rowAt[0] + row.getWidth() <= listAt[0] + list.getWidth()) return row;
            float middle = listAt[0] + list.getWidth() / 2f, y = listAt[1] + list.getHeight() / 2f;
            // shift moves the row's centre towards the list's middle, capped at 80% of the list
            // width per drag. For a 1000-wide list at x 0 and a row centred at 1500, 500 - 1500 =
            // -1000 is capped to -800, so the drag runs from 900 to 100.
            float shift = Math.max(-0.8f * list.getWidth(), Math.min(0.8f * list.getWidth(), middle - (rowAt[0] + row.getWidth() / 2f)));
            // Down and move are dispatched with 50 ms pumps between them and only the up settles,
            // so the list sees one continuous drag.
            dispatch(window, MotionEvent.ACTION_DOWN, middle - shift / 2, y);
            pump(50);
            dispatch(window, MotionEvent.ACTION_MOVE, middle + shift / 2, y);
            pump(50);
            touch(window, MotionEvent.ACTION_UP, middle + shift / 2, y);
        }
        throw new AssertionError("no row " + tool);
    }

    /** Taps apply until it takes (not while the tool's preview is being made). */
    private void apply(Callable<Boolean> taken) throws Exception {
        // Clicked on every round until taken holds, so a click that is ignored is simply repeated;
        // each click settles two seconds.
        waitFor("apply", () -> {
            click(root, app.getString(R.string.apply));
            return taken.call();
        });
    }

    /** Taps row i of the tool's own list (the filter groups or filters). */
    private void pick(int i) {
        List<HorizontalListView> lists = find(root, HorizontalListView.class);
        // The last HorizontalListView in find's order is the tool's own list; i counts among its
        // child views.
        tap(lists.get(lists.size() - 1).getChildAt(i));
    }

    private static int channel(Bitmap bitmap, float[] at, int shift) {
        // Fractions become pixel indexes by truncation; shift 16, 8 or 0 gives red, green or blue.
        return bitmap.getPixel((int) (at[0] * bitmap.getWidth()), (int) (at[1] * bitmap.getHeight())) >> shift & 255;
    }

    /**
     * A plain mean of the three channels, not a weighted luminance; the left half gives
     * (60+80+120)/3 = 86.
     */
    private static int lum(Bitmap bitmap, float[] at) {
        return (channel(bitmap, at, 16) + channel(bitmap, at, 8) + channel(bitmap, at, 0)) / 3;
    }

    private static int saturation(Bitmap bitmap, float[] at) {
        int r = channel(bitmap, at, 16), g = channel(bitmap, at, 8), b = channel(bitmap, at, 0);
        // Spread between the largest and smallest channel, 0 for grey; the left half gives 120 -
        // 60 = 60.
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    /** The red level at the middle of the view's picture, -1 while it shows none. */
    private static int red(ImageView view) {
        // -1 fails every level check the tests make, so waits keep polling until a bitmap is
        // shown.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return -1;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

}
