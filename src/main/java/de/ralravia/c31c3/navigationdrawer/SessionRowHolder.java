/*
 * Caches a day row's title and icon views between getView calls.
 */
package de.ralravia.c31c3.navigationdrawer;

import android.widget.ImageView;
import android.widget.TextView;

final class SessionRowHolder	{
	TextView title;
	ImageView thumbnail;

}
