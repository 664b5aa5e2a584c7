// Stand-in for com.analog.cn.library.JazzyViewPager (a private copy of JazzyViewPager, not served
// by any registry): a ViewPager that keeps the view for each position, for its page transitions.
package com.analog.cn.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {
    private final HashMap<Integer, Object> objs = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object obj, int position) {
        objs.put(position, obj);
    }
}
