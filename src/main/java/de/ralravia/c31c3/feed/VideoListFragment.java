/*
 * Lists the videos of one channel, with pull-to-refresh, a title search and a choice between an
 * external YouTube app and an in-app detail screen. The channel comes from the channelname
 * argument. VideoLoadTask reads the stored videos and passes them to setVideos before installing a
 * VideoAdapter. The refresh menu item and the swipe listener start a ChannelSyncTask through
 * loadVideos. allVideos holds the full list and filteredVideos the current search result, or null
 * when no filter is active; taps are looked up in whichever list is in effect.
 */
package de.ralravia.c31c3.feed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MenuItemCompat.OnActionExpandListener;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.download.core.DownloadResultHandler;
import de.ralravia.c31c3.feed.sync.ChannelSyncTask;
import de.ralravia.c31c3.feed.sync.Video;
import de.ralravia.std.SwipeListFragment;

import java.util.ArrayList;

public final class VideoListFragment extends SwipeListFragment implements OnActionExpandListener,OnQueryTextListener{
	private String channelName;
	private ArrayList<Video> allVideos;
	private ArrayList<Video> filteredVideos;

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.setEmptyText(this.getActivity().getResources().getString(R.string.youtube_not_videos));

		// The database is read only once per fragment instance; when the field already holds
		// videos, no load task is started.
		if (this.allVideos == null) {
			final VideoLoadTask task = new VideoLoadTask(this.getActivity(), this, this.channelName);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		applyColorScheme(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorPrimaryDark);
		setRefreshListener(new RefreshListener(this));
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		if (this.getArguments().containsKey("channelname")) {
			this.channelName = this.getArguments().getString("channelname");
		}
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.youtube, menu);
		final SharedPreferences prefs = AppUtils.getPreferences(this.getActivity());
		// Each time the menu is built, the checkbox is set from the stored YOUTUBE_STD_PLAYER
		// preference, which defaults to unchecked.
		menu.findItem(R.id.youtube_settings_stdplayer).setChecked(prefs.getBoolean("YOUTUBE_STD_PLAYER", false));

		MenuItem searchItem = menu.findItem(R.id.youtube_settings_search);

		MenuItemCompat.setOnActionExpandListener(searchItem, this);

		SearchView searchView = (SearchView) searchItem.getActionView();

		searchView.setOnQueryTextListener(this);

	}

	@Override
	public final void onListItemClick(final ListView listView, final View v, final int position, final long longId) {
		Video video = this.allVideos.get(position);
		// While a search is active the adapter shows filteredVideos, so the tapped position
		// indexes that list and not the full one.
		if (this.filteredVideos != null) {
			video = this.filteredVideos.get(position);
		}

		final SharedPreferences prefs = AppUtils.getPreferences(this.getActivity());
		final boolean useStdPlayer = prefs.getBoolean("YOUTUBE_STD_PLAYER", false);
		if (useStdPlayer){
			if (AppUtils.getYouTubePlayerApp(this.getActivity()) != null) {
				final String[] idParts = video.getIdUrl().split("/");
				String videoId = "";
				if (idParts != null){
					// This is the same id derivation as the detail screen: the last segment of the
					// id URL.
					videoId = idParts[idParts.length-1];
				}
				final Intent intent = AppUtils.createYouTubeIntent(this.getActivity(), videoId, true, false);
				this.startActivity(intent);
			}
			else{
				Toast.makeText(this.getActivity(), this.getResources().getString(R.string.youtube_err_std_player), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Bundle b = new Bundle();
			b.putLong("dbID", video.getId());
			final VideoDetailFragment detailFragment = new VideoDetailFragment();
			detailFragment.setArguments(b);
			// The transaction is added to the back stack so that Back returns to this list instead
			// of leaving the activity.
			this.getFragmentManager().beginTransaction().replace(R.id.container, detailFragment).addToBackStack(null).commit();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.youtube_settings_refresh:
				if (!this.isRefreshing()){
					this.startRefreshing(true);
				}
				this.loadVideos();
				// Returning false leaves the event unconsumed, so the activity and other fragments
				// still see it.
				return false;
			case R.id.youtube_settings_stdplayer:
				// The checkbox is toggled by hand and then saved, so the next menu build and the
				// next tap both read the new choice.
				if (item.isChecked()) {
					item.setChecked(false);
				}
				else {
					item.setChecked(true);
				}
				final SharedPreferences.Editor edit = AppUtils.getEditor(this.getActivity());
                edit.putBoolean("YOUTUBE_STD_PLAYER", item.isChecked());
				edit.apply();
		}
		return false;
	}

	@Override
	public final boolean onMenuItemActionCollapse(final MenuItem item) {
		if (item.getItemId() == R.id.youtube_settings_search) {
			this.setListAdapter(new VideoAdapter(this.getActivity(), this.allVideos, this.channelName));
			// Collapsing the search view restores the full list and clears the filter, so taps
			// index allVideos again.
			this.filteredVideos = null;
		}
		return true;
	}

	@Override
	public final boolean onMenuItemActionExpand(final MenuItem item) {
		return true;
	}

	private void filterVideos(final String query){
		// A null or empty query changes nothing, so the previous filter stays on screen. Matching
		// is a case-sensitive substring test: the query Talk keeps Keynote Talk but drops keynote
		// talk.
		if (query!=null && !query.isEmpty()){
			this.filteredVideos = new ArrayList<>();
			for (final Video video : this.allVideos){
				if (video.getTitle().contains(query)){
					this.filteredVideos.add(video);
				}
			}
			this.setListAdapter(new VideoAdapter(this.getActivity(), this.filteredVideos, this.channelName));
		}
	}

	@Override
	public final boolean onQueryTextChange(String query) {
		// live filtering only for short lists
		if (this.allVideos != null && this.allVideos.size() < 100) {
			this.filterVideos(query);
		}
		return true;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Submitting filters lists of any size, including those the live filter skips.
		if (this.allVideos != null) {
			this.filterVideos(query);
		}
		return true;
	}

	protected final void loadVideos(){

		final DownloadResultHandler drh = new DownloadResultHandler(this.getActivity(), this.getSwipeLayout());
        // A new task is built on each call because an AsyncTask instance can run only once.
        ChannelSyncTask task = new ChannelSyncTask(this.getActivity(), this, this.channelName, drh);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public final void setVideos(final ArrayList<Video> videos) {
		this.allVideos = videos;
		// The refresh shows the full list, so taps are looked up in it again.
		this.filteredVideos = null;
	}
}
