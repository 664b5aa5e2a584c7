/*
 * Places a sticker, a text and a shape on a 120x80 grey photo with touches, then reads their
 * pixels from the saved JPEG. Each tool is opened from the deco menu, set, placed and applied.
 * Every apply adds one history step whose file is waited for, so the steps count 1, 2 and 3 in
 * order. Items are expected at the picture pixels their touch fractions give, with the rest left
 * grey. Colours are compared channel by channel with a tolerance for JPEG loss.
 */
package com.privodex.rookie.deco;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixlefen.xihdjp.crazyemoji.ad.dialog.SaveDialog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.ui.JBTutorialLayout;
import com.privodex.rookie.EditorDriver;
import com.privodex.rookie.R;
import com.privodex.rookie.deco.sticker.StickerCanvas;
import com.privodex.rookie.deco.sticker.StickerCategoryLayout;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.RootController;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.shop.ShopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.privodex.rookie.EditorDriver.click;
import static com.privodex.rookie.EditorDriver.find;
import static com.privodex.rookie.EditorDriver.settle;
import static com.privodex.rookie.EditorDriver.tagged;
import static com.privodex.rookie.EditorDriver.tap;
import static com.privodex.rookie.EditorDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Deco from MainActivity on a grey photo: a sticker (the premium pack's stays locked unpaid), a
 * text and a shape, each placed and applied, are in the saved picture where they were placed.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoToolsTest {

    /**
     * Set from EditorDriver.open and used by every helper, so the helpers can run only once the
     * photo is open.
     */
    private RootController root;

    @Test
    public void stickerTextAndShapeLandWherePlaced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        // Grey 100,100,100 is 0x64 in each channel, the value checked wherever nothing was placed.
        Bitmap grey = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        root = EditorDriver.open(photo);

        // Sticker: the locked "Party" pack opens the shop; the star goes to a quarter across, 30% down.
        open(RookieType.ActionType.ACTION_DECO_STICKER);
        StickerCategoryLayout picker = find(root, StickerCategoryLayout.class).get(0);
        assertEquals("the picker fills the screen", root.getWidth() + "x" + root.getHeight(), picker.getWidth() + "x" + picker.getHeight());
        // Items follow find's depth-first order: index 4 is the locked pack and index 1 is the
        // star.
        List<ImageView> items = find(picker, ImageView.class);
        tap(items.get(4));
        assertEquals(1, find(root, ShopView.class).size());
        click(root, app.getString(R.string.shop_close));
        tap(items.get(1));
        StickerCanvas canvas = find(root, StickerCanvas.class).get(0);
        int[] at = new int[2], rootAt = new int[2];
        canvas.getLocationOnScreen(at);
        root.getLocationOnScreen(rootAt);
        // Touches go to root, so the canvas position is taken relative to root's own place on
        // screen.
        float left = at[0] - rootAt[0], top = at[1] - rootAt[1];
        // The new sticker is picked up at the canvas centre and dragged to a quarter across and
        // 30% down, which on the 120x80 picture is (30, 24).
        touch(MotionEvent.ACTION_DOWN, left + canvas.getWidth() / 2f, top + canvas.getHeight() / 2f);
        touch(MotionEvent.ACTION_MOVE, left + canvas.getWidth() * 0.25f, top + canvas.getHeight() * 0.3f);
        touch(MotionEvent.ACTION_UP, left + canvas.getWidth() * 0.25f, top + canvas.getHeight() * 0.3f);
        // A second sticker (a copy) brings the first-use tutorial over the whole editor, its
        // blurred screenshot unsquashed; Close hides it and Trash takes the copy away.
        tap(menu("COPY"));
        waitFor(() -> !find(root, JBTutorialLayout.class).isEmpty());
        JBTutorialLayout tutorial = find(root, JBTutorialLayout.class).get(0);
        assertEquals("the tutorial covers the editor", root.getWidth() + "x" + root.getHeight(), tutorial.getWidth() + "x" + tutorial.getHeight());
        Drawable blurred = ((ImageView) tutorial.getChildAt(0)).getDrawable();
        // The blurred screenshot keeps the editor's aspect within 0.02, so it was not squashed to
        // another shape.
        assertEquals(root.getWidth() / (float) root.getHeight(), blurred.getIntrinsicWidth() / (float) blurred.getIntrinsicHeight(), 0.02f);
        tap(tutorial.findViewById(R.id.sticker_tutorial_exit_button_image_view));
        waitFor(() -> find(root, JBTutorialLayout.class).isEmpty());
        tap(menu("REMOVE"));
        // Step 0 is the opened photo, so the sticker is step 1.
        apply(1);

        // Text "HI" in red, 20% of the width high, at (75%, 70%).
        open(RookieType.ActionType.ACTION_DECO_TEXT);
        EditText field = find(root, EditText.class).get(0);
        field.setText("HI");
        // The typed text reads on the field's own background (taken at its empty right end).
        Bitmap shown = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(shown));
        // The background is sampled 20 px in from the right end at mid-height, past the short
        // text. Ink and paper luminance, each on a 0 to 1 scale, must differ by more than 0.4.
        int paper = shown.getPixel(field.getWidth() - 20, field.getHeight() / 2), ink = field.getCurrentTextColor();
        assertTrue(Integer.toHexString(ink) + " on " + Integer.toHexString(paper), Math.abs(Color.luminance(ink) - Color.luminance(paper)) > 0.4f);
        pickColor(Color.RED);
        place(0.75f, 0.7f);
        apply(2);

        // Blue square, a fifth of the width, at (50%, 25%).
        open(RookieType.ActionType.ACTION_DECO_SHAPE);
        // Every ImageView described as Square is tapped, not only the first.
        for (ImageView shape : find(root, ImageView.class)) if ("Square".equals(shape.getContentDescription())) tap(shape);
        pickColor(Color.BLUE);
        place(0.5f, 0.25f);
        apply(3);

        tap(tagged(root, RookieType.ActionType.ACTION_SAVE));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveDialog); // shown once the picture is saved
        settle(); // the share page comes up behind it
        // The store folder must hold a single JPEG, the one this save wrote.
        File[] files = new File(JBFeature.getStorePath()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The star is checked at 25% of 120 and 30% of 80. The centre it was dragged from is
        // checked for grey. The square is checked at 50% and 25%, which is (60, 20).
        assertColor(0xffffc800, saved, 30, 24);      // star sticker (40 px wide) at (30, 24)
        assertColor(0xff646464, saved, 60, 40);      // not left in the middle
        assertColor(0xff0000ff, saved, 60, 20);      // square, 24 px, at (60, 20)
        // The square is 24 px, a fifth of 120, centred at y 20, so it covers y 8 to 32 and y 34 is
        // grey again.
        assertColor(0xff646464, saved, 60, 34);
        int red = 0, redElsewhere = 0;
        // Counts strongly red pixels (red over 200, green under 80) inside a 40 by 24 box around
        // (90, 56), and outside that box. (90, 56) is 75% and 70% of the picture. The text must
        // give more than 20 inside and none outside.
        for (int y = 0; y < 80; y++) for (int x = 0; x < 120; x++) {
            int c = saved.getPixel(x, y);
            if (Color.red(c) > 200 && Color.green(c) < 80) { if (x > 70 && x < 110 && y > 44 && y < 68) red++; else redElsewhere++; }
        }
        assertTrue("text around (90, 56): " + red + " / " + redElsewhere, red > 20 && redElsewhere == 0);
    }

    private void open(RookieType.ActionType type) {
        tap(tagged(root, RookieType.ActionType.ACTION_ADJUST_DECO));
        tap(tagged(root, type));
    }

    /** The sticker tool's bottom menu item with the given name. */
    private View menu(String name) {
        // String.valueOf turns a null tag into the text null, so untagged items are passed over
        // without a null check.
        for (ImageView item : find(root, ImageView.class)) if (name.equals(String.valueOf(item.getTag())) && item.isShown()) return item;
        throw new AssertionError("no menu " + name);
    }

    private void apply(int step) throws Exception {
        click(root, RuntimeEnvironment.getApplication().getString(R.string.apply));
        // The click settles two seconds, by which time the step is expected in the list; its file
        // may still be in writing, so waitFor polls until it decodes.
        final String path = ActionService.sharedInstance().getActionAt(step).getOriginalPath();
        waitFor(() -> BitmapFactory.decodeFile(path) != null);
        settle();
    }

    /** A touch on the picture at a fraction of its width and height. */
    private void place(float fx, float fy) {
        // Fractions of the display rect map to the same fractions of the picture: (0.75, 0.7) is
        // expected at (90, 56) in the 120x80 file.
        RectF rect = root.mainPreviewAttacher.getDisplayRect();
        touch(MotionEvent.ACTION_DOWN, rect.left + fx * rect.width(), rect.top + fy * rect.height());
        touch(MotionEvent.ACTION_UP, rect.left + fx * rect.width(), rect.top + fy * rect.height());
    }

    private void pickColor(int color) {
        for (View view : find(root, View.class)) {
            // A swatch is found by a plain ColorDrawable background of exactly that ARGB value,
            // and it must be shown.
            if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color && view.isShown()) {
                tap(view);
                return;
            }
        }
        throw new AssertionError("no colour " + Integer.toHexString(color));
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int c = bitmap.getPixel(x, y);
        // Shifts 0, 8 and 16 compare blue, green and red, allowing 12 on each; alpha is not
        // compared.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals("at " + x + "," + y + ": " + Integer.toHexString(c), expected >> shift & 255, c >> shift & 255, 12);
    }

    private void touch(int action, float x, float y) {
        EditorDriver.touch(root, action, x, y);
    }
}
