/*
 * Fetches one channel's news on a new background thread per call and reports back through a
 * main-thread Handler, so both listener methods run on the UI thread. The server address is read
 * on the caller's thread before the thread starts. The body is parsed with News, and every failure
 * path ends in a single onNewsFail call.
 */
package com.ixlefen.xihdjp.crazyemoji.ui.https;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ad.application.App;
import com.ixlefen.xihdjp.crazyemoji.ui.entity.News;
import com.ixlefen.xihdjp.crazyemoji.ui.listener.OnNewsListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Asks the news server (address: the "news_server" setting, R.string.news_server by default) for
 * one channel's items; the listener hears back on the main thread.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    private static RequestManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the one instance; it is synchronized so two threads cannot both create one.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    public void requestNews(final String type, final OnNewsListener listener) {
        Context context = App.getContext();
        final String server = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("news_server", context.getString(R.string.news_server));
        new Thread(() -> {
            // -1 is only reported when the failure comes before a response code is read, such as a
            // connect error.
            int code = -1;
            String info;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(server + "?type=" + URLEncoder.encode(type, "UTF-8")).openConnection();
                // Timeouts are in milliseconds: 5 s to connect and 10 s per read.
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                code = c.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // The "\\A" delimiter makes next() return the whole body as one token. An
                    // empty body or bad JSON throws, and the catch below reports it with code
                    // still 200.
                    final News news = new News(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    if (news.error_code == 0 && news.result != null) {
                        handler.post(() -> listener.onNewsSuccess(news.result.data));
                        // Returning here skips the shared failure report below, so success and
                        // failure are never both sent.
                        return;
                    }
                    // A reply with error_code 0 but no result is reported as a failure with code 0
                    // and the server's reason.
                    code = news.error_code;
                    info = news.reason;
                } else {
                    info = c.getResponseMessage();
                }
            } catch (Exception e) {
                info = e.toString();
            }
            Log.w(TAG, "news \"" + type + "\" failed: " + code + " " + info);
            // These are copied into finals because the lambda posted below can only capture
            // effectively final locals.
            final int failCode = code;
            final String failInfo = info;
            handler.post(() -> listener.onNewsFail(failCode, failInfo));
        }).start();
    }
}
