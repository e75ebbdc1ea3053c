/*
 * Lists the stored items of one feed source and opens them. On the first view creation,
 * FeedListLoader fills the list from the database. A refresh from the menu or a swipe starts
 * FeedFetchTask, which downloads and stores the feed and then runs the loader again to set the new
 * items and adapter. A click opens either the external browser or a FeedDetailFragment, chosen by
 * the "STD_BROWSER" preference that the weblink menu item toggles.
 */
package de.ralravia.c31c3.feeds;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.download.core.DownloadResultHandler;
import de.ralravia.c31c3.feeds.store.FeedDatabase;
import de.ralravia.c31c3.feeds.store.FeedFetchTask;
import de.ralravia.c31c3.feeds.store.FeedItem;
import de.ralravia.std.SwipeListFragment;

import java.util.ArrayList;

public final class FeedListFragment extends SwipeListFragment {
	/**
	 * Data
	 */
	private ArrayList<FeedItem> items;

	/**
	 * Constants
	 */
	private final static String WEBBASEURL = "webbaseURL";
	
	/**
	 * Controller
	 */
	private String webBaseUrl;
	/**
	 * The feed address, used both as the download URL and as the database tag that groups this
	 * source's rows.
	 */
	private String baseUrl;
	
	/**
	 * The task holds this fragment only weakly. The handler gets the swipe layout so it can report
	 * progress and the result. Running on the thread pool keeps it from queueing behind other
	 * AsyncTasks on the serial executor.
	 */
	final void refreshFeeds() {
		FeedFetchTask fetch = new FeedFetchTask( getActivity(), baseUrl, this, new DownloadResultHandler(getActivity(), getSwipeLayout()));
		fetch.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void setItems( ArrayList<FeedItem> items ) {
		this.items = items;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		if (getArguments().containsKey("baseURL")) {
			baseUrl = getArguments().getString("baseURL");
		}

		if (getArguments().containsKey(WEBBASEURL)) {
			webBaseUrl = getArguments().getString(WEBBASEURL);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		menu.clear(); 
		inflater.inflate(R.menu.rss, menu);
		
		SharedPreferences prefs = AppUtils.getPreferences(getActivity() );
		// Shows the stored preference, which defaults to false, on the checkable item each time
		// the menu is built.
		menu.findItem(R.id.rss_weblink ).setChecked( prefs.getBoolean("STD_BROWSER", false));
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		FeedItem item = items.get(position);
		SharedPreferences prefs = AppUtils.getPreferences(getActivity());

		if ( prefs.getBoolean("STD_BROWSER", false)) {
			// List rows are loaded without the url column, so the full row is fetched again by ID
			// to get the link.
			String url = FeedDatabase.getInstance(getActivity() ).findFeed(item.getId() ).getUrl();
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			
		} else {
			Bundle data = new Bundle();
			// The detail fragment loads the row itself from this ID.
			data.putLong("dbID", item.getId());
			
			if (webBaseUrl != null && ! webBaseUrl.isEmpty() ) {
				data.putString("baseURL", webBaseUrl);
			}
			
			FeedDetailFragment fragment = new FeedDetailFragment();
			fragment.setArguments( data );
			
			// Adding to the back stack lets Back return to this list.
			getFragmentManager().beginTransaction().
					replace( R.id.container, fragment ).
					addToBackStack( null ).
					commit();
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
			case R.id.rss_refresh:
				// start the refresh indicator if it is not already running
				if ( !isRefreshing() ) {
					startRefreshing( true );
				}
				
				refreshFeeds( );
				break;
				
			case R.id.rss_weblink:
				// The checked state is flipped by hand and then persisted below, so the preference
				// always matches the check mark.
				if ( item.isChecked() ) {
					item.setChecked( false );
				} else {
					item.setChecked( true );
				}
				
				SharedPreferences.Editor editor = AppUtils.getEditor( getActivity() );
				editor.putBoolean("STD_BROWSER", item.isChecked() );
				editor.apply();
		}
		
		// Returns false in every case, so the selection is reported as not consumed.
		return false;
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated(view, savedInstanceState);
		
		setEmptyText( getActivity().getResources().getString( R.string.rss_empty ) );
		
		// Skips the database load when this instance already holds items.
		if ( this.items == null ) {
			FeedListLoader load = new FeedListLoader( getActivity(), baseUrl, this );
			load.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
		}
		
		applyColorScheme( R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorPrimaryDark );
		// A swipe-down gesture reaches refreshFeeds through RefreshListener.
		setRefreshListener( new RefreshListener( this ) );
	}
}
