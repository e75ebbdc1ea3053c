/*
 * Downloads a channel's upload feed page by page on a background thread, saves the collected
 * videos in the local database, then reports success to a callback. onPreExecute shows the
 * callback's progress dialog, doInBackground runs syncVideos, and onPostExecute passes the Boolean
 * result to the callback. If the fragment is still reachable, onPostExecute then starts a
 * VideoLoadTask for the same user. The fragment is held through a WeakReference, so a pending sync
 * does not keep it from being collected.
 */
package de.ralravia.c31c3.feed.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.download.core.DownloadResultHandler;
import de.ralravia.c31c3.feed.VideoListFragment;
import de.ralravia.c31c3.feed.VideoLoadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public final class ChannelSyncTask extends AsyncTask<Object, Object, Object> {

	private Context context;
	private WeakReference<VideoListFragment> listenerRef;
	private String userName;
	private DownloadResultHandler callback;

	public ChannelSyncTask(Context context, VideoListFragment listener,
			String userName, DownloadResultHandler callback) {
		this.context = context;
		this.listenerRef = new WeakReference<>(listener);
		this.userName = userName;
		this.callback = callback;
	}

	private Boolean syncVideos() {
		Boolean result = true;
		Thread.currentThread().setName(getClass().getName());
		try {
			FeedClient client = new FeedClient();
			ArrayList<Video> videos = new ArrayList<Video>();
			VideoDatabase database = VideoDatabase.getInstance(context);
			// initial count lets the first page run; the real total is read from it
			long pageSize = 50;
			long itemCount = 10;
			// Pages start at 1, 51, 101 and so on. With a real total of 120, the first page raises
			// itemCount from 10 to 120, and the loop then fetches pages at 51 and 101 and stops at
			// 151.
			for (long i = 1; i < itemCount; i += pageSize) {
				String feedPage = client.fetchPage(userName, i);
				if (feedPage != null && !feedPage.isEmpty()) {
					ArrayList<Video> pageVideos = client.parseFeed(feedPage);
					if (pageVideos.isEmpty()) {
						// no more entries available, stop paging
						break;
					}
					videos.addAll(pageVideos);

					// get total count, and adjust sync loop
					if (i == 1) {
						itemCount = new JSONObject(feedPage)
								.getJSONObject("feed")
								.getJSONObject("openSearch$totalResults")
								.getLong("$t");
					}
				} else {
					// A null or empty page ends paging, and the videos gathered so far are still
					// saved.
					break;
				}
			}
			// saveVideos ignores an empty list, so a sync that found nothing leaves the channel's
			// stored rows as they were.
			database.saveVideos(userName, videos);
		} catch (Exception e) {
			// Any exception from fetching, parsing or saving gives false. If it is thrown before
			// this point, nothing is written.
			result = false;
			AppUtils.logException(e);
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return syncVideos();
	}

	@Override
	protected final void onPostExecute(Object result) {
		callback.onResult((Boolean) result);
		// The reload runs whether the sync succeeded or not, so a failed sync still shows the
		// stored videos.
		if (listenerRef != null) {
			VideoListFragment listener = listenerRef.get();
			if (listener != null) {
				new VideoLoadTask(context, listener, userName).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		callback.showProgressDialog();
	}

}
