/*
 * Pages a ViewPager through a fixed list of prebuilt views, adding each view to the pager when it
 * is instantiated and removing it when it is destroyed.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.analog.cn.library.JazzyViewPager;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
	List<View> views;
	JazzyViewPager pager;

	public MyPagerAdapter(List<View> views, 
			JazzyViewPager pager) {
		this.views = views;
		this.pager = pager;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int index) {
		((ViewPager) container).addView(views.get(index), 0);
		// The page view itself is the key returned here, which is why isViewFromObject just
		// compares references; it is also registered with the JazzyViewPager under its index.
		pager.setObjectForPosition(views.get(index), index);
		return views.get(index);
	}

	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
