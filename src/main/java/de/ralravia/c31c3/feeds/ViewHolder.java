/*
 * Caches a list row's child views so that recycled rows skip findViewById lookups.
 */
package de.ralravia.c31c3.feeds;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder
 */
final class ViewHolder {
	TextView title;
	TextView date;
	ImageView thumbnail;
}
