/*
 * Holds the views of one tweet row, found once and then filled with tweet data.
 */
package de.ralravia.c31c3.twitter;

import android.widget.ImageView;
import android.widget.TextView;

final class TextRowHolder
{
    ImageView thumbnail;
    TextView name;
    TextView screenName;
    TextView date;
    TextView text;
    TextView retweetCount;
    TextView favoriteCount;
}
