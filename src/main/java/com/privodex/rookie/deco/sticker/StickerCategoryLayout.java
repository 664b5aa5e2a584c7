/*
 * Builds a full-screen picker made of a blurred background, a cancel label and a vertical scroll
 * of category titles, each above a horizontal row of thumbnails. refreshList rebuilds every row
 * from StickerObject.stickerCategoryList. It runs on construction, each time the picker is shown
 * and after a purchase, so the lock state follows ownership. A tap on an unlocked thumbnail
 * reports the category and item indices to the delegate. A tap on a locked thumbnail opens the
 * shop, whose close and purchase callbacks come back to this layout.
 */
package com.privodex.rookie.deco.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.R;
import com.privodex.rookie.RookieInfo;
import com.privodex.rookie.shop.ShopView;

import java.util.HashMap;

/**
 * The sticker picker over a blurred screenshot: one row of stickers a category. Categories whose
 * name does not start with "default:" belong to the sticker pack and stay locked (dimmed; a tap
 * opens the shop) until the pack is owned.
 */
public class StickerCategoryLayout extends FrameLayout implements ShopView.OnListener {

    /**
     * Implemented by the picker's owner. category and position are indices into
     * stickerCategoryList and into that category's items, the same pair StickerItemInfo's
     * constructor takes.
     */
    public interface StickerCategoryDelegate {
        void stickerCategoryItemClickListener(int category, int position);
        void stickerCategoryCancelListener();
    }

    private StickerCategoryDelegate delegate;
    private final ImageView backgroundImageView;
    private final LinearLayout listLayout;
    /**
     * Set each time the picker is opened and kept while it is hidden, so it always reflects how
     * the last opening happened.
     */
    private boolean returnToFilterController = false;
    /**
     * Non-null only while a shop opened from this layout is showing.
     */
    private ShopView shopView;

    public StickerCategoryLayout(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden until toggleLayoutState turns it on. It is clickable so touches on it do not
        // reach the views below.
        setVisibility(INVISIBLE);
        setClickable(true);

        backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setTextColor(Color.WHITE);
        int padding = JBResource.getPxInt(16);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) delegate.stickerCategoryCancelListener();
            }
        });
        contentLayout.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        // Zero height with weight 1 lets the list take all the height the cancel label leaves.
        contentLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        refreshList();
    }

    /**
     * A category is free when its name starts with "default:". Any other category stays locked
     * until the sticker key is owned, and that one key unlocks all of them at once.
     */
    private static boolean isLocked(StickerObject category) {
        return !category.getCategoryName().startsWith("default:") && !JBCInAppService.getOwnedInApp(RookieInfo.IAB_STICKER_KEY);
    }

    /** A title and a row of sticker thumbnails for every category. */
    private void refreshList() {
        // Every call discards and recreates all titles and thumbnails, decoding each thumbnail
        // asset again.
        listLayout.removeAllViews();
        int size = JBResource.getPxInt(72);
        int padding = JBResource.getPxInt(8);
        for (int i = 0; i < StickerObject.stickerCategoryList.size(); i++) {
            final StickerObject category = StickerObject.stickerCategoryList.get(i);
            final boolean locked = isLocked(category);

            TextView title = new TextView(getContext());
            // replace removes every "default:", so "default:Basic" shows as "Basic".
            String name = category.getCategoryName().replace("default:", "");
            title.setText(locked ? name + "  " + getContext().getString(R.string.sticker_locked) : name);
            title.setTextColor(Color.WHITE);
            title.setPadding(padding, padding, padding, 0);
            listLayout.addView(title);

            LinearLayout row = new LinearLayout(getContext());
            for (int j = 0; j < category.getItemCount(); j++) {
                // Copies of the loop indices, captured by the click listener.
                final int categoryIndex = i, position = j;
                ImageView item = new ImageView(getContext());
                item.setImageBitmap(StickerItemInfo.loadBitmap(getContext(), category.getItemName(j)));
                item.setPadding(padding, padding, padding, padding);
                item.setAlpha(locked ? 0.4f : 1.0f);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Locking is checked again at tap time instead of using the captured
                        // locked flag, so a purchase made since the last rebuild already counts.
                        if (isLocked(category)) showShopView();
                        else if (delegate != null) delegate.stickerCategoryItemClickListener(categoryIndex, position);
                    }
                });
                row.addView(item, new LinearLayout.LayoutParams(size, size));
            }
            HorizontalScrollView rowScroll = new HorizontalScrollView(getContext());
            rowScroll.addView(row);
            listLayout.addView(rowScroll);
        }
    }

    private void showShopView() {
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("accessPoint", "Sticker");
        // The shop is kept in shopView so that dismiss can close it. This layout becomes its
        // listener before it animates in.
        shopView = ShopView.presentInAppShopViewWithoutAnimation(this, options, null, null);
        shopView.setOnListener(this);
        ShopView.animateInAppShopView(shopView, options, null);
    }

    public void setOnStickerCategoryDelegate(StickerCategoryDelegate delegate) {
        this.delegate = delegate;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundImageView.setImageBitmap(bitmap);
    }

    /**
     * Shows or hides the picker. fromActionController: opened from the sticker tool's menu, so a
     * cancel returns to the tool instead of leaving it.
     */
    public void toggleLayoutState(boolean fromActionController, boolean isTurnOn) {
        if (isTurnOn) {
            // Only an opening sets the flag; hiding leaves it for isReturnToFilterController to
            // read.
            returnToFilterController = fromActionController;
            refreshList();
        }
        setVisibility(isTurnOn ? VISIBLE : INVISIBLE);
    }

    public boolean isReturnToFilterController() {
        return returnToFilterController;
    }

    public ShopView getShopView() {
        return shopView;
    }

    @Override
    public void onInAppShopViewClosed(ShopView inAppShopView) {
        ShopView.releaseInAppShopView(inAppShopView, null, null);
        shopView = null;
    }

    @Override
    public void onInAppShopViewPurchased(ShopView inAppShopView, String[] inAppKeys) {
        // The shop stays open; only the rows are rebuilt, so bought categories lose their dimming
        // and lock label.
        refreshList();
    }

    public void dismiss() {
        // Closes an open shop through the same path a user close takes, then drops the background
        // bitmap.
        if (shopView != null) onInAppShopViewClosed(shopView);
        backgroundImageView.setImageBitmap(null);
    }
}
