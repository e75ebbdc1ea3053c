/*
 * Calls the owning fragment's loadVideos each time the swipe-to-refresh gesture fires.
 */
package de.ralravia.c31c3.feed;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

final class RefreshListener implements OnRefreshListener {

	private VideoListFragment owner;
	
	RefreshListener(VideoListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onRefresh() {
		owner.loadVideos();
	}

}
