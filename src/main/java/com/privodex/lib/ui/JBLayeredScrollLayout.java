/*
 * Shows a grid whose adapter wraps a base adapter and inserts header rows ahead of chosen item
 * rows, beneath two empty overlay layers for the caller to fill. The wrapper's getCount rebuilds
 * the positions list, which maps each grid cell to a base position, a header or a filler. Every
 * other adapter method and the position helpers read that list. A header sits in its row's first
 * cell and is laid out across the whole grid width, which works because neither the grid nor the
 * header cell clips. Filler cells pad the rest of that row.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose item rows can be preceded by full-width header rows, under two layers of overlay
 * views (middle, then top) that scroll with nothing.
 */
public class JBLayeredScrollLayout extends RelativeLayout {

    public interface HeaderAdapter {
        View getHeaderView(int position, View view, ViewGroup parent);
    }

    /**
     * Negative codes never collide with base positions, which are 0 or more.
     */
    private static final int HEADER = -1, FILLER = -2;

    private final GridView gridView;
    private final RelativeLayout middleLayout;
    private final RelativeLayout topLayout;
    /** For each grid position: the base adapter's position, HEADER - section or FILLER. */
    private final ArrayList<Integer> positions = new ArrayList<Integer>();

    public JBLayeredScrollLayout(Context context) {
        super(context);
        gridView = new GridView(context);
        gridView.setClipChildren(false);
        middleLayout = new RelativeLayout(context);
        topLayout = new RelativeLayout(context);
        // Added in this order, so the middle layer draws over the grid and the top layer over
        // both.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(middleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getGridView() {
        return gridView;
    }

    public RelativeLayout getMiddleLayout() {
        return middleLayout;
    }

    public RelativeLayout getTopLayout() {
        return topLayout;
    }

    /** Header i goes before the item row rowIndexes.get(i) (rows of `columns` items). */
    public void setAdapter(final ListAdapter adapter, final HeaderAdapter headerAdapter, final int headerHeight,
                           final List<Integer> rowIndexes, final int columns) {
        gridView.setNumColumns(columns);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Rebuilt whenever the grid asks for the count, so it follows changes in the base
                // adapter.
                positions.clear();
                int section = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Headers go in only at a row's first item, and the while lets several headers
                    // precede the same row. rowIndexes must ascend, since the loop stops at the
                    // first one not yet due.
                    while (i % columns == 0 && section < rowIndexes.size() && rowIndexes.get(section) <= i / columns) {
                        positions.add(HEADER - section++);
                        // Fillers complete the header's grid row. With 3 columns, 5 items and
                        // rowIndexes [1], positions is 0, 1, 2, HEADER, FILLER, FILLER, 3, 4, a
                        // count of 8.
                        for (int c = 1; c < columns; c++) positions.add(FILLER);
                    }
                    positions.add(i);
                }
                // A header whose row has no items is never added, and an empty base adapter gives
                // no rows at all.
                return positions.size();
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
            public int getViewTypeCount() {
                // Two extra view types, header then filler, keep recycled views of each kind apart
                // from the base adapter's views.
                return adapter.getViewTypeCount() + 2;
            }

            @Override
            public int getItemViewType(int position) {
                int base = positions.get(position);
                return base >= 0 ? adapter.getItemViewType(base) : adapter.getViewTypeCount() + (base == FILLER ? 1 : 0);
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Only base items can be clicked or selected.
                return positions.get(position) >= 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int base = positions.get(position);
                if (base >= 0)
                    return adapter.getView(base, convertView, parent);
                // Layout params only on a new view: the grid marks a recycled view's own params.
                if (base == FILLER) {
                    if (convertView != null) return convertView;
                    View filler = new View(parent.getContext());
                    // Filler cells get the header height so the rest of the header row matches it.
                    filler.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, headerHeight));
                    return filler;
                }
                HeaderRow row = (HeaderRow) convertView;
                if (row == null) {
                    row = new HeaderRow(parent.getContext());
                    row.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, headerHeight));
                }
                // HEADER - base turns the first header's code back into index 0. The header view
                // already in the row is offered for reuse.
                View header = headerAdapter.getHeaderView(HEADER - base, row.getChildCount() > 0 ? row.getChildAt(0) : null, row);
                // Only a new header view replaces the row's content, so reuse keeps the existing
                // view attached.
                if (row.getChildAt(0) != header) {
                    row.removeAllViews();
                    row.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
                }
                return row;
            }
        });
    }

    public void clearAdapter() {
        gridView.setAdapter(null);
    }

    /** The base adapter's position at a grid position, -1 for a header row. */
    public int getBasePosition(int position) {
        // Headers and fillers both come back as -1, as does a position past the end.
        return position < positions.size() ? Math.max(positions.get(position), -1) : -1;
    }

    /** The base position of the first item at or after the first visible grid position. */
    public int getFirstVisibleBasePosition() {
        // Skips headers and fillers and falls back to 0 when no item follows.
        for (int i = gridView.getFirstVisiblePosition(); i < positions.size(); i++) {
            if (positions.get(i) >= 0) return positions.get(i);
        }
        return 0;
    }

    /** A header cell whose header spans the grid's whole width, from the row's left edge. */
    private static class HeaderRow extends ViewGroup {
        HeaderRow(Context context) {
            super(context);
            setClipChildren(false);
        }

        private int rowWidth(int fallback) {
            View grid = (View) getParent();
            // Before the grid is laid out its width is 0, so the cell's own width is used instead.
            return grid != null && grid.getWidth() > 0 ? grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight() : fallback;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = getLayoutParams().height;
            View header = getChildAt(0);
            // The header is measured to the grid's inner width, wider than the one-column cell, at
            // exactly the row height.
            header.measure(MeasureSpec.makeMeasureSpec(rowWidth(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View grid = (View) getParent();
            // Shifts the header back to the grid's left content edge: a cell at l = 360 in a grid
            // with left padding 16 places it at -344.
            int left = grid != null ? grid.getPaddingLeft() - l : 0;
            getChildAt(0).layout(left, 0, left + getChildAt(0).getMeasuredWidth(), b - t);
        }
    }
}
