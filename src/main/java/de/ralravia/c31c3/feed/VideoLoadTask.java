/*
 * Reads one channel's stored videos off the main thread and installs them in a VideoListFragment.
 * doInBackground queries VideoDatabase; on any exception it logs the error and returns an empty
 * list. onPostExecute runs on the main thread, passes the list to setVideos and then sets a new
 * VideoAdapter.
 */
package de.ralravia.c31c3.feed;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.feed.sync.Video;
import de.ralravia.c31c3.feed.sync.VideoDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class VideoLoadTask extends AsyncTask {
	
	private Context context;
	/**
	 * The fragment is held weakly so a pending task does not keep a closed fragment alive; if the
	 * fragment has been collected, the result is dropped.
	 */
	private WeakReference<VideoListFragment> viewRef;
	private String channel;
	
	public VideoLoadTask(final Context context, final VideoListFragment fragment, final String channel){
		this.context = context;
		this.viewRef = new WeakReference<>(fragment);
		this.channel = channel;
	}
	private ArrayList<Video> loadVideos(){
		Thread.currentThread().setName(this.getClass().getName());
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		ArrayList<Video> result = new ArrayList<>();
		try {
			VideoDatabase db = VideoDatabase.getInstance(this.context);
			result = db.getVideosByChannel(this.channel);
		}
		catch (Exception ex) { AppUtils.logException(ex); }
		return result;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		return this.loadVideos();
	}
	@Override
	protected final void onPostExecute(Object resultRaw) {
		ArrayList<Video> result = (ArrayList<Video>)resultRaw;
		if (this.viewRef!=null){
			final VideoListFragment fragment = this.viewRef.get();
			if (fragment!=null){
				fragment.setVideos(result);
				final VideoAdapter adapter = new VideoAdapter(fragment.getActivity(), result, this.channel);
				fragment.setListAdapter(adapter);
			}
		}
	}
	
}
