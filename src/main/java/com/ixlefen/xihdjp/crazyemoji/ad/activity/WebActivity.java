/*
 * Builds a title line and a full-size WebView in code and loads one of two bundled HTML pages,
 * chosen by the intent's "flg" extra.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a document shipped in assets under the title passed: extra "flg" 2 is the user agreement,
 * 1 the privacy statement.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);
        WebView web = new WebView(this);
        // Only flg 2 selects the agreement page. A missing extra defaults to 1, and any other
        // number also falls through to the privacy page.
        web.loadUrl(getIntent().getIntExtra("flg", 1) == 2
                ? "file:///android_asset/user_agreement.html" : "file:///android_asset/privacy.html");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        // The WebView is given MATCH_PARENT in a vertical layout, so it fills whatever height the
        // title leaves.
        root.addView(web, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }
}
