package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.privodex.lib.control.JBCInteraction;

/** A view group whose children keep the frames their owner lays them out at. */
public class JBCViewGroup extends ViewGroup {

    public JBCViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void refreshTouchEvent(JBCInteraction.Action action) {
        setPressed(action == JBCInteraction.Action.DOWN);
    }
}
