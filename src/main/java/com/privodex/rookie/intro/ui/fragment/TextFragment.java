/*
 * Builds an intro page that shows a centered white title over a dimmer description, both placed in
 * a band at the bottom of the screen. instantiate packs the texts into the fragment arguments.
 * onCreateView reads them into the title and description fields, and only then builds
 * TextFragmentLayout, whose constructor copies those fields into its two text views. The layout
 * works out the band height from the display lengths, measures the title into a fixed box and the
 * description within the band, and centers the pair in the band above room kept for indicators.
 * setAlpha fades both texts at once through the created view.
 */
package com.privodex.rookie.intro.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

public class TextFragment extends Fragment {

    private static final String TAG = "TextFragment";

    private String title;
    private String description;

    /**
     * Written by the TextFragmentLayout constructor from a resource dimension and read in its
     * onMeasure for the title box height, so it holds a value only once a layout has been built.
     */
    private int titleTextViewSizePx;

    /**
     * description1 is stored only when it is non-null, so onCreateView can tell from whether the
     * key is present that there is a second line to join.
     */
    private static Bundle getTextBundle(String title, String description0, String description1) {
        Bundle bundle = new Bundle();

        bundle.putString("title", title);
        bundle.putString("description0", description0);

        if (description1 != null) {
            bundle.putString("description1", description1);
        }

        return bundle;
    }

    /**
     * 인스턴스 생성
     * @param description1 다른 String 변수와 Type이 같은 추가 말뭉치.
     */
    public static TextFragment instantiate(String title, String description0, String description1) {
        TextFragment fragment = new TextFragment();
        fragment.setArguments(getTextBundle(title, description0, description1));
        return fragment;
    }

    /**
     * The fields must be filled before TextFragmentLayout is constructed, because its constructor
     * reads title and description only once. For example, description0 "A" with description1 "B"
     * is shown as "A", a line break, then "B".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = getArguments().getString("title");

        if (getArguments().containsKey("description1")) {
            description = getArguments().getString("description0") + "\n" + getArguments().getString("description1");
        } else {
            description = getArguments().getString("description0");
        }

        TextFragmentLayout fragmentLayout = new TextFragmentLayout(inflater.getContext());

        return fragmentLayout;

    }

    /**
     * Custom ViewGroup that sizes and places its two text views by hand in onMeasure and onLayout,
     * without layout params.
     */
    public class TextFragmentLayout extends ViewGroup {

        private int bottomSpace;

        private int titleAndMessageSpacing;
        private int indicatorSize;
        private int indicatorSpacing;

        private JBCTextView titleTextView;
        private JBCTextView descriptionTextView;

        public TextFragmentLayout(Context context) {
            super(context);

            int titleTextSize = (int) JBResource.getDimension("intro_bottom_title_text_size");
            int messageTextSize = (int) JBResource.getDimension("intro_bottom_message_text_size");
            float h = 1.1f;
            int minbottom = (int) JBResource.getDimension("intro_bottom_min_height_size");

            // bottomSpace ends as the display's long length minus 1.1 times its short length, but
            // never below minbottom. With 1080 and 1920 and a minbottom of 300 it is 1920 - 1188 =
            // 732; with 1080 and 1400 only 212 is left, which is too small, so it becomes 300.
            bottomSpace = (int) (h * JBDevice.getDisplaySize().getShortLength());
            if ((bottomSpace + minbottom) > JBDevice.getDisplaySize().getLongLength()) {
                bottomSpace = minbottom;
            } else {
                bottomSpace = JBDevice.getDisplaySize().getLongLength() - (int) (h * JBDevice.getDisplaySize().getShortLength());
            }

            titleAndMessageSpacing = (int) JBResource.getDimension("intro_bottom_title_message_spacing");
            indicatorSize = (int) JBResource.getDimension("intro_bottom_indicator_size");

            // Room kept at the foot of the band, 12% of its height; a band of 732 gives 87.
            indicatorSpacing = (int) (bottomSpace * 0.12f);

            titleTextViewSizePx = titleTextSize;

            titleTextView = new JBCTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setText(title);
            titleTextView.setTextSizePx(titleTextViewSizePx);
            titleTextView.setIncludeFontPadding(false);
            addView(titleTextView);

            descriptionTextView = new JBCTextView(context);
            descriptionTextView.setGravity(Gravity.CENTER);
            descriptionTextView.setMaxLines(4);
            // An alpha of 102 out of 255 draws the description as white at about 40% opacity.
            descriptionTextView.setTextColor(Color.argb(102, 255, 255, 255));
            descriptionTextView.setText(description);
            descriptionTextView.setLineSpacing(0, 1.2f);
            descriptionTextView.setTextSizePx(messageTextSize);
            addView(descriptionTextView);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // ViewGroup keeps the default View measuring, so this takes the size offered by the
            // parent spec, and the child specs below are based on that size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The title gets an exact box 90% of the width wide and 1.2 times the text size high,
            // for example 972 by 72 for a width of 1080 and a size of 60, and adjustTextSingleLine
            // then works inside that box.
            titleTextView.measure(
                    MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * 0.9f), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (titleTextViewSizePx * 1.2f), MeasureSpec.EXACTLY));

            titleTextView.adjustTextSingleLine();

            // The description may use up to the full width and the band height, so its measured
            // height follows its wrapped text, capped at four lines.
            descriptionTextView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottomSpace, MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int parentHeight = getMeasuredHeight();


            // Centers title, spacing and description vertically in the band, minus the indicator
            // room at its bottom. With a height of 1920, band 732, indicator spacing 87, indicator
            // size 20, title 72, spacing 30 and description 150, the 353 spare pixels halve to
            // 176, so the title starts at 1188 + 176 = 1364. If the texts need more than the room,
            // the half goes negative and the title starts above the band.
            int topViewSpace = parentHeight - bottomSpace + (bottomSpace - indicatorSpacing - indicatorSize * 2 - titleTextView.getMeasuredHeight() - titleAndMessageSpacing - descriptionTextView.getMeasuredHeight()) / 2;

            int titleTop = topViewSpace;
            int titleLeft = (getMeasuredWidth() - titleTextView.getMeasuredWidth()) / 2;

            titleTextView.layout(titleLeft, titleTop, titleLeft + titleTextView.getMeasuredWidth(), titleTop + titleTextView.getMeasuredHeight());

            // The description is placed below the title's laid-out bottom, so the title must be
            // laid out first.
            int descriptionTop = titleTextView.getBottom() + titleAndMessageSpacing;
            int descriptionLeft = (getMeasuredWidth() - descriptionTextView.getMeasuredWidth()) / 2;

            descriptionTextView.layout(descriptionLeft, descriptionTop, descriptionLeft + descriptionTextView.getMeasuredWidth(), descriptionTop + descriptionTextView.getMeasuredHeight());
        }

        public void setAlphaForSubViews(float alpha) {
            titleTextView.setAlpha(alpha);
            descriptionTextView.setAlpha(alpha);
        }
    }

    /**
     * Only valid after onCreateView has returned its view; before that getView() returns null and
     * this call throws.
     */
    public void setAlpha(float alpha) {
        TextFragmentLayout fragmentLayout = (TextFragmentLayout) getView();
        fragmentLayout.setAlphaForSubViews(alpha);
    }

}
