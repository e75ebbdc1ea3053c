package de.ralravia.c31c3.e.session;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one action row.
 */
final class ViewHolder {
	TextView title;
	ImageView thumbnail;
}
