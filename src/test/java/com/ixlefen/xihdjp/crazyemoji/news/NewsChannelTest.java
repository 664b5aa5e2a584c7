/*
 * Robolectric tests for the news channel fragments against a local NewsServer. Each test points
 * the news_server preference at the server, shows a fragment with open, and waits until the
 * fragment's RecyclerView gets an adapter or RequestManager logs a new line. The first test checks
 * the rows built from the served feed and that a tap starts an ACTION_VIEW intent. The second
 * checks that an error answer and an unreachable server each leave no adapter and add one log
 * line. The @Before step waits out RequestManager work left by earlier tests, so log counts start
 * at zero.
 */
package com.ixlefen.xihdjp.crazyemoji.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ui.https.RequestManager;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.KejiFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.ToutiaoFragment;
import com.privodex.rookie.EditorDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsChannelTest {

    /** Earlier screens' news requests (the home's channels) have ended, so the log holds only this test's. */
    @Before
    public void earlierRequestsEnded() throws Exception {
        // Polls until no live thread has a RequestManager frame on its stack; such a frame means
        // an earlier test's request is still running and could log after the clear below.
        EditorDriver.waitFor("earlier news requests", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack) if (frame.getClassName().equals(RequestManager.class.getName())) return false;
            return true;
        });
        ShadowLog.clear();
    }

    @Test
    public void channelListsWhatTheServerHasForItsTypeAndATapOpensTheLink() throws Exception {
        // Port 0 lets the server pick a free port, and url() then gives the address the fragment
        // must query.
        NewsServer server = new NewsServer(0, new File("src/main/assets/news_feed.json"));
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            RecyclerView list = open(activity, new KejiFragment(), server.url());
            // Two rows is what the feed asset holds for this channel, so the assertion depends on
            // that file's content.
            assertEquals(2, list.getAdapter().getItemCount());
            // Rows exist as children only after a measure and layout pass, so the list is sized to
            // 480 by 800 by hand before child 0 is read.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View row = list.getChildAt(0);
            assertEquals("Technology story 1", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
            assertEquals("Technology Desk", ((TextView) row.findViewById(R.id.news_source)).getText().toString());
            assertEquals("2026-12-11 01:30", ((TextView) row.findViewById(R.id.news_date)).getText().toString());
            EditorDriver.tap(row);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // The opened link must sit on the same host as the feed, with the /toutiao/index path
            // replaced by the article's path.
            assertEquals(server.url().replace("/toutiao/index", "/news/keji1.html"), opened.getDataString());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop();
        }
    }

    @Test
    public void channelShowsNothingButLogsWhenTheServerAnswersAnErrorOrIsDown() throws Exception {
        File feed = File.createTempFile("feed", ".json");
        // The feed holds only an empty keji list, so ToutiaoFragment's request, for type top, gets
        // the server's error answer, which RequestManager logs.
        Files.write(feed.toPath(), "{\"keji\":[]}".getBytes());
        NewsServer server = new NewsServer(0, feed);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertNull(open(activity, new ToutiaoFragment(), server.url()).getAdapter());
        assertTrue(ShadowLog.getLogsForTag("RequestManager").get(0).msg.contains("10001 unknown type: top"));

        server.stop();
        // Once the server is stopped, nothing answers at its url, so the request fails and adds
        // the second RequestManager log line.
        assertNull(open(activity, new KejiFragment(), server.url()).getAdapter());
        assertEquals(2, ShadowLog.getLogsForTag("RequestManager").size());
    }

    /** Points the news_server setting at url, shows the fragment and waits for the server's answer. */
    private static RecyclerView open(FragmentActivity activity, Fragment fragment, String url) throws Exception {
        // commit writes synchronously, so the setting is in place before the fragment is shown and
        // starts its request.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("news_server", url).commit();
        // The current count is the baseline; any larger count later means this fragment's request
        // has logged.
        int logs = ShadowLog.getLogsForTag("RequestManager").size();
        // commitNow runs the transaction at once, so getView on the next line is already non-null.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // Either outcome ends the wait: an adapter means data arrived, a new log line means the
        // request failed.
        EditorDriver.waitFor("the server's answer", () -> list.getAdapter() != null || ShadowLog.getLogsForTag("RequestManager").size() > logs);
        return list;
    }
}
