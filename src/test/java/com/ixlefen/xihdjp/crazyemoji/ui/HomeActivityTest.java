/*
 * Robolectric tests for HomeActivity's start-up flow and the screens its buttons and dialogs open.
 * start builds the activity through setup and drains the main looper so that dialogs posted during
 * start are showing. shown returns the latest dialog and fails unless it is still showing.
 * Agreement given in the consent dialog carries over to later starts, which startAgreed relies on:
 * it agrees once, then starts a second instance. Started screens are read from the activity's
 * shadow as intents unless a test builds them from that intent itself.
 */
package com.ixlefen.xihdjp.crazyemoji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ad.activity.RewardVideoActivity;
import com.ixlefen.xihdjp.crazyemoji.ad.activity.WebActivity;
import com.ixlefen.xihdjp.crazyemoji.ad.dialog.ExitDialog;
import com.ixlefen.xihdjp.crazyemoji.ad.dialog.HomePageDialog;
import com.ixlefen.xihdjp.crazyemoji.ad.dialog.SaveDialog;
import com.ixlefen.xihdjp.crazyemoji.ad.dialog.UserPolicyDialog;
import com.privodex.lib.gallery.JBGalleryActivity;
import com.privodex.rookie.EditorDriver;
import com.privodex.rookie.camera.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Dialogs and banner content posted during creation appear only after the queued
        // main-looper tasks run.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is not necessarily still on screen, so this check makes callers fail
        // here instead of tapping a hidden dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        EditorDriver.tap(dialog.findViewById(id));
    }

    private static HomeActivity startAgreed() {
        start();
        click(shown(), R.id.tv_dialog_agree);
        // The second instance sees the stored agreement, so its latest dialog is the home dialog
        // rather than consent.
        return start();
    }

    @Test
    public void consentOnFirstStartOnlyThenBannerAndHomeDialog() {
        HomeActivity first = start();
        Dialog consent = shown();
        assertTrue(consent instanceof UserPolicyDialog);
        ViewGroup banner = first.findViewById(R.id.fl_banner);
        // The banner stays empty while consent is pending and gets its ad view only after
        // agreement.
        assertEquals(0, banner.getChildCount());

        click(consent, R.id.tv_dialog_agree);
        assertFalse(consent.isShowing());
        assertTrue(shown() instanceof HomePageDialog);
        // The ad label is the first child of the banner's first child.
        assertEquals("Ad", ((TextView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getText().toString());

        // A fresh start after agreement skips consent and shows the home dialog directly.
        start();
        assertTrue(shown() instanceof HomePageDialog);
    }

    @Test
    public void backAsksBeforeClosing() {
        HomeActivity home = startAgreed();
        home.onBackPressed();
        Dialog exit = shown();
        assertTrue(exit instanceof ExitDialog);
        click(exit, R.id.btn_yes);
        // isFinishing turns true as soon as finish is called, without driving the lifecycle
        // further.
        assertTrue(home.isFinishing());
    }

    @Test
    public void cameraAndAlbumButtonsOpenTheirScreens() {
        HomeActivity home = startAgreed();
        int[] buttons = {R.id.btn_camera, R.id.btn_album};
        Class<?>[] screens = {CaptureActivity.class, JBGalleryActivity.class};
        // The two arrays pair each button with the screen class it must start, by index.
        for (int i = 0; i < 2; i++) {
            EditorDriver.tap(home.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void saveDialogPlaysRewardVideoThatFinishes() {
        HomeActivity home = startAgreed();
        new SaveDialog(home, home).show();
        click(shown(), R.id.tv_dialog_know);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is used to build a real RewardVideoActivity so its own start-up
        // runs; idling the looper lets its queued work finish the screen.
        Activity video = Robolectric.buildActivity(RewardVideoActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(video.isFinishing());
    }

    @Test
    public void policyLinksOpenTheirDocuments() throws Exception {
        HomeActivity home = start();
        Dialog consent = shown();
        int[] links = {R.id.tv_yonghu, R.id.tv_yinsi};
        String[] titles = {"用户协议", "隐私声明"};
        String[] documents = {"user_agreement.html", "privacy.html"};
        for (int i = 0; i < 2; i++) {
            click(consent, links[i]);
            Intent next = shadowOf(home).getNextStartedActivity();
            WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
            // WebActivity's root layout holds the title TextView at index 0 and the WebView at
            // index 1.
            ViewGroup root = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(titles[i], ((TextView) root.getChildAt(0)).getText().toString());
            // The shadow records the URL passed to the WebView without rendering anything.
            String url = shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + documents[i], url);
            try (InputStream in = web.getAssets().open(documents[i])) {
                // The \A delimiter makes Scanner return the whole stream as one token, so the
                // check sees the full asset text.
                assertTrue(new Scanner(in).useDelimiter("\\A").next().contains(i == 0 ? "User Agreement" : "Privacy Statement"));
            }
        }
    }
}
