/*
 * Forwards a swipe-to-refresh gesture to the tweet list fragment, which starts a new download for
 * its query.
 */
package de.ralravia.c31c3.twitter;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

final class RefreshListener implements OnRefreshListener
{
    private TweetListFragment fragment;

    RefreshListener(TweetListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh()
    {
        fragment.reload();
    }
}
