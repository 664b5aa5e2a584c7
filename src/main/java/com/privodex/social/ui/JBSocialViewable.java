/*
 * Contract between a share screen and its controller. The view exposes its Android View, reports
 * user actions as Event values with an info map to one OnEventListener, and accepts save progress,
 * completion state and show or hide animations. Event also turns button tag strings into events,
 * maps share events to JBSocialType and gives log labels.
 */
package com.privodex.social.ui;

import android.view.View;

import java.util.Map;

public interface JBSocialViewable {

    public enum Event {
        BACK, HOME, EDIT, EDIT_MORE_PIC, INSTAGRAM, FACEBOOK, TWITTER_WEIBO, TUMBLR, FLICKR, MORE, OPEN_IN, SAVED, PROMOTION, NONE;

        public static Event fromString(String tag) {
            // Recognises the tags the share panel's buttons carry, plus "openin" and "promo"; any
            // other string gives NONE, and a null tag throws NullPointerException.
            return tag.equals("edit") ? EDIT : tag.equals("instagram") ? INSTAGRAM : tag.equals("facebook") ? FACEBOOK :
                    tag.equals("twitter") ? TWITTER_WEIBO : tag.equals("tumblr") ? TUMBLR : tag.equals("flickr") ? FLICKR :
                            tag.equals("more") ? MORE : tag.equals("openin") ? OPEN_IN : tag.equals("promo") ? PROMOTION : NONE;
        }

        public JBSocialType asSocialType() {
            // Only five share events map to a social type, with TWITTER_WEIBO mapping to TWITTER;
            // every other event, MORE included, maps to NONE.
            return this == INSTAGRAM ? JBSocialType.INSTAGRAM : this == FACEBOOK ? JBSocialType.FACEBOOK :
                    this == TWITTER_WEIBO ? JBSocialType.TWITTER   : this == TUMBLR ? JBSocialType.TUMBLR :
                            this == FLICKR ? JBSocialType.FLICKR : JBSocialType.NONE;
        }

        public String asLogName() {
            // NONE gets an empty label.
            return this == BACK ? "Back" : this == EDIT ? "Edit" : this == INSTAGRAM ? "Instagram" :
                    this == FACEBOOK ? "Facebook" : this == TWITTER_WEIBO ? "Twitter" : this == TUMBLR ? "Tumblr" :
                            this == FLICKR ? "Flickr" : this == MORE ? "More" : this == HOME ? "Home" :
                                    this == PROMOTION ? "PromotionBanner" : this == EDIT_MORE_PIC ? "EditMorePic" :
                                            this == OPEN_IN ? "OpenIn" : this == SAVED ? "Saved" : "";
        }
    }

    public interface OnEventListener {
        public void onSocialViewEvented(JBSocialViewable view, Event event, Map<String, Object> info);
    }

    public View getView();
    public void setOnEventListener(OnEventListener listener);

    public void showShareViewAnimated(Runnable endRunnable);
    public void hideShareViewAnimated(Runnable endRunnable);

    public void setSaveProgress(float progress, boolean animated);
    public void setSaveCompleted(boolean completed);

    public boolean getSaveCompleted();

}
