/*
 * Groups a photo row's text-row views with its large image.
 */
package de.ralravia.c31c3.twitter;

import android.widget.ImageView;

final class PhotoRowHolder
{
    TextRowHolder textRow;
    ImageView mainImage;

    PhotoRowHolder()
    {
        textRow = new TextRowHolder();
    }
}
