/*
 * Stand-in for the YouTube Android Player API (not served by any reachable registry), under the
 * obfuscated name the app uses: the player. It plays nothing; cueing a video shows its id in the
 * player fragment's placeholder view.
 */
package com.google.android.youtube.player;

import android.widget.TextView;

public final class e {
	private final TextView placeholder;

	e(final TextView placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * Cues the video with the given id.
	 */
	public final void a(final String videoId) {
		this.placeholder.setText(videoId);
	}
}
