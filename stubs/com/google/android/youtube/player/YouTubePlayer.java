/*
 * Stand-in for the YouTube Android Player API (not served by any reachable registry): the player,
 * and the listener told when the player fragment has initialized. It plays nothing; cueing a video
 * shows its id in the player fragment's placeholder view.
 */
package com.google.android.youtube.player;

import android.widget.TextView;

public final class YouTubePlayer {
	private final TextView placeholder;

	YouTubePlayer(final TextView placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * Cues the video with the given id.
	 */
	public final void cueVideo(final String videoId) {
		this.placeholder.setText(videoId);
	}

	public interface OnInitializedListener {
		void onInitializationSuccess(YouTubePlayer player, boolean wasRestored);
	}
}
