/*
 * Holds process-wide static state for an Android app: identity and mode details captured once by
 * register, a message table keyed by "key-type", a weak link to the foreground activity, and
 * helpers built on that link. Activity launches, dialogs and permission requests all act through
 * the current activity, so they do nothing when none is set. Launches may first pass a
 * confirmation dialog. Runtime permission requests are queued in static lists and sent as one
 * batch, and its result goes to every queued callback before the lists are cleared. Store links
 * and package names are picked from the package and service modes set at registration.
 */
package com.privodex.lib.others;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.privodex.lib.control.app.JBCActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 개체나 기능에 대한 필요한 정보를 제공한다. 매 프로젝트에 맞게 수정 필요하다.
 * 
 */

public class JBFeature {

    /**
     * Type suffixes added to a permission name when its message is looked up. A permission's
     * request text lives under "<permission>-request" and its denial text under
     * "<permission>-deny".
     */
    public static final String DENY = "deny";
    public static final String REQUEST = "request";

    /**
     * 태그 이름.
     */

    private static final String TAG = "JBFeature";

    /**
     * 현재 활성된 액티비티.
     */

    private static WeakReference<Activity> currentActivityRef = null;

    /**
     * Weakly held so this static cannot keep the Application alive. It is set by register and read
     * by getInstalledPackage, so register has to run first.
     */
    private static WeakReference<Application> sharedApplicationRef;

    /**
     * Button captions used when a dialog caller passes no name. The first register fills them from
     * the platform's ok and cancel strings, and later registrations keep them.
     */
    private static String defaultPositiveButtonName = null;
    private static String defaultNegativeButtonName = null;
    /**
     * Maps "messageKey-keyType" to display text; the registerMessage overloads write it and
     * getMessage and containsMessage read it.
     */
    private static Map<String, String> defaultMessageMap = new HashMap<String, String>();

    /*
     * 권한 정보 처리.
     * 권한 요청 대기 상태 또는 요청 중 상태
     * 권한 요청 승인/거절 콜백 액션
     */

    private static List<String> cachePermissionKeyList = new LinkedList<String>();
    /**
     * Kept index-aligned with cachePermissionKeyList: each cacheRequestPermission call appends to
     * both, and performRequestPermissions clears both together after a result arrives. Null
     * callbacks may be stored; they are skipped when results are delivered.
     */
    private static List<OnRequestPermissionResult> cachePermissionResultList = new LinkedList<OnRequestPermissionResult>();
    /**
     * Message keys whose "-request" texts are joined into the prompt shown before a batch request.
     * This list is filled separately from the permission list, so its length need not match.
     */
    private static List<String> cachePermissionMessageKeyList = new LinkedList<String>();

    /**
     * Short names for the grant result codes and the permissions asked for, so callers compare
     * against Permission.GRANTED or Permission.DENIED.
     */
    public class Permission {

        public static final int GRANTED = PackageManager.PERMISSION_GRANTED;
        public static final int DENIED = PackageManager.PERMISSION_DENIED;

        public static final String GPS = Manifest.permission.ACCESS_FINE_LOCATION;
        public static final String CAMERA = Manifest.permission.CAMERA;
        public static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
        public static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    /**
     * Callback for a batched request: gets the permission names in the order they were queued,
     * with the matching grant codes at the same indices.
     */
    public interface OnRequestPermissionResult {
        public void onRequestPermissionResult(String permissions[], int[] grantResults);
    }

    /*
     * 해당 개체의 기능 상태.
     */

    private static PackageMode appPackageMode;
    /**
     * Read by PackageMode.asPackageName, so the second package mode's name depends on the service
     * mode set by register. Before register this is null, the comparison fails and the default
     * name is returned.
     */
    private static ServiceMode appServiceMode;
    public enum PackageMode {
        ROOKIE_CAM, MOLDIV, PICSPLAY;

        /**
         * The first and third modes map to fixed names; the second chooses between two names by
         * the current service mode.
         */
        public String asPackageName() {
            return this == ROOKIE_CAM ?
                    "com.privodex.rookie" :
                    this == MOLDIV ?
                            appServiceMode == ServiceMode.SMART_PASS ? "com.privodex.Moldivjellybus" :
                                    "com.privodex.Moldiv" :
                            "com.privodex.fxfree";
        }
        /**
         * Reverse mapping, compared case-insensitively. Any string that matches neither the first
         * nor the second mode's names, an unrelated package included, falls through to the third
         * mode. A null argument throws at equalsIgnoreCase.
         */
        public static PackageMode asMode(String packageName) {
            return packageName.equalsIgnoreCase("com.privodex.rookie") ? ROOKIE_CAM :
                    packageName.equalsIgnoreCase("com.privodex.Moldivjellybus") || packageName.equalsIgnoreCase("com.privodex.Moldiv") ? MOLDIV : PICSPLAY;
        }
    }
    public enum ServiceMode {
        GOOGLE, AMAZON, SAMSUNG, SMART_PASS;
        public String asServiceName() {
            // Any mode not matched explicitly, the first constant included, yields the default
            // name.
            return this == AMAZON ? "Amazon" : this == SAMSUNG ? "Samsung" : this == SMART_PASS ? "SmartPass" : "Google";
        }
    }
    /**
     * True when the installed package lacks FLAG_DEBUGGABLE; stays at its previous value if the
     * ApplicationInfo lookup in register fails.
     */
    private static boolean appReleaseMode;
    /**
     * False only under one service mode (see register). When false, launches that ask for
     * confirmation show a dialog first, and the store-path methods can choose their web branch.
     */
    private static boolean appExternalMode;

    private static String appName;
    private static String appTagName;
    private static String appLocaleName;
    private static String appPackageName;
    private static String appPackageVersionName;
    /**
     * Boxed so it stays null when the package lookup in register fails.
     */
    private static Integer appPackageVersionCode;
    private static String appTempPath;

    /*
     * 확장된(혹은 상속된) 단위 개체에서 공유하기 위한 동적 아이디 생성을 위한 카운터
     * 앱 single 인스턴스로 실행되므로 아이디 중복 방지를 위한 공유 변수가 필요
     */

    private static AtomicInteger generatedId;

    /*
     * Generate id info
     * 뷰의 ID 등 구분자가 필요한 정보를 제공.
     */

    @SuppressLint("NewApi")
	public static int generateViewId() {
        // Before API 17 View.generateViewId does not exist, so ids come from the shared counter.
        // That counter starts null and is created only in register, so register must run before
        // this branch is used.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Compare-and-set loop: if another thread moves the counter between get and
            // compareAndSet, the set fails and the loop retries with the fresh value, so no id is
            // handed out twice.
            for (;;) {
                final int result = generatedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // Returns the value that was read, not newValue. After register the counter is 1,
                // so the first id is 1 and the counter becomes 2; a read of 0x00FFFFFF is returned
                // and the counter is set back to 1.
                if (generatedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /*
     * Register
     * 단위 개체 시작때 호출을 통해 자동 등록되도록 한다. 즉 앱이 가장 먼저 시작될때 호출되어야 한다.
     */

    public static void register(Application sharedApplication, String appName, String appTagName, PackageMode packageMode, ServiceMode serviceMode) {
        // Order matters: the button defaults below read through this reference, and the directory
        // creation at the end needs appName and the temp path set first.
        JBFeature.sharedApplicationRef = new WeakReference<Application>(sharedApplication);

        // Only the first registration sets the captions; later calls keep them even if the locale
        // has changed.
        if (defaultPositiveButtonName == null) {
            defaultPositiveButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.ok);
        }
        if (defaultNegativeButtonName == null) {
            defaultNegativeButtonName = sharedApplicationRef.get().getResources().getString(android.R.string.cancel);
        }

        JBFeature.appPackageMode = packageMode;
        JBFeature.appServiceMode = serviceMode;
        // The app's cache directory becomes getTempPath and is created below if it is missing.
        JBFeature.appTempPath = sharedApplication.getCacheDir().getPath();

        JBFeature.appName = appName;
        JBFeature.appTagName = appTagName;
        // Example: a default locale shown as "English (United States)" is stored as
        // "English(United States)".
        JBFeature.appLocaleName = Locale.getDefault().getDisplayName().replace(" (", "(");

        JBFeature.appPackageName = sharedApplication.getPackageName();
        // If the lookup fails, the version name and code stay null, and printInformation logs them
        // as "null".
        try {
            PackageInfo pInfo = sharedApplication.getPackageManager().getPackageInfo(JBFeature.appPackageName, 0);
            JBFeature.appPackageVersionName = pInfo.versionName;
            JBFeature.appPackageVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Any exception is swallowed, leaving appReleaseMode at its previous value (false on the
        // first run).
        try {
            ApplicationInfo ai = sharedApplication.getPackageManager().getApplicationInfo(JBFeature.appPackageName, 0);
            JBFeature.appReleaseMode = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        } catch (Exception e) {
        }

        // Every service mode but one sets external mode to true.
        JBFeature.appExternalMode = serviceMode == ServiceMode.SMART_PASS ? false : true;

        // The mkdirs results are not checked, so later file code cannot assume either directory
        // exists.
        File dirs = new File(getTempPath());
        if (!dirs.exists())
            dirs.mkdirs();

        // The store path is the external storage root plus "/" plus appName, so it needs appName,
        // which is set above.
        dirs = new File(getStorePath());
        if (!dirs.exists()) {
            dirs.mkdirs();
        }

        /*
         * view id 생성 카운터 초기화
         */
        generatedId = new AtomicInteger(1);
    }


    /*
     * Register message map
     */

    public static void registerMessage(String messageKey, String messageValue) {

        // Stores under the key plus "-" with an empty type, the same key that getMessage(key)
        // looks up.
        registerMessage(messageKey, "", messageValue);
    }

    public static void registerMessage(String messageKey, String keyType, String messageValue) {

        // Example: ("EXTERNAL_DIALOG", "message", text) is stored under "EXTERNAL_DIALOG-message",
        // the key the launch confirmation dialog reads. A later call with the same pair replaces
        // the earlier text.
        defaultMessageMap.put(messageKey + "-" + keyType, messageValue);
    }

    public static void registerMessage(String... message) {

        // Arguments are read as (key, type, value) triples. If the count is not a multiple of
        // three, nothing is stored: four arguments register nothing, not one triple.
        if (message.length % 3 == 0) {
            for (int i = 0; i < message.length; i += 3)
                defaultMessageMap.put(message[i] + "-" + message[i + 1], message[i + 2]);
        }
    }

    /*
     * 정보 동일화를 위해 기본 정보를 출력한다.
     */

    public static void printInformation() {

        Log.i(TAG, "-------------------------");
        Log.i(TAG, "-- FEATURE INFORMATION --");
        Log.i(TAG, "-------------------------");

        // This is the time of the call, not of registration.
        Log.i(TAG, "TIME : " + getTimeStampName());

        Log.i(TAG, "APP NAME : " + getAppName());
        Log.i(TAG, "APP PACKAGE NAME : " + getAppPackageName());
        Log.i(TAG, "APP PACKAGE VERSION NAME : " + getAppPackageVersionName());
        Log.i(TAG, "APP PACKAGE VERSION CODE : " + getAppPackageVersionCode());
        Log.i(TAG, " ");
    }

    /*
     * 외부 정보 제공 상태.
     */

    public static boolean isAppExternalMode() {
        return appExternalMode;
    }
    
    /*
     * 릴리즈 상태.
     */

    public static boolean isAppReleaseMode() {
        return appReleaseMode;
    }

    /*
     * 서비스 플랫폼 상태.
     */

    public static ServiceMode getAppServiceMode() {
        return appServiceMode;
    }

    /*
     * 앱 패키지 정보.
     */

    public static PackageMode getAppPackageMode() {
        return appPackageMode;
    }
    
    /*
     * 현재 실행 중인 앱 Path 정보 제공.
     */
    
    public static String getAppPath() {
    	// Uses the package mode from register. With no registered mode (null), both comparisons in
    	// the overload below fail and the first package mode's path is returned.
    	return getAppPath(JBFeature.appPackageMode);
    }

    public static String getAppPath(String packageName) {
        // Names that match no known package go to the third mode, through asMode.
        return getAppPath(PackageMode.asMode(packageName));
    }

    public static String getAppPath(PackageMode packageMode) {

        // The mode is chosen by identity comparisons; any value other than the second and third
        // modes, null included, ends at the first mode's path.
        return packageMode == PackageMode.PICSPLAY ?
        		getPicsPlayPath() :
                packageMode == PackageMode.MOLDIV ?
                		getMoldivPath() :
                		getRookieCamPath();
    }
    
    
    /*
     * 기타 외부 앱 정보.
     * 릴리즈 시 수정 유의.
     */


    public static final String getRookieCamPackageName() {

        return PackageMode.ROOKIE_CAM.asPackageName();
    }

    public static final String getMoldivPackageName() {

        // Varies with the service mode; see asPackageName.
        return PackageMode.MOLDIV.asPackageName();
    }

    public static final String getPicsPlayPackageName() {

        return PackageMode.PICSPLAY.asPackageName();
    }

    public static final String getCreatedByPrivoDexPath() {

        // Checks run top-down: two service modes get their own links before the external flag is
        // read. The web link is used only when external mode is off; otherwise the default store
        // page is returned.
        return
                appServiceMode == ServiceMode.AMAZON ?
                    "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fx&showAll=1" :
                        appServiceMode == ServiceMode.SAMSUNG ?
                            "samsungapps://SellerDetail/YOUR_SELLER_ID" :
                                !appExternalMode ?
                                    "http://www.photo-studio.example" :
                                    "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
    }

    public static final String getRookieCamPath() {

        // Same order as the other path methods: the service mode first, then the external flag.
        // Only one service mode has its own link here; the others fall through to the flag.
        return
                //아마존
                appServiceMode == ServiceMode.AMAZON ?
                    "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.rookie" :
                        //내부
                    !appExternalMode ?
                        "http://www.photo-studio.example/rookiecam" :
                        //default
                        "market://details?id=com.privodex.rookie";
    }
    
    public static String getMoldivPath() {
    	// Has one more service-mode branch than the other path methods; the first matching check
    	// wins.
    	return
   			//아마존
                appServiceMode == ServiceMode.AMAZON ?
                    "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.Moldiv" :
                        //삼성
                    appServiceMode == ServiceMode.SAMSUNG ?
                        "samsungapps://ProductDetail/com.privodex.Moldiv" :
                            //스마트패스
                        appServiceMode == ServiceMode.SMART_PASS ?
                            "https://pass.auone.jp/app/detail?app_id=YOUR_APP_ID" :
                            //내부
                            !appExternalMode ?
                                "http://www.photo-studio.example/moldiv" :
                                //default
                                "market://details?id=com.privodex.Moldiv";
    }

    public static String getPicsPlayPath() {
    	// Like getMoldivPath without the extra service-mode branch. Under the one service mode
    	// that turns external mode off, this method reaches the web-link branch.
    	return
    			//아마존
                appServiceMode == ServiceMode.AMAZON ?
                    "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fxfree" :
                        //삼성
                    appServiceMode == ServiceMode.SAMSUNG ?
                        "samsungapps://ProductDetail/com.privodex.fxfree" :
                            //내부
                            !appExternalMode ?
                                "http://www.photo-studio.example/picsplay" :
                                //default
                                "market://details?id=com.privodex.fxfree";
    }

    /*
     * 그외 정보..
     */

    public static String getAppName() {
        return appName;
    }
    public static String getAppTagName() {
        return appTagName;
    }

    public static String getAppLocaleName() {
        return appLocaleName;
    }
    public static String getAppPackageName() {
        return appPackageName;
    }
    public static String getAppPackageVersionName() {
        return appPackageVersionName;
    }

    public static Integer getAppPackageVersionCode() {
        return appPackageVersionCode;
    }
    public static String getTimeStampName() {

        // A new formatter on each call means no instance is shared across threads. The pattern
        // gives eight date digits, an underscore and six time digits, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date());
    }

    public static String getStorePath() {
        // External storage root joined with appName; before register appName is null and the path
        // ends in "/null".
        return Environment.getExternalStorageDirectory().toString() + "/" + appName;
    }

    public static String getAppHiddenPath() {

        // A dot-prefixed subfolder of the store path; register does not create it.
        return getStorePath() + "/.temp";
    }

    public static String getTempPath() {
        // Null before register.
        return appTempPath;
    }

    public static String getFileName() {
        // Example: an appName of "Cam" gives "Cam_" followed by the timestamp.
        return appName + "_" + JBFeature.getTimeStampName();
    }

    /*
     * Get default message
     */

    public static String getMessage(String messageKey) {

        return getMessage(messageKey, "");
    }

    public static String getMessage(String messageKey, String keyType) {

        String messageMapKey = messageKey + "-" + keyType;
        // Falls back to the composed key itself, so a missing text shows on screen as, for
        // example, "EXTERNAL_DIALOG-message" instead of null.
        return defaultMessageMap.containsKey(messageMapKey) ? defaultMessageMap.get(messageMapKey) : messageMapKey;
    }

    public static boolean containsMessage(String messageKey) {

        return containsMessage(messageKey, "");
    }

    public static boolean containsMessage(String messageKey, String keyType) {

        String messageMapKey = messageKey + "-" + keyType;
        // Builds the same composed key as getMessage, so callers can tell a real text from the
        // fallback.
        return defaultMessageMap.containsKey(messageMapKey);
    }

    public static void setCurrentActivity(Activity activity) {
        // Replaces any earlier reference without checks. Because it is weak, an activity that is
        // never reset can still be collected.
        currentActivityRef = new WeakReference<Activity>(activity);
    }

    public static void resetCurrentActivity(Activity activity) {

        // Clears only when the given activity is still the one held, so an older activity's late
        // reset does not wipe a newer one.
        if (currentActivityRef != null && currentActivityRef.get() == activity) {
            currentActivityRef.clear();
            currentActivityRef = null;
        }
    }

    /**
     * Both checks are needed, since the weak reference can outlive a collected activity.
     */
    public static boolean isCurrentActivity() { return currentActivityRef != null && currentActivityRef.get() != null; }

    public static Activity getCurrentActivity() {

        return isCurrentActivity() ? currentActivityRef.get() : null;
    }

    public static void startActivity(final Intent intent) {
        // These six public variants differ only in options, whether confirmation may be asked for,
        // and a fallback intent; all of them end in the private launcher below.
        startActivityCatchIntentExternalInner(intent, null, false, null);
    }

    public static void startActivityExternal(final Intent intent) {
        startActivityCatchIntentExternalInner(intent, null, true, null);
    }

    public static void startActivityOptions(final Intent intent, final Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, false, null);
    }

    public static void startActivityOptionsExternal(final Intent intent, final Bundle options) {
        startActivityCatchIntentExternalInner(intent, options, true, null);
    }

    public static void startActivityCatchIntent(final Intent intent, final Intent catchIntent) {
        startActivityCatchIntentExternalInner(intent, null, false, catchIntent);
    }

    public static void startActivityCatchIntentExternal(final Intent intent, final Intent catchIntent) {
        startActivityCatchIntentExternalInner(intent, null, true, catchIntent);
    }

    @SuppressLint("NewApi")
    private static void startActivityCatchIntentExternalInner(final Intent intent, final Bundle options, final boolean externalDialog, final Intent catchIntent) {

        // Wrapped in a Runnable so the same launch can run at once or later from a dialog button.
        // The current activity is read when it runs, not when the wrapper is made.
        final Runnable completion = new Runnable() {

            @Override
            public void run() {

                if (JBFeature.isCurrentActivity()) {

                    if (intent != null) {
                        try {
                            // Options need API 16. Below that, or when options is null, they are
                            // dropped and the plain overload is used.
                            if (Build.VERSION.SDK_INT >= 16 && options != null) {
                                currentActivityRef.get().startActivity(intent, options);
                            }
                            else {
                                currentActivityRef.get().startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            // The fallback intent gets one try; its own failure is only printed.
                            if (catchIntent != null) {
                                try {
                                    currentActivityRef.get().startActivity(catchIntent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };

        // Resolves to the private four-argument overload (Intent, Intent, boolean, Runnable), not
        // the public two-argument one.
        startActivityCatchIntentExternal(intent, catchIntent, externalDialog, completion);
    }

    private static void startActivityCatchIntentExternal(final Intent intent, final Intent catchIntent, final boolean externalDialog, final Runnable completion) {

        // Confirmation is asked for only when the caller requested it and external mode is off;
        // otherwise the launch runs synchronously.
        if (!isAppExternalMode() && externalDialog) {

            // Reads the text registered under "EXTERNAL_DIALOG-message". The dialog gets the
            // default OK and Cancel captions, and Cancel and back both run the no-op, so only OK
            // launches.
            final String externalDialogMessage = JBFeature.getMessage("EXTERNAL_DIALOG", "message");
            showDialog(null,
                    externalDialogMessage,
                    completion,
                    new Runnable() { @Override public void run() { /*cancel*/ } });
        }
        else {
            completion.run();
        }
    }

    public static void finishActivity() {
        // With no current activity this does nothing.
        if (JBFeature.isCurrentActivity()) {
        	try {
        		currentActivityRef.get().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    public static void finishActivity(int requestCode) {

        if (JBFeature.isCurrentActivity()) {
        	try {
        		// Asks the current activity to finish an activity it started for a result with
        		// this request code.
        		currentActivityRef.get().finishActivity(requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    public static Intent getSendMessageIntent(Context context, String text) {

		// The SMS intent is added first, so the list is never empty and remove(0) below always
		// succeeds; it becomes the chooser's main target.
		List<Intent> targetIntentList = new ArrayList<Intent>();

		/*
		 * 기본 문자 앱 선택. 
		 */
		
		String number = "";
			
		Uri sms_uri = Uri.parse("sms:");
		Intent sms_intent = new Intent(android.content.Intent.ACTION_VIEW, sms_uri);
		// The recipient extra is set to an empty string and the body to the given text.
		sms_intent.putExtra("address", number);
		sms_intent.putExtra("sms_body", text);
		sms_intent.setType("vnd.android-dir/mms-sms");
		targetIntentList.add(sms_intent);
		
		/*
		 * 네트워크 메신저 앱 선택.
		 */
		
		final Intent intent = new Intent(Intent.ACTION_SEND);
	    	intent.setType("text/plain");
    	
	    PackageManager pm = context.getPackageManager();
	    // Lists every activity that accepts plain-text sends; only a filtered subset is kept.
	    List<ResolveInfo> activityList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    
        // Allow-list of package names; the list that follows holds the activity class names
        // accepted.
        List<String> targetPackageList = new LinkedList<String>();
	    targetPackageList.add("com.facebook.orca");
	    targetPackageList.add("com.whatsapp");
	    targetPackageList.add("com.kakao.talk");
	    targetPackageList.add("jp.naver.line.android");
	    targetPackageList.add("com.tencent.mm");
	    targetPackageList.add("com.google.android.apps.messaging");
	    targetPackageList.add("com.google.android.talk");
	    
	    List<String> targetNameList = new LinkedList<String>();
	    targetNameList.add("com.facebook.messenger.intents.ShareIntentHandler");
	    targetNameList.add("com.whatsapp.ContactPicker");
	    targetNameList.add("com.kakao.talk.activity.SplashConnectActivity");
	    targetNameList.add("jp.naver.line.android.activity.selectchat.SelectChatActivity");
	    targetNameList.add("com.tencent.mm.ui.tools.ShareImgUI");
	    targetNameList.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity");
	    targetNameList.add("com.google.android.apps.hangouts.phone.ShareIntentActivity");
	    
	    for (final ResolveInfo app : activityList) {
	    	
	    	// Package and class name are checked against the two lists separately, not as pairs,
	    	// so any listed class inside any listed package qualifies.
	    	if (targetPackageList.contains(app.activityInfo.packageName) &&
	    			targetNameList.contains(app.activityInfo.name)) {
	    		
	            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    		shareIntent.setType("text/plain");
	            shareIntent.setPackage(app.activityInfo.packageName);
	            // An explicit component, so each chooser entry opens that exact activity.
	            shareIntent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
	            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	            
	            targetIntentList.add(shareIntent);
	        }

	    }

	    // The first intent becomes the chooser's target and the rest are offered as extra initial
	    // entries. With no matching app, the chooser holds the SMS intent alone.
	    final Intent chooser = Intent.createChooser(targetIntentList.remove(0), null);
	    final Parcelable[] extraInitialIntents = targetIntentList.toArray(new Parcelable[0]);
	    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraInitialIntents);
	    
	    return chooser;
	}
    
	public static boolean getInstalledPackage(String packageName) {
		
	       // Starts true, so only NameNotFoundException yields false; any other Throwable is
	       // swallowed and the result stays true.
	       boolean exist = true;
	        try{
	            PackageManager pm = sharedApplicationRef.get().getPackageManager();
	            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	            exist = true;
	        }
	        catch(PackageManager.NameNotFoundException e ){
	            exist = false;
	        }
	        catch(Throwable e){}
	        return exist;
	}

    /*
     * 간단한 다이얼로그 처리를 위한 인터페이스 제공.
     */

    public static void showPositiveDialog(final String title, final String message, final Runnable positiveRunnable) {
        // A single button with the default caption. Since no negative side is given, createDialog
        // also runs positiveRunnable when the dialog is cancelled.
        createDialog(title, message, true, null, null, positiveRunnable, null);
    }

    public static void showPositiveDialog(final String title, final String message, final String positiveButtonName) {
        // A button with a custom caption that only dismisses.
        createDialog(title, message, true, positiveButtonName, null, null, null);
    }

    public static void showPositiveDialog(final String title, final String message, final String positiveButtonName, final Runnable positiveRunnable) {
        createDialog(title, message, true, positiveButtonName, null, positiveRunnable, null);
    }

    public static void showPositiveNoCancelDialog(String title, String message, final Runnable positiveRunnable) {
        showPositiveNoCancelDialog(title, message, null, positiveRunnable);
    }

    public static void showPositiveNoCancelDialog(String title, String message, String positiveButtonName) {
        showPositiveNoCancelDialog(title, message, positiveButtonName, null);
    }

    /** 취소 시 아무 동작도 하지 않는 확인 다이얼로그 표시 */
    public static void showPositiveNoCancelDialog(final String title, final String message, final String positiveButtonName, final Runnable positiveRunnable) {

        // Built without being shown, so the cancel listener can be replaced before display.
        AlertDialog.Builder builder = createDialog(title, message, false, positiveButtonName, null, positiveRunnable, null);
        // Null means there is no current activity, so nothing is shown.
        if (builder == null) {
            return;
        }
        // Replaces the listener createDialog installed, which would have run positiveRunnable on
        // back or an outside touch; here cancelling does nothing.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // do nothing
            }
        });
        builder.show();
    }

    /** 확인/취소 다이얼로그 표시, 실행 동작 콜백 제공 */
    public static void showDialog(final String title, final String message, final Runnable positiveRunnable, final Runnable negativeRunnable) {
        // Both buttons get default captions; cancelling runs negativeRunnable when one is given.
        createDialog(title, message, true, null, null, positiveRunnable, negativeRunnable);
    }

    /** 이 파라미터 순서로 호출되도록 주의!!! (positive, negative) */
    public static void showDialog(final String title, final String message, final String positiveButtonName, final String negativeButtonName) {

        // Both buttons appear because the names are non-null, even though there are no actions.
        createDialog(title, message, true, positiveButtonName, negativeButtonName, null, null);
    }

    /** 이 파라미터 순서로 호출되도록 주의!!! (positive, negative, runnable, runnable)
     * @param title 다이얼로그 이름
     * @param message 다이얼로그 설명
     * @param positiveButtonName 확인 버튼의 이름. null이면 기본 이름을 사용한다.
     * @param negativeButtonName 취소 버튼의 이름. null이면 기본 이름을 사용한다.
     * @param positiveRunnable 확인 버튼을 클릭했을때
     * @param negativeRunnable 취소 버튼을 클릭했을때
     */
    public static void showDialog(final String title, final String message, final String positiveButtonName, final String negativeButtonName, final Runnable positiveRunnable, final Runnable negativeRunnable) {

        createDialog(title, message, true, positiveButtonName, negativeButtonName, positiveRunnable, negativeRunnable);
    }

    /** 다이얼로그 표시하면서 빌더 객체를 제공한다.
     * 보통은 빌더 객체 리턴없이 사용할 것, 가끔 다이얼로그를 표시하지 않고 표시까지 딜레이를 시킬때도 있을 것이다.
     * show 파라미터를 false로 하여 사용할것
     */
    public static AlertDialog.Builder createDialog(final String title, final String message, final boolean show, final String positiveButtonName, final String negativeButtonName, final Runnable positiveRunnable, final Runnable negativeRunnable) {

        // Without a current activity nothing is built, null is returned and no runnable ever runs.
        if (JBFeature.isCurrentActivity()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getCurrentActivity());
            if (title != null) {

                alert.setTitle(title);
            }
            if (message != null) {

                alert.setMessage(message);
            }

            // A positive button is added if a caption or an action is given. A null caption falls
            // back to the registered default, which is null before register.
            if (positiveButtonName != null || positiveRunnable != null) {

                alert.setPositiveButton((positiveButtonName == null ? defaultPositiveButtonName : positiveButtonName), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The runnable runs before dismiss, so it can open another dialog from the
                        // click.
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }

                        dialog.dismiss();
                    }
                });
                // With no negative side, cancelling counts as confirming: the positive runnable
                // runs on back or an outside touch.
                if (negativeButtonName == null && negativeRunnable == null) {

                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }
                        }
                    });
                }
            }

            // A negative button is added if a caption or an action is given.
            if (negativeButtonName != null || negativeRunnable != null) {

                alert.setNegativeButton((negativeButtonName == null ? defaultNegativeButtonName : negativeButtonName), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }

                        dialog.dismiss();
                    }
                });
                // Only when there is an action does cancel map to the negative side; a negative
                // caption alone leaves cancel with no listener, so cancelling runs nothing.
                if (negativeRunnable != null) {

                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }
                        }
                    });
                }
            }

            alert.create();
            // With show false the builder is returned unshown for the caller to show later.
            if (show) {
                alert.show();
            }

            return alert;
        }

        return null;
    }

    /*
     * 권한 체크. (마시멜로 이상 버전에서.)
     */

    public static boolean isGrantedPermission(String permission) {

        // Below API 23 the check is skipped and true is returned; from 23 on, a missing activity
        // yields false.
        boolean result = true;
        Activity activity = JBFeature.getCurrentActivity();

        if (Build.VERSION.SDK_INT >= 23) {

            if (activity != null) {
                result = ContextCompat.checkSelfPermission(activity, permission) == Permission.GRANTED;
            }
            else {
                result = false;
            }
        }

        return result;
    }

    public static boolean isDeniedPermission(String permission) {

        // Mirrors isGrantedPermission but defaults to false, so with no activity on API 23 or
        // later both methods return false.
        boolean result = false;
        Activity activity = JBFeature.getCurrentActivity();

        if (Build.VERSION.SDK_INT >= 23 && activity != null) {
            result = ContextCompat.checkSelfPermission(activity, permission) == Permission.DENIED;
        }

        return result;
    }

    public static boolean shouldShowPermissionRequest(String permission) {

        Activity activity = JBFeature.getCurrentActivity();
        // After a denial, false means the platform will no longer show a rationale; the result
        // listener uses this to spot a permanent denial.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void cacheRequestPermission(String permissionKey, OnRequestPermissionResult grantResults) {

        // Duplicates are not filtered: a permission queued twice appears twice in the request.
        cachePermissionKeyList.add(permissionKey);
        cachePermissionResultList.add(grantResults);
    }

    public static void cacheRequestPermissionMessage(String permissionMessageKey) {

        cachePermissionMessageKeyList.add(permissionMessageKey);
    }

    public static void cacheRequestPermissionMessage(String permissionMessageKey, boolean first) {

        // With first set to true, the message list restarts with just this key.
        if (first) {

            cachePermissionMessageKeyList.clear();
            cachePermissionMessageKeyList.add(permissionMessageKey);
        }
        else {
            cachePermissionMessageKeyList.add(permissionMessageKey);
        }
    }

    public static void performRequestPermissions() {

        JBFeature.performRequestPermissions(null);
    }

    public static void performRequestPermissions(final OnRequestPermissionResult r) {

        // Both lists must be non-empty and the current activity must be a JBCActivity; otherwise
        // nothing happens and the queued entries stay for a later call.
        if (cachePermissionKeyList.size() > 0 && cachePermissionResultList.size() > 0) {

            final Activity activity = JBFeature.getCurrentActivity();
            if (activity != null && activity instanceof JBCActivity) {

                final JBCActivity jbcActivity = (JBCActivity) activity;

                // Sized now and filled after the listener is registered, before any request is
                // sent.
                final String[] permissions = new String[cachePermissionKeyList.size()];

                // result
                jbcActivity.putOnRequestPermissionResult(0, new JBCActivity.OnRequestPermissionResultListener() {

                    // Registered under request code 0, the same code passed to requestPermissions
                    // below.
                    @Override
                    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

                        /*
                         * 거부되었고 더 이상 요청 안내를 보일 수 없는 권한의 거부 메시지를 모아 표시한다.
                         */

                        String message = "";
                        // Iterates the listener's own permissions parameter, which shadows the
                        // outer array.
                        for (int i = 0; i < permissions.length; i++) {

                            final String permissionKey = permissions[i];
                            // A denied permission with no rationale allowed contributes its
                            // "-deny" text. Two such permissions give "textA\ttextB\t", with a
                            // trailing tab.
                            if (grantResults[i] == Permission.DENIED && !JBFeature.shouldShowPermissionRequest(permissionKey)) {
                                message += JBFeature.getMessage(permissionKey, DENY);
                                message += "\t";
                            }
                        }

                        // One dialog with all the denial texts. Its completion is a no-op, so the
                        // callbacks below run without waiting for it.
                        if (message.length() > 0) {

                            final String finalMessage = message;
                            JBFeature.performShowDialogMessage(finalMessage, new Runnable() { @Override public void run() { /* no op */ } });
                        }

                        // 여러 cache callback
                        for (OnRequestPermissionResult result : JBFeature.cachePermissionResultList) {
                            // Each cached callback gets the same arrays, and the one-off r is
                            // called after them.
                            if (result != null) {
                                result.onRequestPermissionResult(permissions, grantResults);
                            }
                        }

                        // 일시 callback
                        if (r != null) {
                            r.onRequestPermissionResult(permissions, grantResults);
                        }

                        // request code 에 대한 허가/거부 액션 리스너를 제거
                        jbcActivity.removeOnRequestPermissionResult(requestCode);

                        // Cleared after all callbacks, so the next batch starts empty; the message
                        // keys are cleared too.
                        JBFeature.cachePermissionKeyList.clear();
                        JBFeature.cachePermissionResultList.clear();
                        JBFeature.cachePermissionMessageKeyList.clear();
                    }
                });

                // Copies the queued names in queue order, so index i matches the i-th cached
                // entry.
                int permissionsIndex = 0;
                for (final String permission : cachePermissionKeyList) {
                    permissions[permissionsIndex++] = permission;
                }

                String message = "";
                // Joined with newlines and no trailing newline: keys "a" and "b" give the
                // "a-request" text, "\n", then the "b-request" text.
                for (int i = 0; i < cachePermissionMessageKeyList.size(); i++) {

                    message += JBFeature.getMessage(cachePermissionMessageKeyList.get(i), REQUEST);
                    if (i != cachePermissionMessageKeyList.size() - 1) {
                        message += "\n";
                    }
                }

                final String finalMessage = message;
                // The prompt and the request run inside the Runnable handed to
                // JBThread.runAsyncOnMain, not on the calling path.
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        // An empty prompt skips the dialog and requests at once; otherwise the
                        // request is sent only after OK on, or cancel of, the single-button
                        // dialog.
                        JBFeature.performShowDialogMessage(finalMessage, new Runnable() {
                            @Override
                            public void run() {

                                // Request code 0 matches the listener registered above.
                                ActivityCompat.requestPermissions(jbcActivity, permissions, 0);
                            }
                        });
                    }
                });
            }
        }
    }

    private static void performShowDialogMessage(String message, Runnable completion) {

        // A null or empty message runs completion directly, with no dialog.
        if (message != null && message.length() > 0) {

            final List<String> messageList = new ArrayList<String>();
            messageList.add(message);

            JBFeature.performShowDialogMessageList(messageList, completion);
        }
        else {
            completion.run();
        }
    }

    private static void performShowDialogMessageList(List<String> messageList, Runnable completion) {

        // Shows the first message; on confirm or cancel, which run the same runnable, it recurses
        // on the remaining messages and runs completion once the list is empty. If no dialog can
        // be shown, the chain stops and completion is not reached.
        if (messageList.size() > 0) {

            final String message = messageList.get(0);

            JBFeature.showPositiveDialog(null, message, new Runnable() {
                @Override
                public void run() {

                    // Works on a copy, so the caller's list is never modified.
                    final List<String> newMessageList = new ArrayList<String>(messageList);
                    newMessageList.remove(0);

                    JBFeature.performShowDialogMessageList(newMessageList, completion);
                }
            });
        }
        else {
            completion.run();
        }
    }
}
