/*
 * Identifies the share targets and gives, for each constant, the Android package name used to
 * check for and address the installed app, and the display name used in messages. NONE yields an
 * empty string for both.
 */
package com.privodex.social.ui;

public enum JBSocialType {
    INSTAGRAM, FACEBOOK, TWITTER, WEIBO, TUMBLR, FLICKR, NONE;

    public String getPackageName() {
        return this == INSTAGRAM ? "com.instagram.android" : this == FACEBOOK ? "com.facebook.katana" :
                this == TWITTER ? "com.twitter.android" : this == TUMBLR ? "com.tumblr" :
                        this == FLICKR ? "com.yahoo.mobile.client.android.flickr" : this == WEIBO ? "com.sina.weibo" : "";
    }

    public String getName() {
        return this == INSTAGRAM ? "Instagram" : this == FACEBOOK ? "Facebook" :
                this == TWITTER ? "Twitter" : this == TUMBLR ? "Tumblr" :
                        this == FLICKR ? "Flickr" : this == WEIBO ? "Weibo" : "";
    }
}
