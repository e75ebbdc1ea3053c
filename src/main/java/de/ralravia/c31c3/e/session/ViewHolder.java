package de.ralravia.c31c3.e.session;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one action row, or of one session list row (thumbnail is then the room icon).
 */
final class ViewHolder {
	TextView title;
	ImageView thumbnail;
	TextView time;
	TextView room;
	View track;
	ImageView favorite;
	TextView speakers;
	TextView day;
}
