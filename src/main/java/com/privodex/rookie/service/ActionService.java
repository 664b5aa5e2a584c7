/*
 * Keeps a history of edit steps as a list of ActionInfo entries, each naming an original and a
 * preview file under the temp history directory, plus a pointer to the selected entry.
 * addNewActionInfo first drops every entry after the selected one, then appends the new entry,
 * trims the list to MAX_ACTION_COUNT and selects it. The current ImageService picture info
 * supplies the file extension, and StoreService deletes the files of dropped entries. One shared
 * instance is used at a time; replacing it marks the old one released so its finalizer leaves the
 * history directory alone.
 */
package com.privodex.rookie.service;

import android.util.Log;

import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBFeature;
import com.privodex.rookie.service.util.ActionInfo;

import java.io.File;
import java.util.ArrayList;

public class ActionService {
    private static final String TAG = "ActionService";

    /**
     * Cap on list length; when it is reached, addNewActionInfo removes the entry at index 1, so
     * index 0 stays.
     */
    private static final int MAX_ACTION_COUNT = 20;
    private static ActionService sharedInstance;

    public ArrayList<ActionInfo> actionList = new ArrayList<ActionInfo>();
    public ActionInfo selectedActionInfo;

    /**
     * Set by clearActionInfoList and by setSharedInstance on the instance being replaced; while it
     * is false, finalize wipes the history directory.
     */
    private boolean release = false;

    /**
     * Per-instance counter that makes each new file name unique; clearActionInfoList does not
     * reset it, so names keep rising after a clear.
     */
    private int tempCount = 0;

    /**
     * The old instance is flagged released first so its finalize does not delete files in the
     * history directory, which the new instance shares.
     */
    public static void setSharedInstance() {
        if (sharedInstance != null) {
            sharedInstance.release = true;
        }
        sharedInstance = new ActionService();
    }

    /**
     * Returns null until setSharedInstance has run.
     */
    public static ActionService sharedInstance() {
        return sharedInstance;
    }

    private void addActionInfo(ActionInfo actionInfo) {
        actionList.add(actionInfo);
    }

    public ActionInfo addNewActionInfo(String className, String friendlyName, int originalWidth, int originalHeight) {
        // Truncation runs before the size check, so the cap counts only the entries that are kept.
        checkWillBeRemovedItems();

        ImageService imgService = ImageService.sharedInstance();
        JBPictureInfo pictureInfo = imgService.getPictureInfo();

        String documentPath = JBFeature.getTempPath() + "/history";

        String extension = pictureInfo.getImageFormat();
        // Example: with tempCount 3 and a format of png this is 3.png, giving original_3.png and
        // preview_3.png.
        String date = tempCount + "." + extension;

        String originalPath = documentPath + File.separator + "original_" + date;
        String previewPath = documentPath + File.separator + "preview_" + date;

        tempCount++;

        ActionInfo actionInfo = new ActionInfo(originalPath, originalWidth
                , originalHeight, previewPath, className, friendlyName, pictureInfo.getImageFormat());

        // After truncation, with 20 entries the one at index 1 is dropped along with its files and
        // the new one is appended, keeping the size at 20; index 0 is never removed here.
        if(actionList.size() >= MAX_ACTION_COUNT){
            ActionInfo removeActionInfo = actionList.get(1);
            StoreService.sharedInstance().removeFileAt(removeActionInfo.getOriginalPath());
            StoreService.sharedInstance().removeFileAt(removeActionInfo.getPreviewPath());

            actionList.remove(removeActionInfo);
        }

        // The new entry becomes the selection, so the next call truncates nothing unless the
        // selection has been moved back.
        addActionInfo(actionInfo);
        setSelectedActionInfo(actionInfo);

        return actionInfo;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public void setSelectedActionInfo(int listIndex) {
        this.selectedActionInfo = actionList.get(listIndex);
    }

    public void setSelectedActionInfo(ActionInfo actionInfo) {
        this.selectedActionInfo = actionInfo;
    }

    /**
     * Removes, from the end down, every entry after the selected one and deletes its two files. If
     * the selection is null nothing happens; if it is no longer in the list, indexOf gives -1 and
     * the loop removes every entry.
     */
    private void checkWillBeRemovedItems() {
        Log.w("test", "checkWillBeRemovedItems");

        if (selectedActionInfo != null) {
            int selectedItemIndex = actionList.indexOf(selectedActionInfo);

            StoreService storeService = StoreService.sharedInstance();

            for (int i = actionList.size() - 1; i > selectedItemIndex; --i) {
                Log.w("test", "remove full : " + actionList.size() + " / index : " + i);

                ActionInfo info = actionList.remove(i);
                String previewPath = info.getPreviewPath();
                String originalPath = info.getOriginalPath();

                storeService.removeFileAt(previewPath);
                storeService.removeFileAt(originalPath);
            }
        }
    }

    /**
     * Empties the history directory (creating it if absent) and the list, clears the selection,
     * and sets release so finalize does not repeat the work. Only direct children of the directory
     * are deleted.
     */
    public void clearActionInfoList() {
        release = true;

        File file = new File(JBFeature.getTempPath() + "/history");

        if (!file.exists()) {
            file.mkdirs();
        } else if (file.isDirectory()) {
            String[] history = file.list();
            for (int i = 0; i < history.length; i++) {
                new File(file, history[i]).delete();
            }
        }

        actionList.clear();
        selectedActionInfo = null;

    }

    /**
     * Clears the history files on collection unless clearActionInfoList already ran or the
     * instance was replaced by setSharedInstance.
     */
    @Override
    protected void finalize() throws Throwable {
        if(!release) {
            clearActionInfoList();
        }

        super.finalize();
    }

    public String getOriginalPath(int listIndex) {
        return actionList.get(listIndex).getOriginalPath();
    }

    public String getPreviewPath(int listIndex) {
        return actionList.get(listIndex).getPreviewPath();
    }

    public ActionInfo getActionAt(int listIndex) {
        return actionList.get(listIndex);
    }

    public ActionInfo getSelectedActionInfo() {
        return selectedActionInfo;
    }

    /**
     * Returns -1 when nothing is selected or the selected entry is no longer in the list.
     */
    public int getSelectedActionInfoIndex() {
        return getActionInfoIndex(selectedActionInfo);
    }

    public int getActionInfoIndex(Object item) {
        return actionList.indexOf(item);
    }

}
