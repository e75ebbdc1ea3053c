/*
 * Lists the tweets for one timeline or search query. onCreate reads the query, page size, search
 * flag and result type from the arguments. When no list is held yet, onViewCreated starts
 * TweetLoadTask to read cached tweets, and that task calls showTweets and sets the adapter. The
 * first time showTweets gets no tweets, it starts one download; swipe-to-refresh and the refresh
 * menu item also call reload. A tap opens a photo in an ImageFragment, or a link in a WebFragment
 * or an external app, chosen by the STD_BROWSER preference that the checkable menu item toggles.
 */
package de.ralravia.c31c3.twitter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.download.core.DownloadResultHandler;
import de.ralravia.c31c3.tweets.Tweet;
import de.ralravia.c31c3.tweets.TweetDatabase;
import de.ralravia.c31c3.tweets.TweetDownloadTask;
import de.ralravia.std.ImageFragment;
import de.ralravia.std.SwipeListFragment;
import de.ralravia.std.WebFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class TweetListFragment extends SwipeListFragment
{
    /**
     * Timeline name or search text; also the key for the cache date read in showTweets.
     */
    private String query;
    private boolean isSearch;
    /**
     * Passed only to search downloads.
     */
    private int resultType;
    private int pageSize;
    /**
     * Same list the adapter shows, so a click position indexes it directly.
     */
    private ArrayList<Tweet> tweets;
    private TextView headerText;
    /**
     * Set true in onCreate and cleared on the first empty result, so an automatic download happens
     * at most once per fragment instance.
     */
    private boolean needsRefresh;

    protected final void reload()
    {
        // Search downloads also take the result type; timeline downloads use the constructor
        // without it.
        if (isSearch)
        {
            new TweetDownloadTask(getActivity(), this, new DownloadResultHandler(getActivity(), getSwipeLayout()), query,
                    resultType, pageSize).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            new TweetDownloadTask(getActivity(), this, new DownloadResultHandler(getActivity(), getSwipeLayout()), query,
                    pageSize).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public final void showTweets(ArrayList<Tweet> tweets)
    {
        // Stored even when null or empty, so later clicks use the list now shown.
        this.tweets = tweets;
        // With no tweets, the header shows the no-time text instead of a date.
        if (tweets == null || tweets.isEmpty())
        {
            headerText.setText(R.string.twitter_header_no_time);
            if (needsRefresh)
            {
                needsRefresh = false;
                // Starts the spinner only when it is not already running, as the refresh menu item
                // does.
                if (!isRefreshing())
                    startRefreshing(true);

                reload();
            }
            return;
        }

        // The header shows when this query's cached tweets were created; with no stored date, the
        // header text is left as it was.
        TweetDatabase db = new TweetDatabase(getActivity());
        Date date = db.getCreateDate(query);

        if (date != null)
        {
            String dateString = new SimpleDateFormat(getString(R.string.twitter_header_time_pattern)).format(date);
            headerText.setText(dateString);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Each argument is optional; a missing key leaves the field at its default, such as null
        // query or zero page size.
        if (getArguments().containsKey("timelineOrSearch"))
            query = getArguments().getString("timelineOrSearch");

        if (getArguments().containsKey("size"))
            pageSize = getArguments().getInt("size");

        if (getArguments().containsKey("isSearch"))
            isSearch = getArguments().getBoolean("isSearch");
        else
            isSearch = false;

        if (getArguments().containsKey("resulttype"))
            resultType = getArguments().getInt("resulttype");

        needsRefresh = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu so only this fragment's items remain.
        menu.clear();
        inflater.inflate(R.menu.twitter, menu);

        SharedPreferences prefs = AppUtils.getPreferences(getActivity());
        // The check mark reflects the stored preference; unset means links open in the in-app
        // WebFragment.
        menu.findItem(R.id.twitter_settings_weblink).setChecked(prefs.getBoolean("STD_BROWSER", false));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Tweet tw = tweets.get(position);
        if (tw != null)
        {
            // Photo tweets always open the image, even if they have links; tweets with neither a
            // photo nor links do nothing.
            if (tw.getMediaType().equalsIgnoreCase("photo"))
            {
                Bundle bundle = new Bundle();
                bundle.putString("url", tw.getMediaUrl());
                ImageFragment fragment = new ImageFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            else if (tw.getUrls().size() > 0)
            {
                SharedPreferences prefs = AppUtils.getPreferences(getActivity());
                // With several links a chooser dialog is shown; LinkClickListener gets the same
                // URL list so the picked index matches.
                if (tw.getUrls().size() > 1)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.twitter_open_link));
                    builder.setItems(tw.getUrls().toArray(new CharSequence[tw.getUrls().size()]),
                            new LinkClickListener(this, tw.getUrls(), prefs.getBoolean("STD_BROWSER", false)));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    // A single link opens at once, by the same two paths LinkClickListener uses.
                    String url = tw.getUrls().get(0);
                    if (prefs.getBoolean("STD_BROWSER", false))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title", getString(R.string.twitter_wait));
                        WebFragment fragment = new WebFragment();
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.twitter_settings_refresh:
                // Starts the spinner here because the download itself is started without it.
                if (!isRefreshing())
                    startRefreshing(true);

                reload();
                break;
            case R.id.twitter_settings_weblink:
                // Android does not toggle checkable options-menu items itself, so the state is
                // flipped here before it is saved.
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);

                SharedPreferences.Editor editor = AppUtils.getEditor(getActivity());
                editor.putBoolean("STD_BROWSER", item.isChecked());
                editor.apply();
                break;
        }
        // Returning false lets normal menu processing continue for the item.
        return false;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setEmptyText(getActivity().getResources().getString(R.string.twitter_not_tweets));
        // Looked up from the root view because the header TextView lies in the enclosing layout,
        // not in this fragment's own view.
        headerText = (TextView) view.getRootView().findViewById(R.id.twitter_create_dat);
        // Skips the database read when this instance already holds a list.
        if (tweets == null)
            new TweetLoadTask(getActivity(), this, query).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        applyColorScheme(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorPrimaryDark);
        setRefreshListener(new RefreshListener(this));
    }
}
