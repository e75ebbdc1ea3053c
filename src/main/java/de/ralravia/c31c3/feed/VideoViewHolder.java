/*
 * Caches one list row's child views so getView skips repeated lookups.
 */
package de.ralravia.c31c3.feed;

import android.widget.ImageView;
import android.widget.TextView;

final class VideoViewHolder {
	TextView titleView;
	TextView authorView;
	TextView dateView;
	TextView durationView;
	ImageView thumbView;
}
