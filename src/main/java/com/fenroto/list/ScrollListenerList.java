/*
 * Lets one AbsListView scroll-listener slot serve many listeners: this list is registered itself
 * and relays each scroll-state change and scroll position to every element, in insertion order.
 */
package com.fenroto.list;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ScrollListenerList extends ArrayList<OnScrollListener> implements OnScrollListener {
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Listeners must not add or remove entries from inside a callback, because ArrayList's
		// for-each iterator fails fast on such changes.
		for (OnScrollListener listener : this) {
			listener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for (OnScrollListener listener : this) {
			listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
