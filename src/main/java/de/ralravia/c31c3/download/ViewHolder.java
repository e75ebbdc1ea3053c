/*
 * Caches a download row's child views, found once per inflated row.
 */
package de.ralravia.c31c3.download;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView nameView;
    TextView versionView;
    TextView newView;

    ImageView imageView;
}
