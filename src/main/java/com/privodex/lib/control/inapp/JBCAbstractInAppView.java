/*
 * Base class for purchase overlays. Each view becomes the static shared one when constructed.
 * present attaches it to a parent and runs the completion, release drops the shared reference, and
 * subclasses supply purchase.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * A purchase view shown over a screen. The one made last, until released, is the shared one
 * (the back key closes it).
 */
public abstract class JBCAbstractInAppView extends RelativeLayout {

    public interface OnInAppViewListener {
        void onInAppViewPurchased(JBCAbstractInAppView inAppView, String inAppKey);
        void onInAppViewClosed(JBCAbstractInAppView inAppView);
    }

    /**
     * Static, so it holds the last constructed view, and its context, until that view's release
     * runs.
     */
    private static JBCAbstractInAppView sharedInAppView;

    protected String accessPoint;
    protected OnInAppViewListener inAppViewListener;

    public JBCAbstractInAppView(Context context) {
        super(context);
        sharedInAppView = this;
    }

    public static JBCAbstractInAppView getSharedInAppView() {
        return sharedInAppView;
    }

    /** Where the view was opened from, for the purchase events. */
    public void setAccessPoint(String accessPoint) {
        this.accessPoint = accessPoint;
    }

    public void setOnInAppViewListener(OnInAppViewListener listener) {
        inAppViewListener = listener;
    }

    public void present(ViewGroup parent, HashMap<String, String> options, Runnable completion) {
        // The view must not already have a parent, since ViewGroup.addView throws
        // IllegalStateException in that case.
        parent.addView(this);
        // The completion runs synchronously, right after the view is added.
        if (completion != null)
            completion.run();
    }

    /** Subclasses remove the view and run the completion. */
    public void release(Runnable completion) {
        // Cleared only while this view is still the shared one, so releasing an older view leaves
        // a newer one shared.
        if (sharedInAppView == this)
            sharedInAppView = null;
    }

    public abstract void purchase(String inAppKey);
}
