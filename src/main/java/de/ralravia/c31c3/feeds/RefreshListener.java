/*
 * Forwards a swipe-to-refresh gesture to the feed list fragment's refreshFeeds, holding a strong
 * reference to that fragment.
 */
package de.ralravia.c31c3.feeds;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Controller
	 */
	private FeedListFragment feedList;
	
	RefreshListener( FeedListFragment fragment ) {
		feedList = fragment;
	}
	
	@Override
	public final void onRefresh() {
		feedList.refreshFeeds();
	}
	
}
