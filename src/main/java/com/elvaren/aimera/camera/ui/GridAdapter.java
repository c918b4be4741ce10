/*
 * Wraps a ListAdapter so that a list view shows its items as a grid: each list row is a horizontal
 * LinearLayout holding up to columns cells taken from the wrapped adapter. The setters only store
 * values; updateLayout() turns them and the fixed width from the constructor into the column
 * count, cell width and spacings. An observer on the wrapped adapter passes on its change and
 * invalidation notices, so the rows are recounted whenever its items change.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows the wrapped adapter's items in rows for HFGridView: one list row holds numColumns items
 * (-1 fits as many columnWidth columns as the width takes). Stretch mode 3 spreads the room left
 * over the spacings and both edges, mode 4 widens the columns.
 */
public class GridAdapter extends BaseAdapter {

    private final Context context;
    private final ListAdapter adapter;
    private final int width;

    private int numColumns = 1;
    private int columnWidth = -1;
    private int horizontalSpacing = -1;
    private int verticalSpacing = -1;
    /**
     * Any mode other than STRETCH_SPACING_UNIFORM takes the else branch of updateLayout and widens
     * the cells, so the default 4 does too.
     */
    private int stretchMode = 4;

    // computed by updateLayout
    private int columns = 1;
    private int cellWidth;
    private int cellSpacing;
    private int edgeSpacing;

    public GridAdapter(Context context, ListAdapter adapter, int width) {
        this.context = context;
        this.adapter = adapter;
        this.width = width;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void updateLayout() {
        // The default -1 means no spacing and is clamped to 0.
        int spacing = Math.max(horizontalSpacing, 0);
        columns = numColumns;
        if (columns == GridView.AUTO_FIT) {
            // For example, a width of 330 with columnWidth 100 and spacing 10 fits
            // (330+10)/(100+10) = 3 columns; with no column width, two columns are used.
            columns = columnWidth > 0 ? Math.max(1, (width + spacing) / (columnWidth + spacing)) : 2;
        }
        // an automatic width in mode 3 leaves room for the spacings at both edges too
        int spacings = columnWidth <= 0 && stretchMode == GridView.STRETCH_SPACING_UNIFORM ? columns + 1 : columns - 1;
        int requestedWidth = columnWidth > 0 ? columnWidth : (width - spacings * spacing) / columns;
        // Example: width 330, 3 columns of 100 and 2 spacings of 10 leave 330-300-20 = 10. Mode 3
        // then gives spacing 10+10/4 = 12 (integer division), and the other modes give cells of
        // 100+10/3 = 103, so a few pixels can stay unused.
        int leftOver = width - columns * requestedWidth - spacings * spacing;

        if (stretchMode == GridView.STRETCH_SPACING_UNIFORM) {
            cellWidth = requestedWidth;
            cellSpacing = spacing + leftOver / (columns + 1);
            edgeSpacing = cellSpacing;
        } else {
            cellWidth = requestedWidth + leftOver / columns;
            cellSpacing = spacing;
            edgeSpacing = 0;
        }
        // Rows are rebuilt so that the new column count and sizes take effect.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 items in 3 columns make 3 rows, and no items make none.
        return (adapter.getCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        // A row stands for the item in its first cell.
        return adapter.getItem(position * columns);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = convertView != null ? (LinearLayout) convertView : new LinearLayout(context);
        // The vertical spacing is top padding on every row but the first, so it falls only between
        // rows.
        row.setPadding(0, position > 0 ? Math.max(verticalSpacing, 0) : 0, 0, 0);

        // the row's old cells are handed back to the wrapped adapter for reuse
        View[] oldCells = new View[row.getChildCount()];
        for (int i = 0; i < oldCells.length; i++) {
            oldCells[i] = row.getChildAt(i);
        }
        // The old cells are detached before they are offered for reuse, because a view that still
        // has a parent cannot be added to a row.
        row.removeAllViews();

        // The second condition ends the last row early: with 7 items in 3 columns, row 2 holds
        // only item 6.
        for (int column = 0; column < columns && position * columns + column < adapter.getCount(); column++) {
            View cell = adapter.getView(position * columns + column,
                    column < oldCells.length ? oldCells[column] : null, row);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the first cell gets the edge margin; no right margin is set, so the right edge
            // keeps whatever width is left.
            params.leftMargin = column == 0 ? edgeSpacing : cellSpacing;
            row.addView(cell, params);
        }
        return row;
    }

    public int getNumColumns() {
        return numColumns;
    }

    /**
     * This and the other setters change nothing on screen until updateLayout is called.
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public int getStretchMode() {
        return stretchMode;
    }

    public void setStretchMode(int stretchMode) {
        this.stretchMode = stretchMode;
    }
}
