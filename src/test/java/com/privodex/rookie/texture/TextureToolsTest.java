package com.privodex.rookie.texture;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.privodex.lib.ui.JBLayeredScrollLayout;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.rookie.MainActivity;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType.ActionType;
import com.privodex.rookie.root.RootController;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.service.util.ActionInfo;
import com.privodex.rookie.shop.ShopView;
import com.privodex.rookie.ui.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FX > Texture and Light leak from MainActivity on a grey photo: a free texture (blend mode
 * changed, shuffled, half opacity) and a light leak (hue turned) change the saved picture; the
 * premium texture's Apply opens the shop instead.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureToolsTest {

    private Application app;
    private RootController root;

    @Test
    public void textureAndLightLeakChangeThePictureAndPremiumOpensTheShop() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Earlier tests' ActionService instances empty the (shared) history folder when finalized: let them now.
        System.gc();
        System.runFinalization();
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap grey = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setData(Uri.fromFile(photo))).setup().get();
        waitFor(() -> ImageService.isPictureLoadComplete);
        root = (RootController) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        settle();

        // Texture "Dust" (Screen) set to Multiply, shuffled, at half opacity.
        open(ActionType.ACTION_FX_TEXTURE);
        pickFromList(0);
        HorizontalListView blendList = find(root, HorizontalListView.class).get(find(root, HorizontalListView.class).size() - 2);
        blendList.performItemClick(blendList.getChildAt(1), 1, 1);
        settle();
        float spacing = app.getResources().getDimension(R.dimen.top_icon_spacing);
        float icon = spacing + app.getResources().getDimension(R.dimen.top_icon_width) / 2; // the shuffle button, top left
        touch(root.getRootView(), MotionEvent.ACTION_DOWN, icon, icon);
        touch(root.getRootView(), MotionEvent.ACTION_UP, icon, icon);
        slide(0, 0.5f);
        Bitmap[] step = apply();
        assertEquals(128, red(step[0]), 3);
        assertTrue("multiplied at half opacity: " + red(step[1]), red(step[1]) > 85 && red(step[1]) < 115);

        // Light leak "Sunset" (Screen) with the hue turned fully.
        open(ActionType.ACTION_FX_LIGHT_LEAK);
        pickFromList(0);
        slide(1, 1f);
        step = apply();
        int leak = step[1].getPixel(60, 40);
        assertTrue("screened, orange turned blue: " + Integer.toHexString(leak),
                Color.blue(leak) > 200 && Color.blue(leak) > Color.red(leak) + 60);

        // The premium "Paper": Apply opens the shop and adds no step.
        open(ActionType.ACTION_FX_TEXTURE);
        pickFromList(1);
        int steps = ActionService.sharedInstance().actionList.size();
        click(app.getString(R.string.apply));
        assertTrue(find(root, ShopView.class).get(0).isShown());
        assertEquals(steps, ActionService.sharedInstance().actionList.size());
    }

    private static int red(Bitmap bitmap) {
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private void open(ActionType tool) {
        tap(tagged(ActionType.ACTION_FX));
        tap(tagged(tool));
    }

    /** Taps the texture at index in the full-screen list (its grid starts with a header row). */
    private void pickFromList(int index) {
        GridView grid = find(root, JBLayeredScrollLayout.class).get(0).getGridView();
        int position = index + grid.getNumColumns();
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        settle();
    }

    /** Applies; gives the picture before and the new history step's full-size picture. */
    private Bitmap[] apply() throws Exception {
        int count = ActionService.sharedInstance().actionList.size();
        click(app.getString(R.string.apply));
        List<ActionInfo> steps = ActionService.sharedInstance().actionList;
        assertEquals(count + 1, steps.size());
        String after = steps.get(count).getOriginalPath();
        waitFor(() -> BitmapFactory.decodeFile(after) != null);
        settle();
        return new Bitmap[] {BitmapFactory.decodeFile(steps.get(count - 1).getOriginalPath()), BitmapFactory.decodeFile(after)};
    }

    private void slide(int index, float fraction) {
        JBSeekBar bar = find(root, JBSeekBar.class).get(index);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    private void tap(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY());
        touch(view.getRootView(), MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY());
    }

    private View tagged(Object tag) {
        for (View view : find(root, View.class)) if (tag.equals(view.getTag()) && view.isShown()) return view;
        return null;
    }

    private void click(String text) {
        for (TextView view : find(root, TextView.class)) {
            if (text.contentEquals(view.getText()) && view.isShown()) {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int t = 0; t < 200; t++) {
            for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            settle();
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
