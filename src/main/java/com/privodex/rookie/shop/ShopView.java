/*
 * Builds a vertical full-screen panel of close button, upgrade banner and pack rows, and routes
 * every buy tap through purchase. The premium pack opens the premium in-app view on this view's
 * parent and learns its outcome through the OnInAppViewListener callbacks; other packs call
 * JBCInAppService.purchase directly. Both paths end in purchased, which rebuilds the rows so owned
 * packs show as owned and then tells the OnListener. The static helpers add the shop invisible,
 * fade it in, and fade it out and detach it, in that order.
 */
package com.privodex.rookie.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.rookie.R;
import com.privodex.rookie.RookieInfo;

import java.util.HashMap;

/**
 * The full-screen shop: the upgrade banner, then one row per pack with its price and a buy button
 * (the premium pack's opens the premium purchase view). Purchases go through JBCInAppService.
 */
public class ShopView extends LinearLayout implements JBCAbstractInAppView.OnInAppViewListener {

    public interface OnListener {
        void onInAppShopViewPurchased(ShopView inAppShopView, String[] inAppKeys);
        void onInAppShopViewClosed(ShopView inAppShopView);
    }

    public interface Completable {
        void complete(ShopView shopView);
    }

    /**
     * PACK_KEYS and PACK_NAMES are parallel, and index 0 must stay the premium upgrade:
     * refreshPacks checks premium ownership by index 0 while purchase checks it by key.
     */
    private static final String[] PACK_KEYS = { RookieInfo.IAB_UPGRADE_2_KEY, RookieInfo.IAB_FILTER_KEY,
            RookieInfo.IAB_STICKER_KEY, RookieInfo.IAB_SHAPE_KEY, RookieInfo.IAB_LAYOUT_KEY };
    private static final int[] PACK_NAMES = { R.string.shop_premium_pack, R.string.iap_filters_pack,
            R.string.iap_stickers_pack, R.string.iap_shapes_pack, R.string.iap_magazines_pack };

    private final ShopUpgradeControl upgradeControl;
    private final LinearLayout packLayout;
    private final String accessPoint;
    private OnListener onListener;

    public ShopView(Context context, HashMap<String, String> options) {
        super(context);
        // Only the accessPoint option is read; purchase hands it on to the premium view.
        accessPoint = options != null ? options.get("accessPoint") : null;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(24, 24, 28));
        setClickable(true);  // touches stop here, not on the screen below

        Button closeButton = new Button(context);
        closeButton.setText(R.string.shop_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListener != null)
                    onListener.onInAppShopViewClosed(ShopView.this);
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        upgradeControl = new ShopUpgradeControl(context);
        // Zero height with weight 1 gives the banner all the height left after the close button
        // and the pack list.
        addView(upgradeControl, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        packLayout = new LinearLayout(context);
        packLayout.setOrientation(VERTICAL);
        addView(packLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshPacks();
    }

    /** One row a pack: its name, and its price on a buy button, or "Owned". */
    private void refreshPacks() {
        // Rows are rebuilt from scratch on every call, so ownership and prices are read fresh each
        // time.
        packLayout.removeAllViews();
        for (int i = 0; i < PACK_KEYS.length; i++) {
            final String key = PACK_KEYS[i];
            // Premium ownership is asked through its own call rather than by key.
            boolean owned = i == 0 ? JBCInAppService.getOwnedPremiumPack() : JBCInAppService.getOwnedInApp(key);
            LinearLayout row = new LinearLayout(getContext());
            TextView name = new TextView(getContext());
            name.setText(PACK_NAMES[i]);
            name.setTextColor(Color.WHITE);
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            Button buyButton = new Button(getContext());
            buyButton.setText(owned ? getContext().getString(R.string.shop_owned) : JBCInAppService.getPriceString(key));
            // An owned pack shows the owned label and its button is disabled, so purchase cannot
            // be reached again from that row.
            buyButton.setEnabled(!owned);
            buyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchase(key);
                }
            });
            row.addView(buyButton);
            packLayout.addView(row);
        }
    }

    private void purchase(final String inAppKey) {
        // The premium pack is not bought directly: its view is presented over this shop's parent,
        // which must therefore be a ViewGroup, with empty options.
        if (inAppKey.equals(RookieInfo.IAB_UPGRADE_2_KEY)) {
            JBCAbstractInAppView inAppView = JBCInAppService.getPremiumInAppView(getContext());
            inAppView.setAccessPoint(accessPoint);
            inAppView.setOnInAppViewListener(this);
            inAppView.present((ViewGroup) getParent(), new HashMap<String, String>(), null);
            return;
        }
        // Only a completed purchase refreshes the rows and tells the listener; an error leaves
        // everything as it was.
        JBCInAppService.purchase(inAppKey, new JBCInAppBilling.OnPurchaseListener() {
            @Override
            public void onPurchaseComplete(String key) {
                purchased(key);
            }

            @Override
            public void onPurchaseError(String key, int error) {
            }
        });
    }

    private void purchased(String inAppKey) {
        // Rows are refreshed before the listener runs, so a listener reading the shop sees the new
        // owned state; the key goes out wrapped in a one-element array.
        refreshPacks();
        if (onListener != null)
            onListener.onInAppShopViewPurchased(this, new String[] { inAppKey });
    }

    public void setOnListener(OnListener listener) {
        onListener = listener;
    }

    public void setVideoCallback(ShopUpgradeControl.VideoStateCallback callback) {
        upgradeControl.setVideoCallback(callback);
    }

    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView inAppView, String inAppKey) {
        // The premium view is released before the rows refresh and the listener is told.
        inAppView.release(null);
        purchased(inAppKey);
    }

    @Override
    public void onInAppViewClosed(JBCAbstractInAppView inAppView) {
        // Closing the premium view leaves the shop itself open.
        inAppView.release(null);
    }

    /** Adds the shop over the parent, not yet visible: animateInAppShopView shows it. */
    public static ShopView presentInAppShopViewWithoutAnimation(ViewGroup parent, HashMap<String, String> options,
                                                               Completable initCompletion, Completable presentCompletion) {
        ShopView shopView = new ShopView(parent.getContext(), options);
        // The view starts at alpha 0; initCompletion runs before it is attached, presentCompletion
        // after it is in the parent.
        shopView.setAlpha(0f);
        if (initCompletion != null)
            initCompletion.complete(shopView);
        // Fills the parent; being clickable, it takes the touches that would otherwise reach the
        // views beneath.
        parent.addView(shopView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (presentCompletion != null)
            presentCompletion.complete(shopView);
        return shopView;
    }

    public static void animateInAppShopView(final ShopView shopView, HashMap<String, String> options, final Completable completion) {
        // Fades from the alpha set at presentation to fully opaque over 250 ms; completion runs
        // when the fade ends, and options is not read.
        shopView.animate().alpha(1f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (completion != null)
                    completion.complete(shopView);
            }
        });
    }

    public static void releaseInAppShopView(final ShopView shopView, HashMap<String, String> options, final Runnable completion) {
        // The banner's callback is cleared first, so no videoPrepared report reaches the caller
        // during or after the fade-out.
        shopView.setVideoCallback(null);
        shopView.animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The parent check lets the end action still run its completion if the view was
                // detached during the fade.
                if (shopView.getParent() != null)
                    ((ViewGroup) shopView.getParent()).removeView(shopView);
                if (completion != null)
                    completion.run();
            }
        });
    }
}
