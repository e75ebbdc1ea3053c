/*
 * Fetches tweets on a background thread and caches them. The five-argument constructor selects a
 * user timeline for the query, and the six-argument one selects a search with a result type.
 * onPreExecute shows the callback's progress dialog. doInBackground downloads through
 * TwitterClient, parses the JSON and stores it in TweetDatabase under the query. onPostExecute
 * reports the outcome to the callback and, if the fragment still exists, starts a TweetLoadTask
 * for it with the same query.
 */
package de.ralravia.c31c3.tweets;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.download.core.DownloadResultHandler;
import de.ralravia.c31c3.twitter.TweetListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Laed die Tweets asynchron und ruft dann den Callback auf
 * 
 */
public final class TweetDownloadTask extends AsyncTask<Object, Void, Object> {

	private Context context;
	private String query;
	private int count;
	private DownloadResultHandler callback;
	private boolean useResultType;
	private int resultType;
	/**
	 * Held weakly so the task doesn't keep the fragment alive; once the fragment is collected, the
	 * reload in onPostExecute is skipped.
	 */
	private WeakReference<TweetListFragment> listenerRef;

	/**
	 * Worker, der die Tweets eines Benutzers laedt
	 * 
	 * @param context
	 * @param fragment
	 * @param callback
	 * @param query
	 * @param count
	 */
	public TweetDownloadTask(Context context, TweetListFragment fragment, DownloadResultHandler callback,
			String query, int count) {
		super();
		this.context = context;
		this.listenerRef = new WeakReference<TweetListFragment>(fragment);
		this.callback = callback;
		this.count = count;
		this.query = query;
		this.useResultType = false;
	}

	public TweetDownloadTask(Context context, TweetListFragment fragment, DownloadResultHandler callback,
			String query, int resultType, int count) {
		super();
		this.context = context;
		this.listenerRef = new WeakReference<TweetListFragment>(fragment);
		this.callback = callback;
		this.count = count;
		this.query = query;
		this.resultType = resultType;
		// Selects search, where resultType 1, 2 and 3 map to mixed, popular and recent. Any other
		// value makes search throw, and fetchTweets turns that into false.
		this.useResultType = true;
	}

	/**
	 * Lade die Tweets
	 * 
	 * @return
	 */
	private Boolean fetchTweets() {
		// Renames the pool thread that runs this task, and the name stays after the task ends.
		Thread.currentThread().setName(getClass().getName());
		try {
			final TwitterClient client = new TwitterClient(this.context);
			final String data;
			if (useResultType) {
				data = client.search(this.query, this.count, this.resultType);
			} else {
				data = client.getUserTimeline(this.query, this.count);
			}
			if (data != null && !data.isEmpty()) {
				TweetDatabase mlDB = TweetDatabase.getInstance(context);
				ArrayList<Tweet> tl = TwitterClient.parseTweets(data);
				// The query doubles as the database token, so a TweetLoadTask with the same query
				// finds this list. An empty parse result leaves the old cached list in place.
				mlDB.saveTweets(query, tl);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			AppUtils.logException(e);
			return false;
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchTweets();
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean state = (Boolean) result;
		// The reload from the database runs whether or not the fetch succeeded, so after a failed
		// fetch it still picks up the previously cached tweets.
		callback.onResult(state);
		if (this.listenerRef != null) {
			TweetListFragment fragment = listenerRef.get();
			if (fragment != null) {
				// Adapter neu laden aus DB
				new de.ralravia.c31c3.twitter.TweetLoadTask(context, fragment, query).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		callback.showProgressDialog();
	}

}
