/*
 * Opens one link picked from a dialog list of a tweet's links. The link opens either through a
 * view intent that any app able to show the URL can handle, or in an in-app WebFragment. The
 * WebFragment replaces the main container and goes on the back stack, so Back returns to the tweet
 * list.
 */
package de.ralravia.c31c3.twitter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.ralravia.c31c3.R;
import de.ralravia.std.WebFragment;

import java.util.ArrayList;

public final class LinkClickListener implements DialogInterface.OnClickListener
{
    private TweetListFragment fragment;
    private ArrayList<String> links;
    private boolean openInBrowser;

    public LinkClickListener(TweetListFragment fragment, ArrayList<String> links, boolean openInBrowser)
    {
        this.fragment = fragment;
        this.links = links;
        this.openInBrowser = openInBrowser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The dialog index is used directly, so the list must be in the same order as the dialog
        // items; TweetListFragment builds both from the same URL list.
        String url = links.get(which);

        if (openInBrowser)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            fragment.startActivity(intent);
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", fragment.getString(R.string.twitter_wait));
            WebFragment fragment2 = new WebFragment();
            fragment2.setArguments(bundle);
            fragment.getFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment2)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
