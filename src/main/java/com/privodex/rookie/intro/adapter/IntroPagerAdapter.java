/*
 * Supplies the intro pager's fragments by position, creating a new one each time the pager asks
 * for a page it does not yet hold.
 */
package com.privodex.rookie.intro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privodex.lib.others.JBResource;
import com.privodex.rookie.intro.ui.fragment.FifthFragment;
import com.privodex.rookie.intro.ui.fragment.FirstFragment;
import com.privodex.rookie.intro.ui.fragment.SecondFragment;
import com.privodex.rookie.intro.ui.fragment.TextFragment;
import com.privodex.rookie.intro.ui.fragment.ThirdFragment;

/**
 * The intro's five pages: camera, collage, design, editing (the TextFragment that fades while the
 * last page comes in), and an empty last page that IntroViewManager covers with the start screen.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must match the cases below, which cover positions 0 to 4.
        return 5;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new FirstFragment();
            case 1: return new SecondFragment();
            case 2: return new ThirdFragment();
            // The editing page's title and text are looked up by string resource name.
            case 3: return TextFragment.instantiate(JBResource.getString("intro_editing_title"), JBResource.getString("intro_editing_text_01"), null);
            // Position 4 is the last page; any higher position would also land here.
            default: return new FifthFragment();
        }
    }
}
