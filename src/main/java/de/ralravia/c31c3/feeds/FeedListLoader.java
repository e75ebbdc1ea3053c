/*
 * Reads one feed source's stored items off the main thread. If the fragment still exists, it hands
 * that fragment the list and a new adapter built on the same list. The fragment is held only
 * weakly, so a load that finishes after the fragment is discarded is dropped.
 */
package de.ralravia.c31c3.feeds;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.feeds.store.FeedDatabase;
import de.ralravia.c31c3.feeds.store.FeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FeedListLoader extends AsyncTask<Void, Void, Object> {
	/**
	 * Controller
	 */
	private Context context;
	private String feedUrl;
	private WeakReference<FeedListFragment> fragmentRef;
	
	/**
	 * Class-Constructor
	 * @param context
	 * @param feedUrl
	 * @param fragment
	 */
	public FeedListLoader ( Context context, String feedUrl, FeedListFragment fragment ) {
		this.context = context;
		this.feedUrl = feedUrl;
		this.fragmentRef = new WeakReference<FeedListFragment>( fragment );
	}

	/**
	 * loads the stored feeds and creates the list of FeedItems
	 * @return ArrayList<FeedItem>
	 */
	private ArrayList<FeedItem> loadFeeds( ) {
		// set thread name and priority
		Thread.currentThread().setName(this.getClass().getName());
		// Raises the priority of the worker thread that runs this load.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		ArrayList<FeedItem> list = new ArrayList<FeedItem>( );
		
		// Aktualisieren der Datenliste
		try {
			// listFeeds returns null for a null or empty feedUrl, and the fragment then receives
			// that null list.
			list = FeedDatabase.getInstance( context ).listFeeds(feedUrl);
		} catch ( Exception e ) {
			AppUtils.logException( e );
		}

		return list;
	}
	
	@Override
	protected ArrayList<FeedItem> doInBackground(Void... params) {
		return loadFeeds();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// The cast is unchecked; doInBackground returns only this list type.
		ArrayList<FeedItem> array = (ArrayList<FeedItem>) result;
		if (fragmentRef != null) {
			FeedListFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.setItems( array );
				// The adapter wraps the same list instance passed to setItems, which keeps click
				// positions and rows aligned.
				fragment.setListAdapter(new FeedListAdapter( context, array ) );
			}
		}
	}
	
}
