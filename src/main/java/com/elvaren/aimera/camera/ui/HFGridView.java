/*
 * Wraps the caller's ListAdapter in a GridAdapter and passes it the column count, column width,
 * spacing and stretch settings. Until setAdapter runs, the settings live in this view's fields.
 * setAdapter then builds the GridAdapter from the width taken on the first measure pass, copies
 * all five settings into it and calls updateLayout once. After that, each setter forwards a valid
 * value to the adapter and calls updateLayout again, and each getter reads from the adapter rather
 * than the field.
 */
package com.elvaren.aimera.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HFGridView extends ListView {

    final Context context;

    // 列数。默认值1
    private int numColumns = 1;
    // 每格宽。默认值自动
    private int columnWidth = -1;
    // 列间隔。默认值未设置
    private int horizontalSpacing = -1;
    // 行间隔。默认值未设置
    private int verticalSpacing = -1;
    // 拉伸模式。默认值4
    private int stretchMode = 4;

    GridAdapter adapter = null;
    /**
     * Width from the first measure spec. It stays 0 until onMeasure has run once, and it is the
     * only width handed to the GridAdapter constructor.
     */
    private int measuredWidth = 0;

    /**
     * Makes sure the width is captured and the listener fires on the first measure pass only, even
     * though onMeasure runs many times.
     */
    private boolean measured = false;

    OnMeasureListener listener;

    /**
     * 首次测量完成时的回调
     */
    public interface OnMeasureListener {
        public void onMeasured();
    }

    public void setListener(OnMeasureListener listener) {
        this.listener = listener;
    }

    public HFGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public HFGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!measured) {
            // Takes the spec's size in pixels, which for EXACTLY or AT_MOST specs is the width the
            // parent offers.
            measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);

            if (listener != null) {
                listener.onMeasured();
            }
        }
        measured = true;
    };

    /**
     * 构造GridAdapter并和HFGridView关联
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // If this runs before the first onMeasure, the adapter gets a width of 0, so calling it
        // from OnMeasureListener.onMeasured passes the real width. Each call builds a new
        // GridAdapter and drops the previous one.
        this.adapter = new GridAdapter(context, adapter, measuredWidth);

        // Copies the stored fields, including the -1 "not set" values. The setters never store -1
        // for width or spacing, so these defaults only reach the adapter here.
        this.adapter.setColumnWidth(columnWidth);
        this.adapter.setNumColumns(numColumns);
        this.adapter.setHorizontalSpacing(horizontalSpacing);
        this.adapter.setVerticalSpacing(verticalSpacing);
        this.adapter.setStretchMode(stretchMode);
        // Runs once, after all five values are in place, so the layout is computed from a complete
        // set.
        this.adapter.updateLayout();

        super.setAdapter(this.adapter);
    }

    /**
     * 设置网格列宽。应确保columnWidth>0
     */
    public void setColumnWidth(int columnWidth) {
        // Zero or negative values are ignored and the previous value kept. A valid value is stored
        // even with no adapter yet, so a later setAdapter still applies it.
        if (columnWidth > 0) {
            this.columnWidth = columnWidth;
            if (adapter != null) {
                adapter.setColumnWidth(columnWidth);
                adapter.updateLayout();
            }
        }
    }

    public int getColumnWidth() {
        // Once an adapter exists it answers. Before that, the stored field is returned, which may
        // still be the -1 default.
        if (adapter != null) {
            return adapter.getColumnWidth();
        } else {
            return columnWidth;
        }
    }

    /**
     * 设置显示列数。应确保numColumns>0或为-1
     */
    public void setNumColumns(int numColumns) {
        // GridView.AUTO_FIT is -1, so -1 or any positive count is accepted. Zero and other
        // negatives are ignored.
        if (numColumns == GridView.AUTO_FIT || numColumns > 0) {
            this.numColumns = numColumns;
            if (adapter != null) {
                adapter.setNumColumns(numColumns);
                adapter.updateLayout();
            }
        }
    }

    public int getNumColumns() {
        if (adapter != null) {
            return adapter.getNumColumns();
        } else {
            return numColumns;
        }
    }

    /**
     * 设置列间的横向间隔。应确保horizontalSpacing>0
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing > 0) {
            this.horizontalSpacing = horizontalSpacing;
            if (adapter != null) {
                adapter.setHorizontalSpacing(horizontalSpacing);
                adapter.updateLayout();
            }
        }
    }

    public int getHorizontalSpacing() {
        if (adapter != null) {
            return adapter.getHorizontalSpacing();
        } else {
            return horizontalSpacing;
        }
    }

    /**
     * 设置行间的纵向间隔。应确保verticalSpacing>0
     */
    public void setVerticalSpacing(int verticalSpacing) {
        if (verticalSpacing > 0) {
            this.verticalSpacing = verticalSpacing;
            if (adapter != null) {
                adapter.setVerticalSpacing(verticalSpacing);
                adapter.updateLayout();
            }
        }
    }

    public int getVerticalSpacing() {
        if (adapter != null) {
            return adapter.getVerticalSpacing();
        } else {
            return verticalSpacing;
        }
    }

    /**
     * 设置拉伸模式
     */
    public void setStretchMode(int stretchMode) {
        // Only GridView.STRETCH_SPACING_UNIFORM or 4 is accepted. Any other mode is dropped
        // without effect.
        if (stretchMode == GridView.STRETCH_SPACING_UNIFORM
                || stretchMode == 4) {
            this.stretchMode = stretchMode;
            if (adapter != null) {
                adapter.setStretchMode(stretchMode);
                adapter.updateLayout();
            }
        }
    }

    public int getStretchMode() {
        if (adapter != null) {
            return adapter.getStretchMode();
        } else {
            return stretchMode;
        }
    }
}
