/*
 * Wraps a ListAdapter so that a grid shows headerCount blank placeholder rows ahead of the real
 * items, and shifts every position by headerCount when delegating. getView measures each real item
 * at column width and records in itemTops where the item below it starts. The wrapper observes the
 * wrapped adapter itself and grows itemTops when the data outgrows it. Observers registered on the
 * wrapper are passed straight to the wrapped adapter.
 */
package com.fenroto.list.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class GridAdapterWrapper extends DataSetObserver implements ListAdapter {
	private final ListAdapter wrappedAdapter;
	private final int headerCount;
	/**
	 * A zero-size UNSPECIFIED spec lets each item report its natural height when measured.
	 */
	private final int unspecifiedHeightSpec;

	private int headerHeight;
	private int dividerHeight;
	/** Top offset of each item, filled in as views are created. */
	private int[] itemTops;

	public GridAdapterWrapper(ListAdapter wrappedAdapter, int headerCount) {
		this.wrappedAdapter = wrappedAdapter;
		this.headerCount = headerCount;
		unspecifiedHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Sized for headers plus the current items; registering this object next lets onChanged
		// enlarge the array when the data grows.
		itemTops = new int[wrappedAdapter.getCount() + headerCount];

		wrappedAdapter.registerDataSetObserver(this);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		// Placeholder rows are always enabled; with headerCount 3, position 5 maps to wrapped item
		// 2.
		return position < headerCount ? true : wrappedAdapter.isEnabled(position - headerCount);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrappedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrappedAdapter.getCount() + headerCount;
	}

	@Override
	public Object getItem(int position) {
		// Placeholder rows have no item, and getItemId gives them an id of 0.
		return position < headerCount ? null : wrappedAdapter.getItem(position - headerCount);
	}

	@Override
	public long getItemId(int position) {
		return position < headerCount ? 0 : wrappedAdapter.getItemId(position - headerCount);
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemHeight;
		if (position < headerCount) {
			if (convertView == null) {
				// Headers report their own view type, so a recycled convertView here is an earlier
				// placeholder.
				convertView = new View(parent.getContext());
			}
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					headerHeight);
			convertView.setLayoutParams(params);
			itemHeight = headerHeight;
		} else {
			convertView = wrappedAdapter.getView(position - headerCount, convertView, parent);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
			// headerCount also serves as the column count, so it must be at least 1 here; a
			// 900-pixel parent with 3 headers measures items at most 300 pixels wide.
			int colWidth = parent.getWidth() / headerCount;
			convertView.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.AT_MOST), unspecifiedHeightSpec);
			itemHeight = convertView.getMeasuredHeight();
		}
		// The item headerCount positions later sits directly below this one, so its top is this
		// top plus this height and the divider. With 3 headers, top 0, height 100 and divider 8,
		// itemTops[3] becomes 108. The guard skips items in the last row.
		if (headerCount + position < itemTops.length) {
			itemTops[headerCount + position] = itemTops[position] + itemHeight + dividerHeight;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < headerCount) {
			// Headers take the type number just past the wrapped adapter's types, which is why
			// getViewTypeCount adds one.
			return wrappedAdapter.getViewTypeCount();
		}
		else {
			return wrappedAdapter.getItemViewType(position - headerCount);
		}
	}

	@Override
	public int getViewTypeCount() {
		return wrappedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public boolean isEmpty() {
		// Placeholder rows are ignored here, so empty data reports empty even though getCount
		// returns headerCount.
		return wrappedAdapter.isEmpty();
	}

	@Override
	public void onChanged() {
		super.onChanged();
		// The array is kept while count plus headerCount fits in its length. Otherwise it grows to
		// count plus headerCount, and the recorded tops are copied over.
		if (wrappedAdapter.getCount() + headerCount <= itemTops.length) {
			return;
		}
		final int[] tmp = new int[wrappedAdapter.getCount() + headerCount];
		// Slots past the old length start at 0 until getView fills them.
		System.arraycopy(itemTops, 0, tmp, 0, Math.min(itemTops.length, tmp.length));
		itemTops = tmp;
	}
}
