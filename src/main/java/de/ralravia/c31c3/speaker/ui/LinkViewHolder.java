/*
 * Caches the three text views of one link row as its tag.
 */
package de.ralravia.c31c3.speaker.ui;

import android.widget.TextView;

final class LinkViewHolder {
    TextView nameView;
    TextView typeView;
    TextView urlView;
}
