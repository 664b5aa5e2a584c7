/*
 * A process-wide set of albums built from one media store read. refresh fills two index-aligned
 * lists of names and photo lists, and pictureInfos points at the chosen album, which
 * getPictureInfoSize and getPictureInfo read from.
 */
package com.privodex.lib.gallery.model;

import com.privodex.lib.gallery.manager.JBGalleryStoreManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The albums of the media store: album 0 holds every photo, the others one folder each (in the
 * order of their newest photo). setIndex picks the album the list shows.
 */
public class JBGalleryPictureInfoList {

    private static final JBGalleryPictureInfoList instance = new JBGalleryPictureInfoList();

    /**
     * Same index in both lists: albumNames.get(i) names albums.get(i).
     */
    private final List<String> albumNames = new ArrayList<>();
    private final List<List<JBGalleryPictureInfo>> albums = new ArrayList<>();
    private List<JBGalleryPictureInfo> pictureInfos = new ArrayList<>();

    public static JBGalleryPictureInfoList getInstance() {
        return instance;
    }

    /** Reads the photos again; allAlbumName names album 0. */
    public void refresh(String allAlbumName) {
        Map<String, List<JBGalleryPictureInfo>> folders = new LinkedHashMap<>();
        List<JBGalleryPictureInfo> all = JBGalleryStoreManager.getManager().loadPictureInfos(folders);
        albumNames.clear();
        albums.clear();
        albumNames.add(allAlbumName);
        albums.add(all);
        // keySet and values of one map iterate in the same order, so names and albums stay
        // aligned.
        albumNames.addAll(folders.keySet());
        albums.addAll(folders.values());
        // Any album chosen earlier is dropped: after each refresh the list shows album 0.
        pictureInfos = all;
    }

    public void setIndex(int index) {
        // An index outside 0 to getAlbumSize() - 1 throws.
        pictureInfos = albums.get(index);
    }

    public int getAlbumSize() {
        return albums.size();
    }

    public String getAlbumName(int index) {
        return albumNames.get(index);
    }

    public int getPictureInfoSize() {
        return pictureInfos.size();
    }

    public JBGalleryPictureInfo getPictureInfo(int index) {
        return pictureInfos.get(index);
    }
}
