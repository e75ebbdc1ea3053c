/*
 * Swipe-to-refresh container for a SwipeListFragment. canChildScrollUp tells the layout whether
 * the fragment's ListView can still scroll up; while it can, a downward swipe scrolls the list
 * instead of starting a refresh.
 */
package de.ralravia.std;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

/**
 * Layout-Container fuer Swipe-Refresh bei einem List-Fragment
 */
final class ListSwipeRefreshLayout extends SwipeRefreshLayout {

	private SwipeListFragment fragment;

	public ListSwipeRefreshLayout(SwipeListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final boolean canChildScrollUp() {
		ListView mListView = fragment.getListView();
		// A hidden list counts as not scrollable, so a refresh is still allowed.
		if (mListView.getVisibility() != View.VISIBLE)
			return false;
		boolean canScroll = false;
		// Direction -1 means upward.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			canScroll = ViewCompat.canScrollVertically(mListView, -1);
		else
			canScroll = mListView.getChildCount() > 0
					&& (mListView.getFirstVisiblePosition() > 0 || mListView.getChildAt(0).getTop() < mListView.getPaddingTop());
		return canScroll;
	}

}
