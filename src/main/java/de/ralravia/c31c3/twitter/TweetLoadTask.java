/*
 * Reads a query's cached tweets from TweetDatabase on a pool thread, then sorts them with
 * TweetDateComparator on the main thread. The same list goes to showTweets and to a new
 * TweetAdapter. The fragment is held through a WeakReference, so if it has been collected by the
 * time the read finishes, the result is dropped.
 */
package de.ralravia.c31c3.twitter;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.tweets.Tweet;
import de.ralravia.c31c3.tweets.TweetDatabase;
import de.ralravia.c31c3.tweets.TweetDateComparator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public final class TweetLoadTask extends AsyncTask
{
    private Context context;
    private WeakReference<TweetListFragment> fragmentRef;
    private String query;

    public TweetLoadTask(Context context, TweetListFragment fragment, String query)
    {
        this.context = context;
        this.fragmentRef = new WeakReference<TweetListFragment>(fragment);
        this.query = query;
    }

    private ArrayList<Tweet> loadTweets()
    {
        // Names the pool thread after this class and gives it the highest priority for the rest of
        // the read.
        Thread.currentThread().setName(this.getClass().getName());
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // If the read throws, this empty list is returned and the fragment treats it like an empty
        // cache.
        ArrayList<Tweet> tweets = new ArrayList<Tweet>();
        try
        {
            tweets = TweetDatabase.getInstance(context).loadTweets(query);
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }

        return tweets;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        return loadTweets();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        ArrayList<Tweet> tweets = (ArrayList<Tweet>) result;
        if (fragmentRef != null)
        {
            TweetListFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                // Sorted before either consumer sees it, so the header logic and the adapter share
                // one ordered list.
                Collections.sort(tweets, new TweetDateComparator());
                fragment.showTweets(tweets);
                fragment.setListAdapter(new TweetAdapter(context, tweets));
            }
        }
    }
}
