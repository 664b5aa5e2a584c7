/*
 * Supplies grid cells for a list of textures, each showing a thumbnail of the current preview
 * image blended with that texture, plus the texture's name. getView fills a new or recycled item
 * view, then either loads a JPEG already cached under the temp folder or queues an
 * ImageListProcessTask that blends the image through getBlendImage, writes it with cacheTempBitmap
 * and shows it. Queued positions are kept in taskList, with their tasks in processTaskMap, and
 * each finishing queued task starts the pending ones still listed. init must run before getView,
 * because it builds the scaled preview that every blend reads, and clear waits on textureTaskCount
 * before releasing that preview.
 */
package com.privodex.rookie.ui.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.util.old.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class JBTextureListScrollAdapter extends BaseAdapter {

    private static final String TAG = "ListScrollAdapter";

    private Context context;
    private int itemWidth;
    private int itemHeight;
    private int itemSpacingBottom;
    private int itemSpacingLast;
    private int itemColumnsNum;
    private int maxWidth;

    /**
     * Item count read in init; getView compares positions against it to find the last row.
     */
    private int textureTotalCount = 0;
    /**
     * Number of tasks between onPreExecute and the end of onPostExecute; clear polls it before
     * freeing the preview thumbnail.
     */
    private int textureTaskCount = 0;

    private boolean isViewSet = false;
    private int lastPosition = 0;
    /**
     * Item drawn with a border; -1 means no item is selected.
     */
    private int selectedTextureIndex;

    private String adapterName;
    private boolean isPreloading;
    private int displayItemCount;

    private FilterProcessManager processManager;
    private JBBitmapInfo thumbPreviewBitmapInfo;

    private ImageListProcessTask processLoadBitmapTask;
    /**
     * Queued task most recently started by getView or by a finishing task; while it is non-null,
     * getView only queues new positions instead of starting them.
     */
    private ImageListProcessTask processNextTask;

    /**
     * Queued tasks keyed by position as a string; onPostExecute looks up each position in taskList
     * here.
     */
    private HashMap<String, ImageListProcessTask> processTaskMap = new HashMap<>();
    /**
     * Positions still waiting for a blended thumbnail, oldest first; each finishing queued task
     * drops the first entry.
     */
    private ArrayList<Integer> taskList = new ArrayList<>();

    /**
     *  Cache 처리
     */

    private static String getListFilePath(String adapterName, int position) {
        // Example: adapter "texture" at position 5 maps to <temp>/list/texture_5.jpg, so adapters
        // with different names keep separate files.
        return JBFeature.getTempPath() + "/list" + File.separator + adapterName + "_" + position + ".jpg";
    }

    private static boolean containsListFile(String adapterName, int position) {
        File file = new File(getListFilePath(adapterName, position));
        return file.exists();
    }

    /**
     * Writes the bitmap as a full-quality JPEG only when no file exists at path, so an existing
     * cache entry is never overwritten; errors are printed and not rethrown, and the stream is
     * closed whenever it was opened.
     */
    public static void cacheTempBitmap(String path, Bitmap bitmap) {

        /**
         *  Temp 에 캐시파일이 없을 경우에만 비트맵을 JPEG 파일로 저장함
         */

        // List 캐시 폴더 생성
        File listDir = new File(JBFeature.getTempPath() + "/list");
        // Creates the list folder first so the file creation below has a parent directory.
        if (!listDir.exists())  listDir.mkdirs();

        File fileCacheItem = new File(path);

        // 처음 생성 시에만 작업 처리
        if (!fileCacheItem.exists()) {

            OutputStream out = null;

            try {
                fileCacheItem.createNewFile();
                out = new FileOutputStream(fileCacheItem);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns null when the file is absent; BitmapFactory also returns null for a file it cannot
     * decode.
     */
    private static Bitmap loadTempBitmap(String path) {

        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            return bitmap;
        }

        return null;

    }

    /**
     * Only stores the arguments and creates the filter manager; sizes and the preview thumbnail
     * are set later in init.
     */
    public JBTextureListScrollAdapter(Context context, String adapterName) {
        this.context = context;
        this.adapterName = adapterName;

        /** 매니저 선언 */
        this.processManager = new FilterProcessManager();
    }

    public void init(int width, int height, int spacingBottom, int spacingLast, int columnsNum, int selectedIndex) {

        /** Parameter 세팅 */
        this.itemWidth = width;
        this.itemHeight = height;
        this.itemSpacingBottom = spacingBottom;
        this.itemSpacingLast = spacingLast;
        this.itemColumnsNum = columnsNum;
        // Example: a 1920 px tall screen with 300 px items gives 1920 / 300 = 6, times 2 plus 4 =
        // 16.
        this.displayItemCount = context.getResources().getDisplayMetrics().heightPixels / height * 2 + 4;

        /** Background View 변수 세팅 */

        ImageService imageService = ImageService.sharedInstance();
        Size<Integer> previewImageSize = imageService.getPreviewSize();

        // Chooses one of three scalings by the preview's width/height ratio; L below stands for
        // imageResizeLength.
        float imageRatio = (float) previewImageSize.width / previewImageSize.height;
        float imageResizeLength = width / JBDevice.getScreenDensity() * JBDevice.getScreenDensityRatio(0.5f);

        if (imageRatio > 2.0f) {        // 비율이 3:1 등 Cenered 될때
            // Wide images get a target L wide and L/2 high, e.g. a 3000x1000 preview with L = 200
            // gives ratio 0.1 and a 200x100 thumbnail.
            float ratio = imageResizeLength / (previewImageSize.height*2);
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) (imageResizeLength), (int) (previewImageSize.height * ratio), imageService.getPreviewBitmapInfo());
        } else if (imageRatio < 0.5f) { // 비율이 1:2 등 위아래 길쭉한 이미지의 경우
            // Tall images get a target L wide and 2L high, e.g. 1000x3000 with L = 200 gives ratio
            // 0.1333 and 200x400.
            float ratio = (imageResizeLength*2) / previewImageSize.height;
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) (imageResizeLength), (int) (previewImageSize.height * ratio), imageService.getPreviewBitmapInfo());
        } else {
            // Otherwise the width is scaled to L keeping the aspect, e.g. 1200x900 with L = 200
            // gives 200x150.
            float ratio = imageResizeLength / previewImageSize.width;
            thumbPreviewBitmapInfo = JBImage.ResizeBitmap((int) (previewImageSize.width * ratio), (int) (previewImageSize.height * ratio), imageService.getPreviewBitmapInfo());
        }

        textureTotalCount = getCount();

        this.selectedTextureIndex = selectedIndex;
        this.isViewSet = true;

        this.maxWidth = context.getResources().getDisplayMetrics().widthPixels;

    }

    public void clear() {

        isViewSet = false;

        // Captures the current thumbnail so the background thread frees this one even if init
        // later assigns a new one.
        final JBBitmapInfo releasedBitmapInfo = thumbPreviewBitmapInfo;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // 작업이 끝나길 대기
                while (textureTaskCount > 0) {
                    // Polls on a new thread so the UI thread is not blocked while running tasks
                    // may still be blending from the thumbnail.
                    JBThread.sleepCurrentThreadUnException(0.01f);
                }

                JBImage.releaseBitmapInfo(releasedBitmapInfo);

            }
        }, JBThread.Type.NEW);

        // The lists are emptied at once, without waiting; tasks already running still finish and
        // decrement textureTaskCount.
        taskList.clear();
        processTaskMap.clear();

    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    /** 텍스쳐와 Source 이미지를 결합한다 */
    private Bitmap getBlendImage(int position) {

        // Holds the fill-transformed main texture and, when present, the sub texture, in that
        // order.
        ArrayList<JBBitmapInfo> texture = new ArrayList<JBBitmapInfo>();

        Bitmap resourceBitmap = null;
        Bitmap transBitmap = null;

        JBBitmapInfo textureBitmapInfo = null;
        Bitmap resultBitmap = null;

        // One texture, or two when the item has a sub texture.
        int count = 1;

        // 서브 텍스쳐가 있을경우 두개의 텍스쳐를 참조해야함
        if(TextureController.textureList.getItemInfo(position).subTexture != null) {
            count++;
        }

        int width,height;
        // Both branches reduce to the thumbnail's own size, since w*h/w equals h in integer math
        // for nonzero w; each texture is transformed to that size.
        if(thumbPreviewBitmapInfo.getWidth() > thumbPreviewBitmapInfo.getHeight()) {
            width = thumbPreviewBitmapInfo.getWidth();
            height = thumbPreviewBitmapInfo.getWidth() * thumbPreviewBitmapInfo.getHeight() / thumbPreviewBitmapInfo.getWidth();

        } else {
            width = thumbPreviewBitmapInfo.getHeight() * thumbPreviewBitmapInfo.getWidth() / thumbPreviewBitmapInfo.getHeight();
            height = thumbPreviewBitmapInfo.getHeight();
        }

        // 텍스쳐 리소스를 모두 가져옴
        for(int i=0;i<count;i++){
            // Main texture: loads its preview asset, passes it through NeoTextureImage
            // untransformed at its own size, then applies the item's fill mode.
            if(i == 0) {
                resourceBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(position).getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);
                transBitmap = processManager.NeoTextureImage(resourceBitmap, JBImage.JBImageTextureTransform.JBImageTextureTransformNone, resourceBitmap.getWidth(),resourceBitmap.getHeight());

                // 텍스쳐에 Fill 모드 변환을 적용한다
                texture.add(processManager.textureTransform(transBitmap, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(position).getTextureFill()), width, height));

            } else {
                // Sub texture: the same steps, using the sub texture's asset and fill mode.
                resourceBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(position).subTexture.getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);
                transBitmap = processManager.NeoTextureImage(resourceBitmap, JBImage.JBImageTextureTransform.JBImageTextureTransformNone, resourceBitmap.getWidth(),resourceBitmap.getHeight());

                // 텍스쳐에 Fill 모드 변환을 적용한다
                texture.add(processManager.textureTransform(transBitmap, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(position).subTexture.getTextureFill()), width, height));
            }
        }

        // 텍스쳐 블렌딩 처리
        for(int i = texture.size();i>0 ;i--) {
            if(i==2) {
                textureBitmapInfo = JBImage.BlendImageSub(texture.get(0), texture.get(1),
                        TextureController.textureList.getItemInfo(position).getTextureBlending(),
                        TextureController.textureList.getItemInfo(position).getTextureOpacity());
            } else {
                if(textureBitmapInfo!=null) {
                    // AspectFit items use BlendImageSub and any other fill uses BlendImage; the
                    // blended info is converted to a Bitmap and freed right away.
                    if(TextureController.textureList.getItemInfo(position).getTextureFill().equals("AspectFit")) {
                        JBBitmapInfo blendBitmapInfo = JBImage.BlendImageSub(thumbPreviewBitmapInfo, textureBitmapInfo,
                                TextureController.textureList.getItemInfo(position).getTextureBlending(),
                                TextureController.textureList.getItemInfo(position).getTextureOpacity());

                        resultBitmap = JBImage.getBitmap(blendBitmapInfo);
                        JBImage.releaseBitmapInfo(blendBitmapInfo);

                    } else {
                        JBBitmapInfo blendBitmapInfo = JBImage.BlendImage(thumbPreviewBitmapInfo, textureBitmapInfo,
                                TextureController.textureList.getItemInfo(position).getTextureBlending(),
                                TextureController.textureList.getItemInfo(position).getTextureOpacity());

                        resultBitmap = JBImage.getBitmap(blendBitmapInfo);
                        JBImage.releaseBitmapInfo(blendBitmapInfo);
                    }
                } else {
                    if(TextureController.textureList.getItemInfo(position).getTextureFill().equals("AspectFit")) {
                        JBBitmapInfo blendBitmapInfo = JBImage.BlendImageSub(thumbPreviewBitmapInfo, texture.get(0),
                                TextureController.textureList.getItemInfo(position).getTextureBlending(),
                                TextureController.textureList.getItemInfo(position).getTextureOpacity());

                        resultBitmap = JBImage.getBitmap(blendBitmapInfo);
                        JBImage.releaseBitmapInfo(blendBitmapInfo);
                    } else {
                        JBBitmapInfo blendBitmapInfo = JBImage.BlendImage(thumbPreviewBitmapInfo, texture.get(0),
                                TextureController.textureList.getItemInfo(position).getTextureBlending(),
                                TextureController.textureList.getItemInfo(position).getTextureOpacity());

                        resultBitmap = JBImage.getBitmap(blendBitmapInfo);
                        JBImage.releaseBitmapInfo(blendBitmapInfo);
                    }
                }
            }
        }

        // Frees every intermediate, so the returned Bitmap is the only output that survives and
        // the caller owns it.
        for (JBBitmapInfo nowTextureBitmapInfo : texture) {
            JBImage.releaseBitmapInfo(nowTextureBitmapInfo);
        }

        if(textureBitmapInfo!=null) {
            JBImage.releaseBitmapInfo(textureBitmapInfo);
        }

        // Recycles the bitmaps left from the last loop pass.
        if(resourceBitmap!=null)
            resourceBitmap.recycle();

        if(transBitmap!=null)
            transBitmap.recycle();

        return resultBitmap;
    }

    @Override
    public int getCount() {
        return TextureController.textureList.getItemSize();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JBTextureListItemView textureItemView;
        // Reuses the recycled view when given one; every cell is a JBTextureListItemView.
        if(convertView == null) {
            textureItemView = new JBTextureListItemView(context);
        } else {
            textureItemView = (JBTextureListItemView)convertView;
        }

        // The last row gets itemSpacingLast: with 10 items and 3 columns, positions 7, 8 and 9
        // take it.
        if(position >= textureTotalCount-itemColumnsNum) {
            textureItemView.setSize(itemWidth, itemHeight, itemSpacingLast);
        } else {
            textureItemView.setSize(itemWidth, itemHeight, itemSpacingBottom);
        }

        lastPosition = position;

        // Clears the old image so a recycled cell does not show another item's thumbnail while
        // loading.
        textureItemView.imageView.setImageDrawable(null);

        // 현재 아이템이 선택된 아이템일 경우 테두리 표시
        if (selectedTextureIndex == position && this.selectedTextureIndex != -1) {
            textureItemView.imageView.setBorderEnable(true);
        }
        else {
            textureItemView.imageView.setBorderEnable(false);
        }

        // itemPosition lets tasks notice that this view was reused for another position before
        // they finish.
        textureItemView.imageView.setTag(String.valueOf(position));
        textureItemView.itemPosition = position;

        // text 세팅
        textureItemView.textView.setText(TextureController.textureList.getItemInfo(position).getTextureName());

        // 캐시파일이 있는지 확인, 없다면 새로 생성함
        if (containsListFile(adapterName, position)) {
            processLoadBitmapTask = new ImageListProcessTask(textureItemView, adapterName, position, false);
            processLoadBitmapTask.execute(RookieType.ActionTaskId.TASK_SUB);
        } else {

            // Empty queue: the position is recorded and its task starts at once.
            if(taskList.isEmpty()) {
                ImageListProcessTask task = new ImageListProcessTask(textureItemView, adapterName, position, true);

                // 이미 동일 Task 가 있다면 교체한다.
                if(!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }

                // A later request for the same position replaces the mapped task, so the queue
                // starts the task holding the newest view.
                processTaskMap.put(String.valueOf(position), task);

                taskList.add(position);

                task.execute(RookieType.ActionTaskId.TASK_SUB);
            } else {
                // Busy queue: the position is appended, and its task starts now only if
                // processNextTask is null; otherwise a finishing queued task starts it from
                // onPostExecute.
                ImageListProcessTask task = new ImageListProcessTask(textureItemView, adapterName, position, true);

                // 이미 동일 Task 가 있다면 교체한다.
                if(!processTaskMap.containsKey(String.valueOf(position))) {
                    processTaskMap.remove(String.valueOf(position));
                }

                processTaskMap.put(String.valueOf(position), task);

                taskList.add(position);

                if(processNextTask == null ) {
                    processNextTask = task;
                    task.execute(RookieType.ActionTaskId.TASK_SUB);

                }

            }

        }

        return textureItemView;
    }

    /**
     * Builds and writes the cached JPEG on the calling thread when none exists, so later getView
     * calls find the file and load it directly.
     */
    public void cacheBitmap(int position) {

        if (!containsListFile(adapterName, position)) {
            String path = getListFilePath(adapterName, position);
            Bitmap effectedBitmap = getBlendImage(position);

            cacheTempBitmap(path, effectedBitmap);
        }

    }

    /**
     * Produces one item's thumbnail off the UI thread and shows it if the view still displays that
     * position; doNextProcess marks tasks that belong to the queue and must advance it when done.
     */
    private class ImageListProcessTask extends AsyncTask<Object, Integer, Bitmap> {

        private int position;
        private String adapterName;
        private JBTextureListItemView textureItemView;
        private final boolean doNextProcess;

        public ImageListProcessTask(JBTextureListItemView imageItemView, String adapterName, int position, boolean doNextProcess) {
            this.adapterName = adapterName;
            this.textureItemView = imageItemView;
            this.position = position;
            this.doNextProcess = doNextProcess;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Counted here and decremented at the end of onPostExecute, so clear waits for every
            // started task.
            textureTaskCount++;

            // hide image
            textureItemView.progressBar.startProgress();
            textureItemView.imageView.setImageDrawable(null);

        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            Bitmap effectedBitmap = null;

            // Returns early when cancelled or when the view now shows another position;
            // onPostExecute still runs its queue step with a null bitmap.
            if (isCancelled() || position != textureItemView.itemPosition) {
                return null;
            }

            String path = getListFilePath(adapterName, position);

            // 캐시파일이 있는지 확인, 없다면 새로 생성함
            if (containsListFile(adapterName, position)) {
                effectedBitmap = loadTempBitmap(path);
            } else {

                effectedBitmap = getBlendImage(position);
                cacheTempBitmap(path, effectedBitmap);

            }

            return effectedBitmap;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (textureItemView != null && bitmap != null) {

                // Applies the bitmap only if the view still shows this position; otherwise the
                // progress indicator is left to the task for the newer position.
                if (position == textureItemView.itemPosition) {
                    // image 적용
                    textureItemView.progressBar.stopProgress();
                    textureItemView.imageView.setImageBitmap(bitmap);
                }

            }

            if(doNextProcess) {
                // Drops the head of the queue.
                if(!taskList.isEmpty()) {
                    taskList.remove(0);
                }

                if(!taskList.isEmpty()) {
                    // Starts every listed task that is still pending; processNextTask ends up set
                    // by the last entry checked: to that task if it was started, to null if it was
                    // already running or finished.
                    for(int i=0;i<taskList.size();i++) {
                        int position = taskList.get(i);
                        ImageListProcessTask nextTask = processTaskMap.get(String.valueOf(position));

                        if(nextTask.getStatus() != Status.RUNNING && nextTask.getStatus() != Status.FINISHED ) {
                            nextTask.execute(RookieType.ActionTaskId.TASK_SUB);
                            processNextTask = nextTask;
                        } else {
                            processNextTask = null;
                        }
                    }


                }
            }

            textureTaskCount--;

        }

    }

}
