/*
 * Stand-in for the YouTube Android Player API (not served by any reachable registry): the player
 * fragment. Its view is a plain TextView placeholder; once the view is created it hands the
 * initialized-listener a player bound to that placeholder.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment {
	private YouTubePlayer.OnInitializedListener listener;

	/**
	 * Initializes the player; the developer key is not checked by the stand-in.
	 */
	public final void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final TextView placeholder = new TextView(inflater.getContext());
		// A fragment the system re-creates from saved state was never initialized, so it has no
		// listener and stays an empty placeholder.
		if (this.listener != null) {
			this.listener.onInitializationSuccess(new YouTubePlayer(placeholder), false);
		}
		return placeholder;
	}
}
