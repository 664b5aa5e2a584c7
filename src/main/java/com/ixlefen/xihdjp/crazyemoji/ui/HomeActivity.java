/*
 * Sets up the home layout, wires the camera and album buttons to intents from IntentService, and
 * fills a ViewPager with ten news channels titled from a string array. Ads wait on consent: once
 * POLICY_AGREED is stored, onCreate calls displayAd directly; otherwise it shows UserPolicyDialog
 * with this activity as its dismiss listener. displayAd shows the banner and the home dialog. The
 * back key goes through ExitDialog, and onDestroy releases the banner.
 */
package com.ixlefen.xihdjp.crazyemoji.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ad.dialog.ExitDialog;
import com.ixlefen.xihdjp.crazyemoji.ad.dialog.HomePageDialog;
import com.ixlefen.xihdjp.crazyemoji.ad.dialog.UserPolicyDialog;
import com.ixlefen.xihdjp.crazyemoji.ad.helper.BannerHelper;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Constants;
import com.ixlefen.xihdjp.crazyemoji.ad.util.SharedPreUtils;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.CaijingFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.GuojiFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.GuoneiFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.JunshiFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.KejiFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.ShehuiFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.TiyuFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.ToutiaoFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.YuleFragment;
import com.ixlefen.xihdjp.crazyemoji.ui.newsfragment.shishangFragment;
import com.privodex.rookie.service.IntentService;

/**
 * The launcher: asks for consent on the first start, then shows the home's ads and news channels;
 * two buttons open the camera and the album.
 */
public class HomeActivity extends FragmentActivity implements UserPolicyDialog.OnDialogDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The intent is built afresh by IntentService.sharedInstance() on each tap and started
        // from this activity.
        findViewById(R.id.btn_camera).setOnClickListener(v -> startActivity(IntentService.sharedInstance().loadCamera(this)));
        findViewById(R.id.btn_album).setOnClickListener(v -> startActivity(IntentService.sharedInstance().loadGallery(this)));
        // The fragments are created once per onCreate and kept in this array; getItem returns
        // these same instances rather than new ones.
        final Fragment[] channels = {new ToutiaoFragment(), new ShehuiFragment(), new GuoneiFragment(), new GuojiFragment(),
                new YuleFragment(), new TiyuFragment(), new JunshiFragment(), new KejiFragment(), new CaijingFragment(),
                new shishangFragment()};
        // Titles are matched to channels by position. R.array.shell_news_channels therefore needs
        // at least as many entries as the array above, in the same order, or getPageTitle fails
        // with an index out of range.
        final String[] titles = getResources().getStringArray(R.array.shell_news_channels);
        ViewPager pager = findViewById(R.id.vp_news);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return channels[position];
            }

            @Override
            public int getCount() {
                return channels.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // The flag reads false until true is stored under POLICY_AGREED, so a first start always
        // takes the dialog branch.
        if (SharedPreUtils.getInstance().getBoolean(Constants.POLICY_AGREED)) {
            displayAd();
        } else {
            // Passing this as the listener gives the dialog a way to reach displayAd, the
            // interface method this activity overrides.
            new UserPolicyDialog(this, this).show();
        }
    }

    /**
     * Both banner branches take the fl_banner frame and this activity. HomePageDialog is shown
     * after the banner is requested, with null as its second argument.
     */
    @Override
    public void displayAd() {
        FrameLayout banner = findViewById(R.id.fl_banner);
        if (Constants.AD_JRTT_ON) {
            BannerHelper.create(getApplicationContext()).showPangolinBanner(banner, this);
        } else {
            BannerHelper.create(getApplicationContext()).showTencentBanner(banner, this);
        }
        new HomePageDialog(this, null).show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only closes the screen through the runnable
        // ExitDialog receives.
        new ExitDialog(this, this::finish).show();
    }

    @Override
    protected void onDestroy() {
        // BannerHelper.create is called again here with the application context, and destroyAd
        // runs before super.onDestroy.
        BannerHelper.create(getApplicationContext()).destroyAd();
        super.onDestroy();
    }
}
