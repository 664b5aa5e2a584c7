/*
 * Three kinds of state work together: the static themes and selection, the strip's current
 * adapter, and effectedBitmapInfo, the last filtered preview. A tap or a slider move calls
 * runProcessQueue, which snapshots the group and filter and queues work on the single preview
 * worker. The worker frees the previous result, filters, and posts the bitmap to the view. Apply
 * hands effectedBitmapInfo to ImageService and the delegate. The full picture is later rebuilt by
 * processImage through the same static filteredImage, so the preview and the final picture follow
 * one recipe.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.rookie.R;
import com.privodex.rookie.action.adapter.FilterThumbnailListAdapter;
import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.FunctionObject.FunctionType;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.ui.filter.JBFilterThumbItemLayout;
import com.privodex.rookie.ui.horizontallistview.HorizontalListView;
import com.privodex.rookie.util.ThumbnailColorUtil;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The filter editor. The strip first lists the filter groups; a group opens its filters (with
 * their thumbnails, and a last cell back to the groups), a filter is laid on the preview through
 * FilterProcessManager and the slider sets its strength (the group's opacity function). A premium
 * group can be tried but is applied only once the filter pack is owned; until then apply offers
 * the purchase.
 */
public class ActionFilterController extends ActionAdjustRootController implements JBCAbstractInAppView.OnInAppViewListener {

    /** The filter groups that XmlParser.parseFilterXML reads at start-up. */
    public static ArrayList<ThemeObject> themes;
    /** The group whose filters the strip shows and the filter chosen in it; -1 for none. */
    public static int selectedFilterGroup = -1;
    public static int selectedFilterIndex = -1;

    /** The pack that unlocks the premium groups (the premium pack includes it). */
    private static final String FILTER_PACK_KEY = "rookie.iap001.filter";

    /**
     * Used for previews on the worker only; processImage makes its own.
     */
    private final FilterProcessManager processManager = new FilterProcessManager();
    private HorizontalListView filterList;
    private BaseAdapter groupAdapter;
    private FilterThumbnailListAdapter filterAdapter;
    private int filterListHeight;
    /**
     * Last preview result: previewBitmapInfo while no filter is chosen, otherwise a bitmap made by
     * the worker, which frees the previous one before storing the next.
     */
    private JBBitmapInfo effectedBitmapInfo;

    public ActionFilterController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate delegate) {
        super(context, rootHolder, delegate);

        title.add(context.getResources().getString(R.string.filter));
        functionTextList.add(JBResource.getString("filter_opacity"));

        // The selection is static, so each new filter tool clears what an earlier one left.
        selectedFilterGroup = -1;
        selectedFilterIndex = -1;
    }

    /** A premium group stays locked until the filter pack is owned. */
    public static boolean isLocked(ThemeObject theme) {
        return theme.isPremium() && !JBCInAppService.getOwnedInApp(FILTER_PACK_KEY);
    }

    @Override
    protected void setSubMenuValues() {
        super.setSubMenuValues();

        // Called before the list height is added, because setSeekBarCount sets
        // bottomSubLayoutHeight outright.
        setSeekBarCount(1);

        seekBarMaxValueList.add(1.0f);
        seekBarMinValueList.add(0.0f);
        // Full strength by default, so a chosen filter first shows at opacity 1.
        seekBarDefaultValueList.add(1.0f);

        Drawable strength = Utils.getDrawable(context, R.drawable.bar_but_fade);
        int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
        strength.setBounds(0, 0, size, size);
        seekBarThumb.add(strength);

        filterListHeight = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height);
        // Counted here, before init places the label and the animation computes the preview's
        // target height.
        bottomSubLayoutHeight += filterListHeight;
    }

    @Override
    protected void addMoreSubLayout() {
        super.addMoreSubLayout();

        final int padding = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short);
        final int heightPadding = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height_padding);

        // One cell per group in themes, coloured from the group's name.
        groupAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return themes.size();
            }

            @Override
            public Object getItem(int position) {
                return themes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the list offers one.
                JBFilterThumbItemLayout item = convertView == null ? new JBFilterThumbItemLayout(context, false) : (JBFilterThumbItemLayout) convertView;
                ThemeObject theme = themes.get(position);
                item.setInnerPadding(padding, heightPadding, padding, heightPadding);
                item.textLayout.textView.setText(theme.getFilterGroupName2().toUpperCase());
                item.setContentBackgroundColor(ThumbnailColorUtil.getPointColor(theme.getFilterGroupName()));
                item.refreshView(theme, position);
                return item;
            }
        };
        filterAdapter = new FilterThumbnailListAdapter(context);

        filterList = new HorizontalListView(context);
        filterList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, filterListHeight));
        filterList.setAdapter(groupAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Which adapter the strip shows decides what a tap means.
                if (parent.getAdapter() == groupAdapter) {
                    showFilterGroup(position);
                } else if (position == filterAdapter.getCount() - 1) {
                    // the last cell: back to the groups
                    filterList.setAdapter(groupAdapter);
                } else {
                    selectedFilterIndex = position;
                    filterAdapter.setSelectedPosition(view, position);
                    // true: filters the full preview at once, not the tiny one.
                    runProcessQueue(true);
                }
            }
        });
        bottomSubLayout.addView(filterList);
    }

    /** Shows the group's filters, none chosen, and the picture without a filter. */
    private void showFilterGroup(int group) {
        selectedFilterGroup = group;
        selectedFilterIndex = -1;
        filterAdapter.resetFilterGroup(-1, filterList.getWidth());
        filterList.setAdapter(filterAdapter);
        filterList.setLastPositionX(filterAdapter.getListLastPositionX());
        // With the index at -1, the worker shows previewBitmapInfo without a filter.
        runProcessQueue(true);
    }

    @Override
    protected void didShow() {
        super.didShow();
        // Until a filter runs, compare-out and the worker's free check both see the plain preview.
        effectedBitmapInfo = previewBitmapInfo;
    }

    @Override
    protected void runProcessQueue(final boolean isLast) {

        // Each request takes the next number; the task keeps its own copy to compare later.
        previewThreadWorkingCount++;
        final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;
        // Group and filter are read now, so a later tap does not change what this request draws;
        // the strength is read only when the task runs.
        final int group = selectedFilterGroup;
        final int index = selectedFilterIndex;

        // Queued behind earlier requests: in a drag that sends requests 3, 4 and 5 as non-final,
        // tasks 3 and 4 find the counter at 5 and return, and task 5 runs.
        previewThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // Only the newest request runs, and always the last one of a drag.
                if (previewThreadWorkingCount != nowPreviewThreadWorkingCount && !isLast) return;

                // Frees the previous result before replacing it, but never the shared preview or
                // tiny bitmaps.
                if (effectedBitmapInfo != previewBitmapInfo && effectedBitmapInfo != tinyBitmapInfo)
                    JBImage.releaseBitmapInfo(effectedBitmapInfo);

                // Frames in the middle of a drag are filtered from tinyBitmapInfo and the final
                // one from previewBitmapInfo; with no filter chosen the plain preview is shown.
                effectedBitmapInfo = index == -1 ? previewBitmapInfo
                        : filteredImage(processManager, isLast ? previewBitmapInfo : tinyBitmapInfo, group, index, progressValueList.get(0));

                // Taken here, so the posted runnable shows this task's bitmap even if a later task
                // replaces effectedBitmapInfo.
                final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();
                mainPreviewImage.post(new Runnable() {
                    @Override
                    public void run() {
                        setMainPreviewImage(effectedBitmap);
                    }
                });
            }
        });
    }

    /**
     * The group's functions at their defaults with the opacity at strength, the filter's texture
     * loaded for its texture functions; the textures are freed afterwards.
     */
    private static JBBitmapInfo filteredImage(FilterProcessManager processManager, JBBitmapInfo src, int group, int index, float strength) {
        ThemeObject theme = themes.get(group);
        FilterObject filter = theme.getFilterAt(index);
        ArrayList<FunctionObject> functions = theme.copyFunctionsDefaultValue();

        for (FunctionObject function : functions) {
            // Function types are matched ignoring case.
            if (FunctionType.kRKFunctionOpacity.equalsIgnoreCase(function.functionType)) {
                function.value = strength;
            } else if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                    || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                    || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {
                // Texture-like functions get the filter's texture at preview size, with no
                // transform.
                FilterProcessManager.refreshTextureWithFilter(filter, function, JBAssetUtil.BitmapType.PREVIEW, JBImage.JBImageTextureTransform.JBImageTextureTransformNone);
            }
        }

        JBBitmapInfo effectedBitmapInfo = processManager.processedImage(src, theme, filter, functions, false);

        // Runs after processedImage, so the image is made with the values set above.
        for (FunctionObject function : functions) function.resetValue();

        return effectedBitmapInfo;
    }

    @Override
    protected void onCompareIn() {
        super.onCompareIn();
        // Shows the preview without the filter while compare is held.
        setMainPreviewImage(previewBitmapInfo.getBitmap());
    }

    @Override
    protected void onCompareOut() {
        super.onCompareOut();
        setMainPreviewImage(effectedBitmapInfo.getBitmap());
    }

    @Override
    public void onClickApply() {

        // With no filter chosen or a strength of 0 the picture is unchanged, so the tool cancels
        // instead of recording a step.
        if (selectedFilterIndex == -1 || progressValueList.get(0) == 0) {
            delegate.actionControllerCancel(true);
            return;
        }

        ThemeObject theme = themes.get(selectedFilterGroup);

        if (isLocked(theme)) {
            // The filter pack's own shop (rookie.shop.ShopView) isn't there yet: the premium
            // offer, which includes the pack, is shown instead.
            JBCAbstractInAppView inAppView = JBCInAppService.getPremiumInAppView(context);
            inAppView.setAccessPoint("Filter");
            inAppView.setOnInAppViewListener(this);
            inAppView.present(rootLayout, null, null);
            return;
        }

        // The shown preview becomes the editor's preview; the field is cleared so dismiss does not
        // pass it to removeEffectedBitmapInfo.
        ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);
        effectedBitmapInfo = null;

        // Names the step after the tool and the filter, e.g. Filter and a filter named Mono give
        // "Filter Mono"; it is set before the map is built, so the history step gets the name.
        titleString = String.format("%1$s %2$s", titleString, theme.getFilterAt(selectedFilterIndex).getFilterName2());

        // progressValueList itself becomes values; processImage reads the strength at index 0.
        HashMap<String, Object> map = createActionInfoAndProcessMap(progressValueList);
        // The indexes point into themes, so a replay needs themes in the same order.
        map.put("FilterGroup", selectedFilterGroup);
        map.put("FilterIndex", selectedFilterIndex);
        delegate.actionControllerDidOK(map);
    }

    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView inAppView, String inAppKey) {
        inAppView.release(null);
        // the badges go once the pack is owned
        groupAdapter.notifyDataSetChanged();
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInAppViewClosed(JBCAbstractInAppView inAppView) {
        inAppView.release(null);
    }

    /** Back closes the purchase offer first. */
    @Override
    public boolean onBackPressed() {
        JBCAbstractInAppView inAppView = JBCAbstractInAppView.getSharedInAppView();
        // Closes only an offer shown on this tool's root layout; otherwise back goes to the
        // editor.
        if (inAppView == null || inAppView.getParent() != rootLayout) return false;
        onInAppViewClosed(inAppView);
        return true;
    }

    /** values: strength; FilterGroup, FilterIndex: the filter in themes */
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap<String, Object> actionMap) {
        ArrayList<Float> values = (ArrayList<Float>) actionMap.get("values");
        // A fresh manager for each call, so a replay does not share the preview's manager.
        return filteredImage(new FilterProcessManager(), preOriginalBitmapInfo, (Integer) actionMap.get("FilterGroup"), (Integer) actionMap.get("FilterIndex"), values.get(0));
    }

    @Override
    public void dismiss() {
        // Passes the last preview result to removeEffectedBitmapInfo before the base class removes
        // the views and stops the worker.
        removeEffectedBitmapInfo(effectedBitmapInfo);
        super.dismiss();
    }
}
