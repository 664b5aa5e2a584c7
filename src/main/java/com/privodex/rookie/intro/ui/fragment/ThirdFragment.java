/*
 * Builds an intro page whose title and two message lines, taken from named string resources, sit
 * centered in a band at the bottom of the screen. onCreateView calls initSubLayout and then
 * initTextView; both fill fields before the views are nested. Text sits inside the column, the
 * column inside the text area, the text area inside the bottom band, and the band inside the root.
 * The band height follows the same rule as in TextFragment, and the text area is the band minus
 * the room kept for indicators at its bottom.
 */
package com.privodex.rookie.intro.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.intro.ui.IntroNonExtraSpaceTextView;

public class ThirdFragment extends Fragment {

    private static final String TAG = "ThirdFragment";

    private RelativeLayout bottomLayout;
    private RelativeLayout subLayout;

    private LinearLayout textLayout;

    private IntroNonExtraSpaceTextView titleTextView;
    private IntroNonExtraSpaceTextView messageTextView1;
    private IntroNonExtraSpaceTextView messageTextView2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getContext());

        // Both init methods must run before the addView calls below, which nest the views they
        // create; reversing the nesting order would not change the result, but a missing init
        // would leave a null field.
        initSubLayout(getContext());
        initTextView(getContext());

        subLayout.addView(textLayout);
        bottomLayout.addView(subLayout);

        layout.addView(bottomLayout);

        return layout;
    }

    /**
     * Creates the bottom band and the text area inside it, sized from the display lengths and
     * resource dimensions.
     */
    private void initSubLayout(Context context) {
        float h = 1.1f;
        int minbottom = (int) JBResource.getDimension("intro_bottom_min_height_size");

        // Becomes the long length minus 1.1 times the short length, raised to minbottom when that
        // is smaller; for 1080 by 1920 it is 732.
        int bottomSpace = (int) (h * JBDevice.getDisplaySize().getShortLength());
        if ((bottomSpace + minbottom) > JBDevice.getDisplaySize().getLongLength()) {
            bottomSpace = minbottom;
        } else {
            bottomSpace = JBDevice.getDisplaySize().getLongLength() - (int) (h * JBDevice.getDisplaySize().getShortLength());
        }

        int indicatorSize = (int) JBResource.getDimension("intro_bottom_indicator_size");
        // Unlike TextFragment, this value already includes twice the indicator size. With a band
        // of 732 and an indicator size of 20 it is 87 + 40 = 127, which leaves a text area of 605.
        int indicatorSpacing = (int) (bottomSpace * 0.12) + indicatorSize * 2;
        int textSpace = bottomSpace - indicatorSpacing;

        bottomLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomSpace);
        // Pinning to the parent bottom keeps the band at the foot of the root however tall the
        // root is.
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(bottomLayoutParams);

        subLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams subLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textSpace);
        // The text area starts at the band's top, so the indicator room stays free below it.
        subLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        subLayout.setLayoutParams(subLayoutParams);
    }

    /**
     * Builds the vertical text column and its three lines; the column wraps its content and is
     * centered in the text area both ways.
     */
    private void initTextView(Context context) {

        textLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textLayout.setLayoutParams(textLayoutParams);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        int titleTextSize = (int) JBResource.getDimension("intro_bottom_title_text_size");
        int messageTextSize = (int) JBResource.getDimension("intro_bottom_message_text_size");
        int titleAndMessageSpacing = (int) JBResource.getDimension("intro_bottom_title_message_spacing");
        int titleTopSpacing = (int) JBResource.getDimension("intro_bottom_title_message_top_spacing");
        int messageAndMessageSpacing = (int) JBResource.getDimension("intro_bottom_message_message_spacing");

        titleTextView = new IntroNonExtraSpaceTextView(context);
        messageTextView1 = new IntroNonExtraSpaceTextView(getContext());
        messageTextView2 = new IntroNonExtraSpaceTextView(getContext());

        LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextViewParams.gravity = Gravity.CENTER;
        // The title carries the top spacing above it and the title-to-message gap below it, so the
        // column's height includes both.
        titleTextViewParams.setMargins(
                0,
                titleTopSpacing,
                0,
                titleAndMessageSpacing);
        titleTextView.setLayoutParams(titleTextViewParams);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleTextView.setText(JBResource.getString("intro_design_title"));

        LinearLayout.LayoutParams messageTextViewParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // In a vertical LinearLayout this gravity centers each line horizontally within the
        // column.
        messageTextViewParams1.gravity = Gravity.CENTER;
        // Only the first message has a bottom margin, which gives the gap between the two
        // messages; the second has no margins.
        messageTextViewParams1.setMargins(
                0,
                0,
                0,
                messageAndMessageSpacing);
        messageTextView1.setLayoutParams(messageTextViewParams1);
        messageTextView1.setTextColor(Color.WHITE);
        messageTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
        messageTextView1.setText(JBResource.getString("intro_design_text_01"));
        // Messages are white drawn at 40% opacity, while the title stays fully opaque.
        messageTextView1.setAlpha(0.4f);

        LinearLayout.LayoutParams messageTextViewParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageTextViewParams2.gravity = Gravity.CENTER;
        messageTextView2.setLayoutParams(messageTextViewParams2);
        messageTextView2.setTextColor(Color.WHITE);
        messageTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
        messageTextView2.setText(JBResource.getString("intro_design_text_02"));
        messageTextView2.setAlpha(0.4f);

        // Adding in this order stacks title, first message and second message from top to bottom.
        textLayout.addView(titleTextView);
        textLayout.addView(messageTextView1);
        textLayout.addView(messageTextView2);

    }
}
