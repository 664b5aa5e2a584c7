/*
 * Builds a horizontal strip that holds layout buttons over a translucent background. The
 * constructor stores the size, then builds a scroll view and background image sized to it, then
 * calls setCollection, which stores the collection and runs the initContents hook. Subclasses fill
 * listLayout, listScroll and buttons through the initAdditions and initContents hooks, and the
 * base class only walks buttons to load or unload their images. Background colour calls are sent
 * to the background image, which is drawn at 0.8 alpha.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureLayoutListView extends RelativeLayout {

    private final String TAG = "LayoutListView";

    // collection
    public JBLayoutCollection collection;

    public boolean shown = false;

    protected LinearLayout listLayout;
    protected HorizontalScrollView listScroll;
    protected JBSize<Integer> layoutSize;

    protected ArrayList<JBGLCaptureLayoutButton> buttons;

    private ImageView backgroundView;

    public JBGLCaptureLayoutListView(Context context, JBSize<Integer> size, JBLayoutCollection collection) {
        super(context);

        // Must run before initContent, because initContent reads layoutSize.height for the scroll
        // and list heights.
        initViewSize(size);
        initContent(context);

        setCollection(collection);
    }

    protected void initViewSize(JBSize<Integer> size) {
        layoutSize = size;
    }

    public void initContent(Context context) {

        buttons = new ArrayList<>();

        // The scroll view spans the parent's width and is exactly layoutSize.height tall.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutSize.height);
        listScroll = new HorizontalScrollView(context);
        listScroll.setLayoutParams(scrollParams);
        listScroll.setHorizontalScrollBarEnabled(false);
        listScroll.setVerticalScrollBarEnabled(false);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutSize.height);
        listParams.addRule(RelativeLayout.CENTER_VERTICAL);

        listLayout = new LinearLayout(context);
        listLayout.setClipChildren(false);
        listLayout.setLayoutParams(listParams);
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        listLayout.setGravity(Gravity.CENTER);

        backgroundView = new ImageView(context);
        backgroundView.setLayoutParams(listParams);
        backgroundView.setAlpha(0.8f);

        addView(backgroundView);
        // Goes through the override below, so the colour lands on backgroundView; this needs
        // backgroundView to have been created just above.
        setBackgroundColor(JBResource.getColor("capture_collage_list_layout"));

        // Runs after the background is added but before listScroll is added, so any views a
        // subclass adds here sit above the background and below the scroll view.
        initAdditions();

        addView(listScroll);
    }

    protected void initAdditions() {}

    protected void initContents() {}

    /**
     * Only drops the collection reference and empties the button list; the child views stay in
     * place.
     */
    public void release() {
        collection = null;
        buttons.clear();
    }

    public boolean useOrientation() {
        return false;
    }

    /**
     * Passing null clears any previous collection, because the old reference is dropped first.
     * initContents runs in both cases, so subclasses must accept a null collection.
     */
    public void setCollection(JBLayoutCollection collection) {

        if (this.collection != null) {
            this.collection = null;
        }

        if (collection != null) {
            this.collection = collection;
        }

        initContents();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundView.setBackgroundColor(color);
    }

    // scroll size
    public JBSize<Integer> listScrollSize() {
        JBSize<Integer> scrollSize = new JBSize<>();
        scrollSize.set(listLayout.getLayoutParams().width, listLayout.getLayoutParams().height);
        return scrollSize;
    }

    public void loadLayoutImages() {
        for (int i = 0; i < buttons.size(); i++) {
            JBGLCaptureLayoutButton button = buttons.get(i);
            button.loadLayoutImageAsyncWithCompletion(null, null);
        }
    }

    public void unloadLayoutImages() {
        for (int i = 0; i < buttons.size(); i++) {
            JBGLCaptureLayoutButton button = buttons.get(i);
            button.unloadLayoutImage();
        }
    }

    /**
     * Copies the list layout's param size onto the scroll view's first child and onto the scroll
     * view itself. The scroll view must already hold a child. No layout request is made here.
     */
    public void refreshListScrollContentSizeWidth() {
        JBSize<Integer> size = listScrollSize();
        listScroll.getChildAt(0).getLayoutParams().width = size.width;
        listScroll.getChildAt(0).getLayoutParams().height = size.height;
        listScroll.getLayoutParams().width = size.width;
        listScroll.getLayoutParams().height = size.height;
    }

    /**
     * Converts dip to pixels with the context's display density; for example, 10 dip at density
     * 2.0 gives 20.0.
     */
    protected float convertDip(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    // delegate
    public LayoutListItemClickListener delegate;
    /**
     * Called with the list view and the tapped layout button.
     */
    public interface LayoutListItemClickListener {
        void listItemClickListener(JBGLCaptureLayoutListView view, JBGLCaptureLayoutButton button);
    }
}
