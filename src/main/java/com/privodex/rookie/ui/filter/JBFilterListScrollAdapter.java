/*
 * Shows a grid of filter thumbnails. Each thumbnail is made by applying one filter to a shrunken
 * copy of the preview image, then saved to disk as a JPEG named after its list position. init must
 * run before items appear: it sets item sizes, builds the shared shrunken source and makes
 * getCount report items. getView binds an item view, tags its image with the position and starts
 * an AsyncTask that either loads the saved file or renders and saves a new one. Renders go into
 * taskList and processTaskMap; when a queued task finishes it drops the queue head and starts the
 * pending tasks. clear turns the list off and frees the source on a new thread once no task is
 * counted as running.
 */
package com.privodex.rookie.ui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.Executor;
import com.privodex.rookie.util.old.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class JBFilterListScrollAdapter extends BaseAdapter {

    private static final String TAG = "FXListScrollAdapter";
    /**
     * Renders filtered bitmaps in getBitmap, and its per-function caches are cleared after each
     * render.
     */
    private FilterProcessManager processManager;

    // Context.
    private Context context;

    // View.
    private int itemWidth;
    private int itemHeight;
    private int itemSpacingBottom;
    /**
     * Bottom spacing used instead of itemSpacingBottom for items in the final row of the last
     * group.
     */
    private int itemSpacingLast;
    /**
     * Column count, used by getView to detect that final row.
     */
    private int itemColumnsNum;

    /**
     * Builds the file path from the total list position alone, e.g. position 7 gives
     * <temp>/list/list_7.jpg, so loading and saving for a position always agree on the file.
     */
    private static String getListFilePath(int index) {
        return JBFeature.getTempPath() + "/list" + File.separator + "list_" + index + ".jpg";
    }

    /**
     * Decides whether a position is loaded from disk or rendered anew.
     */
    private static boolean containsListFile(int index) {

        File file = new File(getListFilePath(index));

        return file.exists();
    }

    /**
     * Saves the bitmap as a quality-100 JPEG. It does nothing for a null bitmap or an existing
     * file, so the first write for a path is kept. Exceptions are printed and swallowed, and the
     * stream is closed in finally even after a failure.
     */
    public static void cacheTempBitmap(String filePath, Bitmap bitmap) {

        if (bitmap == null)
            return;

        File folder = new File(JBFeature.getTempPath() + "/list");
        if (!folder.exists())
            folder.mkdirs();

        File fileCacheItem = new File(filePath);

        if (fileCacheItem.exists())
            return;


        OutputStream out = null;

        try
        {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (out != null)
                    out.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file is absent; BitmapFactory.decodeFile also yields null when
     * decoding fails, which callers treat as nothing to show.
     */
    private static Bitmap loadTempBitmap(String filePath) {
        Bitmap bitmap = null;

        File cacheLowImageFile = new File(filePath);
        if (cacheLowImageFile.exists()) {
            bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
        }

        return bitmap;
    }

    /**
     * Loads or renders one item's thumbnail. Tasks with doNextProcess set belong to the render
     * queue and start pending queued tasks when they finish; cache-load tasks do not touch the
     * queue.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        private final boolean doNextProcess;
        private JBFilterListItemView filterItemView;
        private ThemeObject theme;
        private FilterObject filter;
        private Executor completion = null;
        private int position;
        private String tag;

        public ImageListProcessTask(JBFilterListItemView filterItemView, int groupIndex, int filterIndex, int position, boolean doNextProcess) {
            this.filterItemView = filterItemView;
            this.position = position;
            // Reads the position tag that getView set just before building the task.
            this.tag = (String) filterItemView.imageView.getTag();
            this.doNextProcess = doNextProcess;


            // Resolves theme and filter on the UI thread, so the background step uses the objects
            // current at bind time.
            theme = ActionFilterController.themes.get(groupIndex);
            filter = theme.getFilterAt(filterIndex);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Counted on the UI thread before background work starts and lowered at the end of
            // onPostExecute; clear waits until this reaches zero.
            filterTaskCount++;

            if (filterItemView != null) {
                filterItemView.progressBar.startProgress();
                filterItemView.imageView.setImageDrawable(null);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            Bitmap retBitmap;

            if (!isCancelled() && position == Integer.parseInt(tag)) {

                retBitmap = null;

                String filePath = getListFilePath(position);

                if (containsListFile(position)) {
                    retBitmap = loadTempBitmap(filePath);
                } else {

                    // Example: with displayItemCount 16 and lastPosition 20, a render for position
                    // 40 has distance 20, so it returns null without rendering or saving, and the
                    // item keeps its progress indicator.
                    int distance = Math.abs(position - lastPosition);

                    // Items far from the last shown position are skipped unless a completion waits for them.
                    if ((distance <= displayItemCount || completion != null) && thumbPreviewBitmapInfo != null) {

                        retBitmap = getBitmap(theme, filter);
                        cacheTempBitmap(filePath, retBitmap);
                    }
                }
            } else {
                retBitmap = null;
            }

            return retBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap resource) {

            // The view may have been recycled for another position while the task ran, so the
            // image is set only if the tag still matches; otherwise the result is dropped, though
            // a rendered result is already on disk.
            if (resource != null && filterItemView != null && position == Integer.parseInt((String) filterItemView.imageView.getTag())) {
                filterItemView.progressBar.stopProgress();
                filterItemView.imageView.setImageBitmap(resource);
            }


            // Removes the queue head, not necessarily this task's own position, then scans the
            // remaining queued positions.
            if (doNextProcess) {
                if (!taskList.isEmpty()) {
                    taskList.remove(0);
                }

                if (!taskList.isEmpty()) {
                    for (int i = 0; i < taskList.size(); i++) {
                        int position = taskList.get(i);
                        ImageListProcessTask task = processTaskMap.get(String.valueOf(position));
                        // An AsyncTask instance can be executed only once, so only tasks neither
                        // running nor finished are started; processNextTask ends up holding
                        // whatever the last scanned entry decided.
                        if (task.getStatus() != AsyncTask.Status.RUNNING && task.getStatus() != AsyncTask.Status.FINISHED) {
                            task.execute(RookieType.ActionTaskId.TASK_SUB);
                            processNextTask = task;
                        } else {
                            processNextTask = null;
                        }
                    }
                }
            }

            if (completion != null)
                completion.execute();

            // Lowered last, after the image and completion steps, so clear's waiter does not
            // release the source while this task still runs on the UI thread.
            filterTaskCount--;
        }
    }

    /**
     * Read from clear's background thread while it is changed on the UI thread.
     */
    private int filterTaskCount = 0;

    public int getFilterTotalCount() {
        return filterTotalCount;
    }

    private int filterTotalCount = 0;
    private int selectedFilterIndex;
    /**
     * Tolerance used in doInBackground for how far from lastPosition a render may be and still
     * run.
     */
    private int displayItemCount;
    private boolean isViewSet = false;
    /**
     * While true, getCount reports an empty list.
     */
    private boolean isPreloading;
    /**
     * Position of the most recently bound item, updated by getView.
     */
    private int lastPosition = 0;

    /**
     * Most recent task that loads a thumbnail from disk.
     */
    private ImageListProcessTask processLoadBitmapTask;
    /**
     * Queued task last marked as started; getView starts a new queued task right away only while
     * this is null.
     */
    private ImageListProcessTask processNextTask;
    /**
     * Queued tasks keyed by position string; a newer task for the same position replaces the older
     * one.
     */
    private HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<String, ImageListProcessTask>();
    /**
     * Positions in the order their render tasks were queued.
     */
    private ArrayList<Integer> taskList = new ArrayList<Integer>();


    public JBFilterListScrollAdapter(Context context) {
        this.context = context;
        processManager = new FilterProcessManager();
    }

    private JBBitmapInfo thumbPreviewBitmapInfo;
    private int maxWidth;

    /**
     * Must run before getView, since it builds the thumbnail source and sets isViewSet, which
     * getCount requires.
     */
    public void init(int itemWidth, int itemHeight, int itemSpacingBottom, int itemSpacingLast, int itemColumnsNum) {

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemSpacingBottom = itemSpacingBottom;
        this.itemSpacingLast = itemSpacingLast;
        this.itemColumnsNum = itemColumnsNum;

        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Example: a 1920-pixel-high screen and 300-pixel items give 1920 / 300 = 6 by integer
        // division, then 6 * 2 + 4 = 16.
        this.displayItemCount = displayMetrics.heightPixels / this.itemHeight * 2 + 4;

        ImageService imageService = ImageService.sharedInstance();

        Size<Integer> previewImageSize = imageService.getPreviewSize();

        float imageRatio = (float)previewImageSize.width / (float)previewImageSize.height;

        float resizeSize = (float)itemWidth / JBDevice.getScreenDensity() * JBDevice.getScreenDensityRatio(0.5f);
        float scaleRatio;

        // Very wide previews are sized from twice their height. Example: 4000x1000 has ratio 4;
        // with resizeSize 150 the scale is 150 / 2000 = 0.075, giving 150x75.
        if (imageRatio > 2f) {
            scaleRatio = resizeSize / (previewImageSize.height * 2);
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) resizeSize, (int) (previewImageSize.height * scaleRatio), imageService.getPreviewBitmapInfo());
        }
        else if (imageRatio < 0.5f) {
            // Very tall previews, e.g. 1000x4000 with resizeSize 150: the scale is 300 / 4000 =
            // 0.075, giving 150 wide and 300 high.
            scaleRatio = resizeSize * 2f / previewImageSize.height;
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) resizeSize, (int) (previewImageSize.height * scaleRatio), imageService.getPreviewBitmapInfo());
        }
        else {
            // Other shapes fit their width to resizeSize, e.g. 1600x1200 with 150 gives a scale of
            // 0.09375 and 150x112.
            scaleRatio = resizeSize / previewImageSize.width;
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) (previewImageSize.width * scaleRatio), (int) (previewImageSize.height * scaleRatio), imageService.getPreviewBitmapInfo());
        }

        // Total count and selected total index are captured here, so controller changes made later
        // show only after init runs again.
        this.filterTotalCount = ActionFilterController.getFilterTotalCount();
        this.selectedFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, ActionFilterController.selectedFilterIndex);
        this.isViewSet = true;

        this.maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void clear() {

        isViewSet = false;

        // Captured so the waiter frees this exact info; the identity check below leaves a source
        // built by a later init untouched.
        final JBBitmapInfo releasedBitmapInfo = thumbPreviewBitmapInfo;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // Polls in short sleeps until every counted task has finished before the source is
                // freed.
                while (filterTaskCount > 0) {
                    JBThread.sleepCurrentThreadUnException(0.01f);
                }

                JBImage.releaseBitmapInfo(releasedBitmapInfo);
                if (thumbPreviewBitmapInfo == releasedBitmapInfo)
                    thumbPreviewBitmapInfo = null;
            }
        }, JBThread.Type.NEW);


        // Dropping the queue means no pending queued task is started by a finishing task
        // afterward.
        taskList.clear();
        processTaskMap.clear();
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * Works on a copy of the theme's default functions, all marked skip. Texture, light-leak and
     * film-grain functions are reset and get thumbnail-size textures for the filter. The shared
     * source is rendered, the result copied, and the engine result released; those functions are
     * reset again, and when the copy is usable each function's cache is cleared.
     */
    public Bitmap getBitmap(ThemeObject theme, FilterObject filter) {

        ArrayList<FunctionObject> functionObjectList = theme.copyFunctionsDefaultValue();

        for (int i = 0; i < functionObjectList.size(); i++) {
            FunctionObject functionObject = functionObjectList.get(i);
            functionObject.skip = true;
        }

        for (int i = 0; i < functionObjectList.size(); i++) {

            FunctionObject functionObject = functionObjectList.get(i);

            if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType) ||
                    FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType) ||
                    FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {

                functionObject.resetValue();
                FilterProcessManager.refreshTextureWithFilter(filter, functionObject, JBAssetUtil.BitmapType.THUMBNAIL, JBImage.JBImageTextureTransform.JBImageTextureTransformNone);
            }
        }

        // Bitmap processing.
        JBBitmapInfo effectedBitmapInfo = processManager.processedImage(thumbPreviewBitmapInfo, theme, filter, functionObjectList, false);
        // Copies to a mutable ARGB_8888 bitmap because the engine's bitmap info is released on the
        // next line.
        Bitmap retBitmap = effectedBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        JBImage.releaseBitmapInfo(effectedBitmapInfo);

        for (int i = 0; i < functionObjectList.size(); i++) {

            FunctionObject functionObject = functionObjectList.get(i);

            if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType) ||
                    FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType) ||
                    FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {
                functionObject.resetValue();
            }
        }

        if (retBitmap != null && !retBitmap.isRecycled()) {

            for (int i = 0; i < functionObjectList.size(); i++) {
                FunctionObject functionObject = functionObjectList.get(i);
                processManager.clearCacheWithFunctions(functionObject);
            }
        }

        return retBitmap;
    }

    @Override
    public int getCount() {

        // Reports no items until init has run, while themes are missing or empty, while no group
        // is selected, or during preloading.
        if (!isViewSet || ActionFilterController.themes == null || ActionFilterController.themes.isEmpty() || ActionFilterController.selectedFilterGroup == -1 || isPreloading)
            return 0;

        return this.filterTotalCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Array layout: group index, group count, filter index in the group, filter count in that
        // group.
        int[] groupFilterIndex = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);

        final int groupIndex = groupFilterIndex[0];
        int groupSize = groupFilterIndex[1];
        final int filterIndex = groupFilterIndex[2];
        int filterSize = groupFilterIndex[3];

        JBFilterListItemView filterItemView;

        if (convertView == null) {
            filterItemView = new JBFilterListItemView(context);
        } else {
            filterItemView = (JBFilterListItemView) convertView;
        }

        // Example: a last group of 10 filters in 3 columns gives filter indexes 7, 8 and 9 the
        // last-row spacing.
        if (filterIndex >= filterSize - itemColumnsNum && groupIndex == groupSize - 1) {
            filterItemView.setSize(itemWidth, itemHeight, itemSpacingLast);
        } else {
            filterItemView.setSize(itemWidth, itemHeight, itemSpacingBottom);
        }

        lastPosition = position;

        // Clears an image left over from the recycled view's earlier position.
        filterItemView.imageView.setImageDrawable(null);

        // Border only for the selected position, and only while a filter is selected.
        if (selectedFilterIndex == position && ActionFilterController.selectedFilterIndex != -1) {
            filterItemView.imageView.setBorderEnable(true);
        } else {
            filterItemView.imageView.setBorderEnable(false);
        }

        // The tag is what tasks compare against to detect that this view was rebound.
        filterItemView.imageView.setTag(String.valueOf(position));

        filterItemView.textView.setText(ActionFilterController.themes.get(groupIndex).
                getFilterAt(filterIndex).getFilterName2().toUpperCase());

        // A saved file loads at once outside the queue; otherwise the position is queued, starting
        // at once if the queue was empty.
        if (containsListFile(position)) {

            processLoadBitmapTask = new ImageListProcessTask(filterItemView, groupIndex, filterIndex, position, false);

            processLoadBitmapTask.execute(RookieType.ActionTaskId.TASK_SUB);
        } else if (taskList.isEmpty()) {

            ImageListProcessTask processTask = new ImageListProcessTask(filterItemView, groupIndex, filterIndex, position, true);

            if (!processTaskMap.containsKey(String.valueOf(position))) {
                processTaskMap.remove(String.valueOf(position));
            }
            processTaskMap.put(String.valueOf(position), processTask);
            taskList.add(position);

            processTask.execute(RookieType.ActionTaskId.TASK_SUB);
        } else {

            ImageListProcessTask processTask = new ImageListProcessTask(filterItemView, groupIndex, filterIndex, position, true);

            if (!processTaskMap.containsKey(String.valueOf(position))) {
                processTaskMap.remove(String.valueOf(position));
            }
            processTaskMap.put(String.valueOf(position), processTask);
            taskList.add(position);

            // With other renders queued, this one starts only if none is marked as started;
            // otherwise a finishing queued task starts it.
            if (processNextTask == null) {
                processNextTask = processTask;
                processTask.execute(RookieType.ActionTaskId.TASK_SUB);
            }
        }

        return filterItemView;
    }


    /**
     * Renders and saves one position on the caller's thread, with no view involved; it skips
     * positions already on disk and does nothing until init has built the source.
     */
    public void cacheBitmap(int position) {

        if (!containsListFile(position)) {

            int[] groupFilterIndex = ActionFilterController.getGroupFilterIndexFromTotalIndex(position);

            final int groupIndex = groupFilterIndex[0];
            final int filterIndex = groupFilterIndex[2];

            ThemeObject theme = ActionFilterController.themes.get(groupIndex);
            FilterObject filter = theme.getFilterAt(filterIndex);

            String filePath = getListFilePath(position);

            if (thumbPreviewBitmapInfo != null) {

                Bitmap retBitmap = getBitmap(theme, filter);
                cacheTempBitmap(filePath, retBitmap);
            }
        }
    }

}
