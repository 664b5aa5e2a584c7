/*
 * Opens the editor on a blank 60x40 picture before each test and exercises the settings screen
 * from the Load bar and the premium pop-up shown after shares. Rows are found by their visible
 * label through row(), which returns the label's parent so that the whole row is tapped. click()
 * then returns the intent the activity started. The purchase flag outlives a test, so @After
 * clears it; otherwise one test's purchase would hide the pop-up in the next. Native graphics mode
 * gives real layout and drawable sizes, which the close-button width check relies on.
 */
package com.privodex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.billing.JBCInAppBillingGoogle;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.EditorDriver;
import com.privodex.rookie.MainActivity;
import com.privodex.rookie.RookieInfo;
import com.privodex.rookie.inapp.InAppButton;
import com.privodex.rookie.inapp.InAppView;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.RootController;
import com.privodex.rookie.setting.SettingLayout;
import com.privodex.rookie.setting.SettingSwitch;
import com.privodex.rookie.shop.ShopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Settings, opened from the editor's Load menu, and the premium pop-up after shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private MainActivity activity;
    private RootController root;

    @Before
    public void openEditor() throws Exception {
        // The root's context is the MainActivity, which supplies started intents and back presses.
        root = EditorDriver.open(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        activity = (MainActivity) root.getContext();
    }

    @After
    public void unbuy() {
        // Tests share one process, so without this reset a purchase would carry into later tests.
        JBCInAppBillingGoogle.setPurchased(RookieInfo.IAB_UPGRADE_2_KEY, false);  // kept in memory
    }

    private SettingLayout openSettings() {
        // The Load bar must be open before its settings action can be found by tag.
        EditorDriver.tap(EditorDriver.tagged(root, RookieType.ActionType.ACTION_LOAD));
        return settingsFromLoadBar();
    }

    private SettingLayout settingsFromLoadBar() {
        EditorDriver.tap(EditorDriver.tagged(root, RookieType.ActionType.ACTION_LOAD_SETTING));
        // Gives null when no SettingLayout is a direct child of root, and then any later use
        // throws.
        return (SettingLayout) child(root, SettingLayout.class);
    }

    private static void settle() {
        // Two seconds of main-looper time lets delayed posts and animations finish, such as views
        // removed after back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Searches direct children only, so views nested deeper are not found.
     */
    private static View child(ViewGroup parent, Class<?> type) {
        for (int i = 0; i < parent.getChildCount(); i++)
            if (type.isInstance(parent.getChildAt(i))) return parent.getChildAt(i);
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals name exactly; the first match wins and
     * its parent, the row, is returned.
     */
    private static View row(View view, String name) {
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) return (View) view.getParent();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Only a shown InAppButton counts, so hidden buy buttons in the pop-up are skipped.
     */
    private static View shownBuyButton(View view) {
        if (view instanceof InAppButton && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownBuyButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private Intent click(SettingLayout settings, String name) {
        EditorDriver.tap(row(settings, name));
        // getNextStartedActivity consumes the intent, so each click reads only what its own tap
        // started, or null if nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsStartTheirIntents() {
        SettingLayout settings = openSettings();
        assertEquals(Uri.parse("vnd.youtube:BDpSCycCkl8"), click(settings, "Tutorial").getData());
        assertEquals(Uri.parse("market://details?id=com.privodex.rookie"), click(settings, "Rate us").getData());
        // The row starts a chooser, and the SMS intent itself is wrapped in EXTRA_INTENT.
        Intent sms = click(settings, "Tell a friend").getParcelableExtra(Intent.EXTRA_INTENT);
        // startsWith leaves room for whatever follows the stored message in the body.
        assertTrue(sms.getStringExtra("sms_body").startsWith(JBResource.getString("tell_a_friend_message")));
        assertEquals(Uri.parse("https://touch.facebook.com/SamplePage"), click(settings, "Support & feedback").getData());
    }

    @Test
    public void reportAProblemMailsTheDeviceReport() {
        // Registers an activity for mailto SENDTO so that a mail app can be resolved; the sent
        // intent must then target exactly that component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);

        Intent send = click(openSettings(), "Report a problem").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail, send.getComponent());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(Android 1.0)"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Model : "));
        // The attached report is passed as a content Uri rather than a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void notificationSwitchIsKeptAndBackCloses() {
        SettingLayout settings = openSettings();
        // The switch is the row's third child and starts on.
        assertTrue(((SettingSwitch) ((ViewGroup) row(settings, "Notifications")).getChildAt(2)).on);
        // Tapping anywhere on the row flips the switch and the stored setting.
        EditorDriver.tap(row(settings, "Notifications"));
        assertFalse(JBNotification.isNotificationEnable());
        activity.onBackPressed();
        settle();
        // Back removes the SettingLayout from root, so child finds none.
        assertEquals(null, child(root, SettingLayout.class));

        // Reopened settings showing the switch off prove that the change outlived the closed
        // screen.
        settings = settingsFromLoadBar();  // the Load bar stays up behind the settings
        assertFalse(((SettingSwitch) ((ViewGroup) row(settings, "Notifications")).getChildAt(2)).on);
    }

    @Test
    public void shopRowOpensTheShop() {
        EditorDriver.tap(row(openSettings(), "Shop"));
        assertTrue(child(root, ShopView.class).isShown());
    }

    @Test
    public void premiumPopUpEveryOtherShareUntilOwned() {
        // Each share: the share sheet, once shown, calls checkImageShareCount (showSocialViewManager).
        root.checkImageShareCount();
        // The first share shows nothing.
        settle();
        assertEquals(null, child(root, InAppView.class));

        // The second share shows the pop-up, which is what makes it every other share.
        root.checkImageShareCount();
        settle();
        InAppView popUp = (InAppView) child(root, InAppView.class);
        assertTrue(popUp.isShown());
        ImageButton close = EditorDriver.find(popUp, ImageButton.class).get(0);  // its art, the word Close, fits it whole
        // The failure message prints both sizes, art width and button width.
        assertTrue(close.getDrawable().getIntrinsicWidth() + " px art in " + close.getWidth() + " px", close.getDrawable().getIntrinsicWidth() <= close.getWidth());
        EditorDriver.tap(shownBuyButton(popUp));  // the store answers unpaid
        // An unpaid answer shows the error dialog with the stored iap_error_message text.
        assertEquals(JBResource.getString("iap_error_message"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Dismissing the error leaves the pop-up open for another try.
        assertTrue(popUp.isShown());
        activity.onBackPressed();
        settle();
        assertEquals(null, child(root, InAppView.class));
        // Back also clears the shared in-app view, so later shares do not find a stale one.
        assertEquals(null, JBCAbstractInAppView.getSharedInAppView());

        // Once the upgrade is owned, two more shares, which would otherwise reach a showing count,
        // add no pop-up.
        JBCInAppBillingGoogle.setPurchased(RookieInfo.IAB_UPGRADE_2_KEY, true);
        root.checkImageShareCount();
        root.checkImageShareCount();
        settle();
        assertEquals(null, child(root, InAppView.class));
    }
}
