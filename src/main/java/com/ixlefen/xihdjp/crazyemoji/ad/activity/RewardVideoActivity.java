/*
 * Opens a reward video as soon as the screen is created and has no layout of its own;
 * Constants.AD_JRTT_ON picks which ad network's loader runs.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixlefen.xihdjp.crazyemoji.ad.helper.RewardVideoHelper;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Constants;

/**
 * Plays a reward video; RewardVideoHelper finishes this screen when the video closes or fails.
 */
public class RewardVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardVideoHelper helper = RewardVideoHelper.create(getApplicationContext());
        // AD_JRTT_ON is a compile-time constant, so a given build only ever takes one branch;
        // while it is true the Tencent loader is never reached.
        if (Constants.AD_JRTT_ON) {
            helper.loadRewardVideoPangolin(this, 0);
        } else {
            helper.loadRewardVideoTencent(this, 0);
        }
    }
}
