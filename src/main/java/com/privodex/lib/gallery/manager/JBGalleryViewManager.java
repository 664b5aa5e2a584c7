/*
 * A process-wide holder of the photo grid's column count. It starts at three and lasts as long as
 * the process, so each album opened reuses the last choice.
 */
package com.privodex.lib.gallery.manager;

/** The photo list's sort mode: the number of columns. */
public class JBGalleryViewManager {

    public enum SortMode {
        THREE(3), FOUR(4);

        private final int count;

        SortMode(int count) {
            this.count = count;
        }

        public int asInt() {
            return count;
        }
    }

    private static final JBGalleryViewManager manager = new JBGalleryViewManager();

    private SortMode sortMode = SortMode.THREE;

    public static JBGalleryViewManager getManager() {
        return manager;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }
}
