package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the AbsHListView of the it.sephiroth HListView library, which no registry serves:
 * a horizontal scroller holding one row with a view from the adapter for each item, rebuilt when
 * the adapter's data change, reusing the row's views as convert views. A tap on an item goes to
 * the OnItemClickListener with the item's position.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /** Layout params an adapter gives its item views; the row takes their width and height. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final LinearLayout row;
    private ListAdapter adapter;
    private Drawable selector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    /**
     * Only plain taps are handled; the library's list also offers long clicks and choice modes.
     */
    private final OnClickListener itemClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = row.indexOfChild(view);
            performItemClick(view, position, adapter.getItemId(position));
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        row.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    /** The drawable shown behind an item (as its background, so a state list shows presses). */
    public void setSelector(int resID) {
        selector = getContext().getDrawable(resID);
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setBackground(selector.getConstantState().newDrawable());
        }
    }

    /** Scrolls so that the item at position starts offset pixels from the list's left edge. */
    public void smoothScrollToPositionFromLeft(final int position, final int offset) {
        post(new Runnable() {
            @Override
            public void run() {
                if (row.getChildCount() == 0) {
                    return;
                }
                int index = Math.max(0, Math.min(position, row.getChildCount() - 1));
                smoothScrollTo(row.getChildAt(index).getLeft() - offset, 0);
            }
        });
    }

    private void fillRow() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Builds a view for every item at once; the library's list creates only the visible ones
        // and recycles the rest.
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                row.addView(view, i);
                if (selector != null) {
                    view.setBackground(selector.getConstantState().newDrawable());
                }
            }
            view.setOnClickListener(itemClick);
        }
        while (row.getChildCount() > count) {
            row.removeViewAt(count);
        }
    }
}
