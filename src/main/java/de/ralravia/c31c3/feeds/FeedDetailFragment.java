/*
 * Shows one stored feed item as a header image and title above a child web fragment that renders
 * the item's HTML. onCreate reads the "dbID" and "baseURL" arguments, and onCreateView loads the
 * item from the database and passes its content and the optional base URL to the web fragment. A
 * global layout listener sizes the photo area, sets imageHeight and calls onScrolled. onScrolled
 * then runs on each scroll, keeping the header position, its elevation and the slower-moving photo
 * in step with the scroll offset.
 */
package de.ralravia.c31c3.feeds;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.feeds.store.FeedDatabase;
import de.ralravia.c31c3.feeds.store.FeedItem;
import de.ralravia.std.ObservableScrollView;
import de.ralravia.std.ScrollListener;
import de.ralravia.std.WebFragment;

public final class FeedDetailFragment extends Fragment implements ScrollListener {
	/**
	 * Listener
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new HeaderLayoutListener(this);
	
	/**
	 * Views
	 */
	View header;
	ImageView featuredImage;
	View photoContainer;
	View detailsContainer;
	ObservableScrollView scrollView;
	
	/**
	 * Data/Controller
	 */
	int imageHeight;
	private long feedDbId;
	private String baseUrl;

	/**
	 * Adjust header's position and elevation and the photo container's position based on
	 * layout and scroll changes.
	 */
	@Override
	public void onScrolled() {
		int scrollY = scrollView.getScrollY();
		// The header never rises above the bottom of the image: with imageHeight 300, scrollY 100
		// keeps it at 300, while scrollY 400 moves it to 400, so it pins to the top once the image
		// has scrolled away.
		float headerY = Math.max(imageHeight, scrollY);
		header.setTranslationY(headerY);

		// Elevation ramps linearly from 0 to 1 over the first imageHeight pixels of scroll; for
		// example, scrollY 150 of 300 gives 0.5, which is 8 units on the next line. Before layout,
		// when imageHeight is 0, it is full.
		float toolbarElevation = (imageHeight != 0) ? Math.min(Math.max(scrollY / (float) imageHeight, 0), 1) : 1;
		
		ViewCompat.setElevation(header, toolbarElevation * 16.0f);

		// The photo moves at half the scroll speed, so it drifts behind the content, which scrolls
		// at full speed.
		photoContainer.setTranslationY(scrollY * 0.5f);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Without "dbID", feedDbId stays 0 for the database lookup.
		if (getArguments().containsKey("dbID")) {
			feedDbId = getArguments().getLong("dbID");
		}
		
		if (getArguments().containsKey("baseURL")) {
			baseUrl = getArguments().getString("baseURL");
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Removes every item already in the shared menu, so the detail screen shows no options.
		menu.clear(); 
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.feed_details_fragment, container, false);

		scrollView = (ObservableScrollView)result.findViewById(R.id.rssfeed_detail_scroll_view);
		scrollView.addOnScrollListener(this);

		// The layout listener sizes the photo and details containers once widths are known; it is
		// removed again in onDestroyView.
		ViewTreeObserver vto = scrollView.getViewTreeObserver();

		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(layoutListener);
		}

		
		header = result.findViewById(R.id.rssfeed_detail_header);
		featuredImage = (ImageView)result.findViewById(R.id.rssfeed_detail_featuredImg);
		photoContainer = result.findViewById(R.id.rssfeed_detail_photo_container);
		detailsContainer = result.findViewById(R.id.rssfeed_detail_details_container);
		
		TextView title = (TextView)result.findViewById(R.id.rssfeed_detail_title);
		
		// Queries the database on the calling thread, and the result is used at once for the image
		// and the title.
		FeedItem item = FeedDatabase.getInstance(getActivity() ).findFeed(feedDbId);
		
		ImageLoader.getInstance().displayImage(item.getImageUrl(), featuredImage);
		title.setText( item.getTitle() );

		Bundle data = new Bundle();
		data.putString("html", item.getContent());
		// The base URL is passed only when it is non-empty; otherwise the web fragment gets no
		// "url" key.
		if (baseUrl != null && ! baseUrl.isEmpty() ) {
			data.putString("url", baseUrl);
		}
		// The child fragment's title starts as the wait string resource.
		data.putString("title", getString(R.string.wait));
		
		WebFragment webFragment = new WebFragment();
		webFragment.setArguments(data);

		// The child fragment manager ties the web fragment to this fragment rather than to the
		// activity.
		getChildFragmentManager().beginTransaction().
			add(R.id.rssfeed_detail_webfragment, webFragment).
			commit();
		
		return result;
	}

	@Override
	public void onDestroyView() {
		// The view is still attached here, so this is the window's observer the listener was added to.
		if (scrollView != null) {
			ViewTreeObserver vto = scrollView.getViewTreeObserver();
	
			if (vto.isAlive()) {
				vto.removeGlobalOnLayoutListener(layoutListener);
			}
		}
		super.onDestroyView();
	}
}
