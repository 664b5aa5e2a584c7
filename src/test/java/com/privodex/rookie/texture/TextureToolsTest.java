/*
 * Drives the FX texture and light-leak tools through EditorDriver on an opened editor and checks
 * both the preview and the saved history steps. Every action that makes the tool's worker redraw
 * is wrapped in thenNewPicture. That helper keeps the bitmap now in the tool's preview ImageView
 * and waits until a different, equally wide bitmap replaces it, because touches are dropped until
 * then. apply() clicks Apply and checks that exactly one history step was added. It then waits for
 * that step's file to decode and returns the previous and new pictures so the colour checks
 * compare before with after. The app and root fields are set at the start of each test and read by
 * every helper.
 */
package com.privodex.rookie.texture;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.privodex.rookie.util.old.ProgressLayout;
import com.privodex.rookie.EditorDriver;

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

import static com.privodex.rookie.EditorDriver.*;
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

    /**
     * Set first thing in each test; the helpers below read both fields, so they must not be called
     * before.
     */
    private Application app;
    private RootController root;

    @Test
    public void textureAndLightLeakChangeThePictureAndPremiumOpensTheShop() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A mid-grey 120x80 picture keeps the expected values simple: untouched, its centre pixel
        // has red 128.
        Bitmap grey = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        root = EditorDriver.open(grey);

        // Texture "Dust" (Screen) set to Multiply, shuffled, at half opacity.
        open(ActionType.ACTION_FX_TEXTURE);
        // Picking the first texture redraws the preview, hence the wait inside pickFromList.
        pickFromList(0);
        // The blend-mode strip is taken as the second-to-last HorizontalListView that find
        // returns, so this depends on that order and on how many strips the layout holds.
        HorizontalListView blendList = find(root, HorizontalListView.class).get(find(root, HorizontalListView.class).size() - 2);
        thenNewPicture(() -> tap(blendList.getChildAt(1)));
        float spacing = app.getResources().getDimension(R.dimen.top_icon_spacing);
        // Centre of the first top icon: one spacing from the edge plus half an icon width; the
        // same value serves as x and y.
        float icon = spacing + app.getResources().getDimension(R.dimen.top_icon_width) / 2; // the shuffle button, top left
        thenNewPicture(() -> {
            touch(root.getRootView(), MotionEvent.ACTION_DOWN, icon, icon);
            touch(root.getRootView(), MotionEvent.ACTION_UP, icon, icon);
        });
        // The compare button, top right, shows its art beside the shuffle button.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole root is drawn into a bitmap so a pixel of the right-hand button can be read.
        root.draw(new Canvas(screen));
        int compareArt = BitmapFactory.decodeResource(app.getResources(), R.drawable.top_compare_normal).getPixel(1, 1);
        // x mirrors the shuffle icon's centre from the right edge, and y is 3 px into the icon
        // row; that pixel must match pixel (1,1) of the compare button's art.
        assertEquals(compareArt, screen.getPixel((int) (root.getWidth() - icon), (int) (spacing + 3)));
        // The first slider is moved to its midpoint before applying.
        slide(root, 0, 0.5f);
        Bitmap[] step = apply();
        // The step before is still plain grey; the delta of 3 allows for small rounding after the
        // saved file is decoded.
        assertEquals(128, red(step[0]), 3);
        // Worked: multiplying 128 by 128 gives about 128*128/255 = 64, and mixing that half and
        // half with 128 gives about 96, which sits inside the 85 to 115 window.
        assertTrue("multiplied at half opacity: " + red(step[1]), red(step[1]) > 85 && red(step[1]) < 115);

        // Light leak "Sunset" (Screen) with the hue turned fully.
        open(ActionType.ACTION_FX_LIGHT_LEAK);
        pickFromList(0);
        // Moving the second slider fully to its end must redraw the preview.
        thenNewPicture(() -> slide(root, 1, 1f));
        step = apply();
        // (60, 40) is the centre of the 120x80 picture.
        int leak = step[1].getPixel(60, 40);
        // Blue must exceed 200 and be at least 60 above red, which a warm, unturned leak would not
        // pass.
        assertTrue("screened, orange turned blue: " + Integer.toHexString(leak),
                Color.blue(leak) > 200 && Color.blue(leak) > Color.red(leak) + 60);

        // The premium "Paper": Apply opens the shop and adds no step.
        open(ActionType.ACTION_FX_TEXTURE);
        pickFromList(1);
        // The count is taken before Apply so the equality below shows that the premium texture
        // added no history step.
        int steps = ActionService.sharedInstance().actionList.size();
        click(root, app.getString(R.string.apply));
        assertTrue(find(root, ShopView.class).get(0).isShown());
        assertEquals(steps, ActionService.sharedInstance().actionList.size());
    }

    @Test
    public void shuffleBeforeAnyPickDoesNothingAndAPickStillWorks() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = EditorDriver.open(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
        open(ActionType.ACTION_FX_TEXTURE);
        ((Activity) root.getContext()).onBackPressed(); // closes the texture list unpicked
        // Lets the posted work from closing the list finish before the next touch.
        settle();
        float icon = app.getResources().getDimension(R.dimen.top_icon_spacing) + app.getResources().getDimension(R.dimen.top_icon_width) / 2;
        // The touch must not throw or block later work; the tap that follows is the real check.
        touch(root.getRootView(), MotionEvent.ACTION_DOWN, icon, icon); // the shuffle button, with no texture to turn
        touch(root.getRootView(), MotionEvent.ACTION_UP, icon, icon);
        List<HorizontalListView> lists = find(root, HorizontalListView.class);
        // The last HorizontalListView is taken as the texture strip; tapping its first item must
        // still produce a new preview after the shuffle that did nothing.
        thenNewPicture(() -> tap(lists.get(lists.size() - 1).getChildAt(0))); // texture 0 in the strip
    }

    /**
     * Reads only the red channel of the centre pixel, which is enough for the grey picture, whose
     * channels start equal.
     */
    private static int red(Bitmap bitmap) {
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /**
     * FX opens the effects bar first; the tool's button can only be found by its tag after that.
     */
    private void open(ActionType tool) {
        tap(tagged(root, ActionType.ACTION_FX));
        tap(tagged(root, tool));
    }

    /** Taps the texture at index in the full-screen list (its grid starts with a header row). */
    private void pickFromList(int index) throws Exception {
        GridView grid = find(root, JBLayeredScrollLayout.class).get(0).getGridView();
        // Adapter positions count the header row, so the index is shifted by one row; with 3
        // columns, texture 1 is position 4.
        int position = index + grid.getNumColumns();
        // getChildAt counts only visible children, so the first visible position is subtracted; an
        // item scrolled out of view would give null here.
        thenNewPicture(() -> tap(grid.getChildAt(position - grid.getFirstVisiblePosition())));
    }

    /** The picture that the tool's worker draws: the ImageView that the tool lays over its spinner. */
    private ImageView toolPicture() {
        // For each ProgressLayout, the sibling right after it in the same parent is checked, and
        // the first ImageView found is the preview.
        for (ProgressLayout spinner : find(root, ProgressLayout.class)) {
            ViewGroup layout = (ViewGroup) spinner.getParent();
            View over = layout.getChildAt(layout.indexOfChild(spinner) + 1);
            if (over instanceof ImageView) return (ImageView) over;
        }
        // Reached when no spinner is followed by an ImageView, for example before any tool is
        // open.
        throw new AssertionError("no tool picture");
    }

    /** Touches, then waits as the user does until the worker shows the tool's new full-size picture (touches are dropped till then). */
    private void thenNewPicture(Runnable touch) throws Exception {
        // Looked up once, and this same ImageView is polled afterwards.
        ImageView picture = toolPicture();
        // Assumes the preview holds a BitmapDrawable; any other drawable throws a
        // ClassCastException here.
        Bitmap before = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        touch.run();
        waitFor("the tool's new picture", () -> {
            Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            // The identity check looks for a new bitmap object, and the width check skips smaller
            // interim previews, so only the full-size picture ends the wait.
            return shown != before && shown.getWidth() == before.getWidth();
        });
    }

    /** Applies; gives the picture before and the new history step's full-size picture. */
    private Bitmap[] apply() throws Exception {
        // Taken before the click so the new step is at index count and the one before is at count
        // - 1.
        int count = ActionService.sharedInstance().actionList.size();
        click(root, app.getString(R.string.apply));
        List<ActionInfo> steps = ActionService.sharedInstance().actionList;
        assertEquals(count + 1, steps.size());
        String after = steps.get(count).getOriginalPath();
        // The step is recorded before its file is written, so decoding is retried until it
        // succeeds.
        waitFor(() -> BitmapFactory.decodeFile(after) != null);
        settle();
        // Needs count of at least 1; the opened photo's own step supplies the before picture.
        return new Bitmap[] {BitmapFactory.decodeFile(steps.get(count - 1).getOriginalPath()), BitmapFactory.decodeFile(after)};
    }

}
