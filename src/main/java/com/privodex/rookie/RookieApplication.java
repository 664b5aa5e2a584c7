/*
 * Sets up the app's shared library services once per process. onCreate registers resources,
 * feature flags, metadata, assets, GL, the invite-based free unlock, billing, ads, the update
 * check, notifications and logging in a fixed order, then seeds the static values in Common.
 * Device registration and XML parsing go to a new background thread. The activity lifecycle
 * callbacks keep JBFeature's current activity pointing at the latest JBCActivity, and the invite
 * opener reads that activity back through getCurrentActivity. JBResource is registered before
 * everything else because the later steps read their strings and icon ids through it.
 */
package com.privodex.rookie;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.gallery.JBGalleryActivity;
import com.privodex.lib.gallery.ad.JBGalleryAd;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.util.JBGLConfig;
import com.privodex.lib.others.JBCheckUpdate;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.lang.JBCompleteRunnable;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.rookie.inapp.InAppGalleryAdAdapter;
import com.privodex.rookie.inapp.InAppView;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.service.PermissionService;
import com.privodex.rookie.service.PreviewSizeService;
import com.privodex.rookie.service.StoreService;
import com.privodex.rookie.util.old.Common;
import com.privodex.rookie.util.old.XmlParser;

public class RookieApplication extends JBCApplication {

    private static final String TAG = "RookieApp";

    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.i(TAG, "REGISTER JBResource");
        // Must come first: every JBResource.getString and getId call below, starting with the
        // permission messages, reads through this registration.
        JBResource.register(this);

        Log.i(TAG, "REGISTER JBFeature");
        // The service mode comes from RookieInfo.getServiceMode, which always returns GOOGLE in
        // the shown code.
        JBFeature.register(this, "Rookie Cam", "RookieCam", JBFeature.PackageMode.ROOKIE_CAM, RookieInfo.getServiceMode());
        // Arguments come in triples of permission, event kind and message text. Location has both
        // a request and a deny message, camera and storage have only deny messages, and the read
        // and write storage permissions share one string.
        JBFeature.registerMessage(
                "android.permission.ACCESS_FINE_LOCATION", "request", JBResource.getString("permission_notice_location"),
                "android.permission.ACCESS_FINE_LOCATION", "deny", JBResource.getString("permission_setting_location"),
                "android.permission.CAMERA", "deny", JBResource.getString("permission_setting_camera"),
                "android.permission.READ_EXTERNAL_STORAGE", "deny", JBResource.getString("permission_setting_storage"),
                "android.permission.WRITE_EXTERNAL_STORAGE", "deny", JBResource.getString("permission_setting_storage"));

        // The extra dialog message is registered only when the app is not in external mode. Its
        // text is kept as a Unicode-escaped literal.
        if (!JBFeature.isAppExternalMode()) {
            JBFeature.registerMessage(
                    "EXTERNAL_DIALOG",
                    "message",
                    "\u5916\u90e8\u30b5\u30fc\u30d3\u30b9\u3078\u3053\u308c\u304b\u3089\u5148\u306fau\u30b9\u30de\u30fc\u30c8\u30d1\u30b9\u5916\u3068\u306a\u308a\u307e\u3059\u304c\u5b9c\u3057\u3044\u3067\u3057\u3087\u3046\u304b\uff1f");
        }

        Log.i(TAG, "REGISTER JBMetadata");
        JBMetadata.register(this);

        Log.i(TAG, "REGISTER JBAssetUtil");
        JBAssetUtil.register(this);

        Log.i(TAG, "REGISTER JBGLManager");
        // The GL layer is fixed to OpenGL ES 2.0 for the whole process.
        JBGLManager.register(this, JBGLConfig.GLESVersion.OpenGLES20);

        // Device registration and XML parsing run on a new thread, so onCreate returns without
        // waiting for them. Nothing later in onCreate joins or waits on this thread, so the steps
        // below are not ordered against it.
        JBThread.runAsync(new Runnable() {

        	@Override
        	public void run() {
        		Log.i(TAG, "REGISTER JBDevice");
    	      	JBDevice.register(RookieApplication.this);
    	      	
    	      	Log.i(TAG, "REGISTER setParseValues");
    	      	setParseValues();

        	}
    	}, JBThread.Type.NEW);

        Log.i(TAG, "REGISTER JBCInAppFree");
		
		JBCInAppFree.register(this);
		JBCInAppFree.registerDialogString(
				JBResource.getString("invite_unlock"),
				JBResource.getString("invite_unlock_message1") + "\n\n" + JBResource.getString("invite_unlock_message2"),
				JBResource.getString("later"),
                JBResource.getString("thank_you"),
				JBResource.getString("rate_review_message")
				);
		// The opener builds a send-message intent from the invite text plus
		// RookieInfo.getInvitePath and starts it for a result. The completion runnable that
		// JBCInAppFree hands in is passed on to showSuccessDialog once sharing is over.
		JBCInAppFree.registerCompletedOpener(new JBCompleteRunnable() {
			
			@Override
			public void run(final Runnable completion) {
                final Activity activity = getCurrentActivity();
                Intent intent = JBFeature.getSendMessageIntent(
                        activity,
                        JBResource.getString("tell_a_friend_message") + "\n\n" + RookieInfo.getInvitePath());
				
				// For a JBCActivity, the success dialog waits until the share activity returns.
				// Any other activity has no result hook, so it gets the dialog at once, before the
				// share screen even starts.
				if (activity instanceof JBCActivity) {
					final JBCActivity jbcActivity = (JBCActivity) activity;
					// The listener is installed before startActivityForResult below, so the result
					// of the share screen reaches it.
					jbcActivity.setOnActivityResultListener(new JBCActivity.OnActivityResultListener() {
						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // Input is blocked right away and released only after the 0.5 delay
                            // given to runAsync, together with showing the success dialog. Taps
                            // made while the app comes back to the front are therefore ignored.
                            JBCInteraction.beginIgnoringAllEvents();
	                    	JBThread.runAsync(new Runnable() {
	                    		@Override
	                    	    public void run() {
                                    JBCInteraction.endIgnoringAllEvents();
                                    JBCInAppFree.showSuccessDialog(completion);
	                    	    }
	                    	}, 0.5f);
	                    	// The listener removes itself after one result, so a later, unrelated
	                    	// result on the same activity does not show the dialog a second time.
	                    	jbcActivity.setOnActivityResultListener(null);
						}
					});
				}
				else {
					JBCInAppFree.showSuccessDialog(completion);
				}
                // Request code 0 is never checked by the listener, so any result delivered to that
                // activity triggers it.
                activity.startActivityForResult(intent, 0);
			}
		});

        Log.i(TAG, "REGISTER JBCInAppService");

		// The billing backend comes from RookieInfo.getInAppBilling, which returns null when no
		// backend class can be loaded or constructed.
		JBCInAppService.register(
                this,
                RookieInfo.IAB_PUBLIC_KEY,
                RookieInfo.getInAppBilling());
		JBCInAppService.registerPurchaseCompletedAlertTitle(JBResource.getString("iap_done"));
		JBCInAppService.registerPurchaseCompletedAlertMessage(JBResource.getString("iap_done_message"));
		JBCInAppService.registerFailedAlertMessage(JBResource.getString("iap_error_message"));
		
		// The two upgrades are registered separately: IAB_UPGRADE_2_KEY as the premium pack and
		// IAB_UPGRADE_KEY as the limited one. IAB_ALL_KEYS covers only the four item packs, not
		// the upgrades.
		JBCInAppService.registerPremiumPackInAppKey(RookieInfo.IAB_UPGRADE_2_KEY);
		JBCInAppService.registerLimitedPremiumPackInAppKey(RookieInfo.IAB_UPGRADE_KEY);
		JBCInAppService.registerPremiumPackInAppKeys(RookieInfo.IAB_ALL_KEYS);

        JBCInAppService.setPremiumInAppShopViewClass(InAppView.class);

        // Each call pairs a price string resource with a product key. Filter, shape and layout use
        // tier 02, stickers tier 04, the limited upgrade tier 06 and the premium upgrade tier 10.
        // Every call uses the same locale_tier string.
        JBCInAppService.setPriceString(
				JBResource.getString("google_tier_02"),
                JBResource.getString("locale_tier"),
				RookieInfo.IAB_FILTER_KEY);
		JBCInAppService.setPriceString(
				JBResource.getString("google_tier_04"),
                JBResource.getString("locale_tier"),
				RookieInfo.IAB_STICKER_KEY);
		JBCInAppService.setPriceString(
				JBResource.getString("google_tier_02"),
                JBResource.getString("locale_tier"),
				RookieInfo.IAB_SHAPE_KEY);
		JBCInAppService.setPriceString(
				JBResource.getString("google_tier_02"),
                JBResource.getString("locale_tier"),
				RookieInfo.IAB_LAYOUT_KEY);
		JBCInAppService.setPriceString(
				JBResource.getString("google_tier_06"),
                JBResource.getString("locale_tier"),
				RookieInfo.IAB_UPGRADE_KEY);
		JBCInAppService.setPriceString(
				JBResource.getString("google_tier_10"),
                JBResource.getString("locale_tier"),
				RookieInfo.IAB_UPGRADE_2_KEY);
		// All six keys that got a resource price above are passed for syncing, in the same order
		// as the setPriceString calls.
		JBCInAppService.syncPriceString(new String[] {
				RookieInfo.IAB_FILTER_KEY,
				RookieInfo.IAB_STICKER_KEY,
				RookieInfo.IAB_SHAPE_KEY,
				RookieInfo.IAB_LAYOUT_KEY,
				RookieInfo.IAB_UPGRADE_KEY,
				RookieInfo.IAB_UPGRADE_2_KEY
		});
		
		JBCInAppAd.addTestSettings();

        // Gallery ad adapter
        JBGalleryAd.setAdapter(new InAppGalleryAdAdapter());

        // The update check and its dialog are set up only in GOOGLE service mode. Both listener
        // callbacks are empty, so neither completion nor cancel leads to further work here.
        if (JBFeature.getAppServiceMode() == JBFeature.ServiceMode.GOOGLE) {
            JBCheckUpdate.register(this, new JBCheckUpdate.OnCheckUpdateListener() {
                @Override
                public void onCheckUpdateComplete() {
                }

                @Override
                public void onCheckUpdateCancel() {

                }
            });
            // update_alert_message is a format string whose placeholder is filled with the app
            // name.
            JBCheckUpdate.registerDialogString(
                    JBResource.getString("update_alert_title"),
                    String.format(JBResource.getString("update_alert_message"), JBFeature.getAppName()),
                    JBResource.getString("update_alert_ok"),
                    JBResource.getString("later"));
            JBCheckUpdate.checkUpdateAndShowUpdateAlertDialog();
        }

        // mipmap/icon_notification is also the small icon RookieBroadcastReceiver sets on the
        // notifications it posts.
        JBNotification.register(
                this,
                JBResource.getId("mipmap", "icon_notification"),
                JBFeature.getAppName(),
                RookieBroadcastReceiver.class);

        Log.i(TAG, "REGISTER setDefaultValues");
	    // Runs on the main thread after the billing setup, with no ordering against the background
	    // parse thread started earlier.
	    setDefaultValues();

        // Logging is registered with RookieInfo.DEBUG, which is false.
        JBCLog.register(this, RookieInfo.FLURRY_KEY, RookieInfo.DEBUG, true);

        JBGalleryActivity.register(this, MainActivity.class);
    }

    /**
     * onActivityCreated, onActivityStarted and onActivityResumed all set the current activity, but
     * only for JBCActivity subclasses, so plain activities never replace it. The stored activity
     * is whichever JBCActivity most recently passed through one of these steps.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        if (activity instanceof JBCActivity) {
            JBFeature.setCurrentActivity(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        if (activity instanceof JBCActivity) {
            JBFeature.setCurrentActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        if (activity instanceof JBCActivity)
            JBFeature.setCurrentActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unlike the setters above, the reset is called for every destroyed activity, not only
        // JBCActivity ones, and it runs before the base class callback.
        JBFeature.resetCurrentActivity(activity);
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    /**
     * Runs on the background thread started in onCreate. It parses filter, engine, texture,
     * sticker and shape XML, in that order, with one shared XmlParser and the application context.
     */
    private void setParseValues() {
	    XmlParser parser = new XmlParser();

	    // Filter data Parsing
	    parser.parseFilterXML(getApplicationContext());
	    // Engine data Parsing
	    parser.parseEngineDataXML(getApplicationContext());
	    // Texture data Parsing
	    parser.parseTextureXML(getApplicationContext());
	    // Stickers data Parsing
	    parser.parseStickerXML(getApplicationContext());
	    // Shape data Parsing
	    parser.parseShapeXML(getApplicationContext());
    }
    
    private boolean isNotTablet() {
		final boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");
		final int fullW = getResources().getDisplayMetrics().widthPixels;
		final int fullH = getResources().getDisplayMetrics().heightPixels;
		
		if (!isSamsung || !(Build.MODEL.startsWith("SHV-E310") || Build.DEVICE.startsWith("melius"))) {
			final float ratio = (float) Math.max(fullW, fullH) / (float) Math.min(fullW, fullH);
			if (ratio <= 1.3666667f)
				Common.isViewSquareResolution = true;
			else 
				return false;
		}
		return true;
	}

    /**
     * Fills the Common statics and the service singletons on the main thread. The SDK level and
     * image defaults come first, then the four shared service instances, then the heap sizes, and
     * the preview sizes last.
     */
    private void setDefaultValues() {
        Common.SDK_VERSION = Build.VERSION.SDK_INT;
        JBImage.registerDefaultValues();

    	ImageService.setSharedInstance();
		StoreService.setSharedInstance();
		ActionService.setSharedInstance();
		PermissionService.setSharedInstance();
		
    	readHeapSizes();
    	PreviewSizeService.makePreviewSize(getApplicationContext());
    }

    private void readHeapSizes() {
        // maxMemory is given in bytes, and dividing by 1048576 (1024 × 1024) gives whole
        // megabytes, truncated. For example, 268435456 bytes becomes 256.
        Common.MAX_MEMORY = (int)(Runtime.getRuntime().maxMemory() / 1048576L);

        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass and getLargeMemoryClass both report megabytes, so all three Common heap
        // values share one unit. The large class applies only to apps that request a large heap.
        int heap = am.getMemoryClass();
        int largeHeap = am.getLargeMemoryClass();
        Common.HEAP_SIZE = heap;
        Common.LARGE_HEAP_SIZE = largeHeap;

        Log.i(TAG, "Heap : " + heap + " / large : " + largeHeap);
    }
}
