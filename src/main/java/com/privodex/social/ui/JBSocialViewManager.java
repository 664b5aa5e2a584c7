/*
 * Hosts a JBSocialViewable inside a parent layout, relays its events to an outer OnEventListener,
 * and launches Android share intents for the saved image. The constructor registers itself as the
 * view's listener and adds the view to the parent. onSocialViewEvented forwards every view event,
 * then maps it to a manager Event, opens a filtered chooser for MORE, or sends the image straight
 * to one installed app. Both launch paths read the file path stored by setOriginalBitmap.
 * releaseSocialViewable detaches the view and drops the reference.
 */
package com.privodex.social.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JBSocialViewManager implements JBSocialViewable.OnEventListener {

    private static final String TAG = "SocialViewMan";

    private ViewGroup parentLayout;

    private JBSocialViewable socialViewable;
    private Bitmap thumbnailBitmap;
    private String originalFilePath;
    private Bitmap originalBitmap;
    private JBMetadata originalMetadata;

    private OnEventListener listener;

    public enum Event {
        SAVE_COMPLETED, BACK, HOME, EDIT
    }

    public interface OnEventListener {
        public void socialViewManagerViewOnEvented(JBSocialViewManager manager, JBSocialViewable.Event event, Map<String, Object> info);
        public void socialViewManagerOnEvented(JBSocialViewManager manager, Event event);
    }

    public JBSocialViewManager(ViewGroup parent, JBSocialViewable view, Bitmap thumbnail) {
        parentLayout = parent;
        socialViewable = view;
        thumbnailBitmap = thumbnail;

        if (socialViewable != null) {
            socialViewable.setOnEventListener(this);
            // -1 and -1 are MATCH_PARENT for width and height, so the view fills the parent. With
            // a null parent the listener is still set but the view is not attached.
            if (parentLayout != null) parentLayout.addView(view.getView(), -1, -1);
        }

    }

    @Override
    protected void finalize() throws Throwable {

        // Detaches the view when the manager is garbage-collected, unless releaseSocialViewable
        // already ran.
        releaseSocialViewable();

        super.finalize();
    }

    public void releaseSocialViewable() {

        // Clearing the reference makes later calls do nothing; removal uses the parent given to
        // the constructor.
        if (socialViewable != null) {
            parentLayout.removeView(socialViewable.getView());
            socialViewable = null;
        }

    }

    public JBSocialViewable getSocialViewable() {
        return socialViewable;
    }

    public void setListener(OnEventListener listener) {
        this.listener = listener;
    }


    public void setSaveViewSaveProgress(float progress, boolean animated) {
        // Forwards straight to the hosted view, so it must not have been released yet.
        socialViewable.setSaveProgress(progress, animated);
    }

    public void setOriginalBitmap(Bitmap bitmap, String originalFilePath, JBMetadata metadata) {

        // Marks the view as saved if it is not already, then stores the image data; a repeated
        // call overwrites the stored values.
        if (!socialViewable.getSaveCompleted()) {
            socialViewable.setSaveCompleted(true);
        }

        this.originalBitmap = bitmap;
        this.originalMetadata = metadata;
        this.originalFilePath = originalFilePath;

    }


    @Override
    public void onSocialViewEvented(JBSocialViewable view, JBSocialViewable.Event event, Map<String, Object> info) {

        // With no listener registered nothing happens at all, including the share launches below.
        if (listener != null) {

            // The raw event and its info map always go out first, before any mapped event or
            // launch.
            listener.socialViewManagerViewOnEvented(this, event, info);

            if (event == JBSocialViewable.Event.BACK) {
                listener.socialViewManagerOnEvented(this, Event.BACK);
            }
            else if (event == JBSocialViewable.Event.EDIT || event == JBSocialViewable.Event.EDIT_MORE_PIC) {
                // EDIT and EDIT_MORE_PIC both become the single manager EDIT event.
                listener.socialViewManagerOnEvented(this, Event.EDIT);
            }
            else if (event == JBSocialViewable.Event.HOME) {
                listener.socialViewManagerOnEvented(this, Event.HOME);
            }
            else if (event == JBSocialViewable.Event.SAVED) {
                listener.socialViewManagerOnEvented(this, Event.SAVE_COMPLETED);
            }
            else if (event == JBSocialViewable.Event.MORE) {
                launchMore();
            }
            else if (event != JBSocialViewable.Event.PROMOTION && event.asSocialType() != JBSocialType.NONE) {
                launchSocial(event);
            }
        }
    }

    public void launchMore() {

        Context context = parentLayout.getContext();

        Intent shareQueryIntent = new Intent();
        shareQueryIntent.setAction("android.intent.action.SEND");
        // Needs setOriginalBitmap to have supplied the path first; a null path makes new File
        // throw. Other apps get the file through the manifest's FileProvider.
        Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(originalFilePath));

        shareQueryIntent.setType("image/*");

        List<Intent> targets = new ArrayList<>();
        // Every activity that accepts an image SEND is listed. One explicit intent is kept per
        // activity, except for the five packages that JBSocialType gives to the dedicated share
        // buttons.
        List<ResolveInfo> candidates = context.getPackageManager().queryIntentActivities(shareQueryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo candidate : candidates) {
            Log.w("test", "package : " + candidate.activityInfo.packageName);
            if (!candidate.activityInfo.packageName.equals("com.instagram.android") &&
                    !candidate.activityInfo.packageName.equals("com.facebook.katana") &&
                    !candidate.activityInfo.packageName.equals("com.tumblr") &&
                    !candidate.activityInfo.packageName.equals("com.twitter.android") &&
                    !candidate.activityInfo.packageName.equals("com.yahoo.mobile.client.android.flickr")) {
                Intent shareTargetIntent = new Intent();
                shareTargetIntent.setAction("android.intent.action.SEND");
                shareTargetIntent.setType("image/*");
                // Each target gets the stream and its own read grant; the query intent carries
                // neither and is used only for matching.
                shareTargetIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareTargetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareTargetIntent.setPackage(candidate.activityInfo.packageName);
                shareTargetIntent.setComponent(new ComponentName(candidate.activityInfo.packageName, candidate.activityInfo.name));

                targets.add(shareTargetIntent);
            }
        }

        // The first target becomes the chooser's main intent and the rest are added as initial
        // intents, so every filtered target appears in the chooser.
        Intent chooserIntent = Intent.createChooser(targets.remove(0), null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[] {}));
        JBFeature.startActivity(chooserIntent);

    }

    public void launchSocial(JBSocialViewable.Event event) {

        Context context = parentLayout.getContext();

        // The social type supplies both the package to address and the name shown in the install
        // message.
        JBSocialType socialType = event.asSocialType();
        String socialName = socialType.getName();
        Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(originalFilePath));
        try {
            // 앱 설치 여부 점검
            PackageInfo info = context.getPackageManager().getPackageInfo(socialType.getPackageName(), PackageManager.GET_ACTIVITIES);
            Intent shareIntent =  new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getPackageInfo above throws NameNotFoundException when the package is absent, which
            // leads to the install toast. setPackage limits resolution to that app's activities.
            shareIntent.setPackage(info.applicationInfo.packageName);

            // The two types listed here are started through the parent layout's context; all
            // others go through JBFeature.startActivity.
            if (socialType == JBSocialType.TWITTER || socialType == JBSocialType.INSTAGRAM) {
                context.startActivity(shareIntent);
            } else {
                JBFeature.startActivity(shareIntent);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // The localized message is a format string that receives the app's display name.
            Toast.makeText(context, String.format(JBResource.getString("share_app_install_message"), socialName), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            // Other failures inside the try, such as from starting the activity, are only printed.
            e.printStackTrace();
        }

    }

}
