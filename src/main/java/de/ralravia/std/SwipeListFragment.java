/*
 * ListFragment that wraps its standard list view in a ListSwipeRefreshLayout so that pulling down
 * starts a refresh. The public methods delegate to that layout, so they may only be called after
 * onCreateView has run with a non-null container.
 */
package de.ralravia.std;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import de.ralravia.c31c3.R;

/**
 * List-Fragment mit Swipe-Rehresh Bilbiothek von Google
 * 
 */
public class SwipeListFragment extends ListFragment {

	/**
	 * This stays null until onCreateView creates the wrapper; calling the methods below before
	 * that throws a NullPointerException.
	 */
	private SwipeRefreshLayout swipeLayout;

	public final void applyColorScheme(int colorScheme1, int colorScheme2, int colorScheme3, int colorScheme4) {
		swipeLayout.setColorScheme(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorPrimaryDark);
	}

	public final void setRefreshListener(OnRefreshListener rl) {
		swipeLayout.setOnRefreshListener(rl);
	}

	public final void startRefreshing(boolean forceStart) {
		swipeLayout.setRefreshing(true);
	}

	public final boolean isRefreshing() {
		return swipeLayout.isRefreshing();
	}

	public final SwipeRefreshLayout getSwipeLayout() {
		return swipeLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Without a container, no wrapper is built: the plain list view is returned and
		// swipeLayout stays null.
		if (container != null) {
			// Passing this fragment lets canChildScrollUp check this fragment's own list.
			swipeLayout = new ListSwipeRefreshLayout(this, container.getContext());
			// The list fills the wrapper, and the wrapper fills its parent.
			swipeLayout.addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			swipeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			return swipeLayout;
		}
		return rootView;
	}

}
