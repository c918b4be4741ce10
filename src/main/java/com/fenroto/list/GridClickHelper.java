/*
 * Sits between an AbsListView and the caller's click listeners. The constructor registers this
 * helper as the view's item-click and long-click listener, and a ScrollListenerList as its scroll
 * listener. Each click is then relayed with its position reduced by the header rows, so callers
 * see data positions. The header count is chosen from the parent's type at click time.
 */
package com.fenroto.list;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ListView;

/**
 * Forwards item clicks of a list or grid with a header, shifting the position past the header.
 */
public class GridClickHelper extends ListHeaderBase
		implements OnItemClickListener, OnItemLongClickListener {
	private final AbsListView listView;
	/**
	 * Fills the view's single scroll-listener slot, so every listener in this list receives each
	 * scroll callback.
	 */
	private final ScrollListenerList scrollListeners = new ScrollListenerList();

	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	
	// Header offset used when the parent is a GridView.
	private int gridHeaderCount;
	
	/**
	 * Registering here replaces any item-click, long-click or scroll listener already set on the
	 * view, so click listeners must be set through this helper.
	 */
	public GridClickHelper(AbsListView listView) {
		this.listView = listView;
		listView.setOnScrollListener(scrollListeners);
		
		listView.setOnItemClickListener(this);
		
		listView.setOnItemLongClickListener(this);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// We must take into account the invisible header.
		if (itemClickListener != null) {
			// Example: on a ListView a click at position 3 reaches the listener as position 2, and
			// a click on the header row itself arrives as -1.
			itemClickListener.onItemClick(parent, view, position - getHeaderCount(parent), id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemLongClickListener != null) {
			itemLongClickListener.onItemLongClick(parent, view, position - getHeaderCount(parent), id);
			// The long press counts as consumed whenever a listener is set; with none, false lets
			// the view treat it as unhandled.
			return true;
		}
		return false;
	}
	
	/**
	 * A ListView is taken to carry one header row, a GridView uses the gridHeaderCount field, and
	 * any other AdapterView gets no shift.
	 */
	private int getHeaderCount(AdapterView<?> parent) {
		if (parent instanceof ListView) {
			return 1;
		} else if (parent instanceof GridView) {
			return gridHeaderCount;
		} else {
			return 0;
		}
	}
}
