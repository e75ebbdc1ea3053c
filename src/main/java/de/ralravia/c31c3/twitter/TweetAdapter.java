/*
 * Supplies list rows for tweets in one of two layouts: a text row, or a photo row that adds a
 * large image. getItemViewType picks the layout from the tweet's media type. getView inflates a
 * new row for that type on every call and binds its views into a holder. It then fills the shared
 * text part and loads the profile picture and any photo asynchronously through the ImageLoader
 * singleton. In the tweet text, hashtags and mentions are made bold, and the date is formatted
 * with a pattern taken from string resources.
 */
package de.ralravia.c31c3.twitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.tweets.Tweet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class TweetAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<Tweet> tweets;
    private Context context;

    public TweetAdapter(Context context, ArrayList<Tweet> tweets)
    {
        this.tweets = tweets;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Fills the holder's fields from ids that both row layouts share, so the same code serves text
     * and photo rows.
     */
    private static void bindViews(TextRowHolder holder, View view)
    {
        holder.thumbnail = (ImageView) view.findViewById(R.id.twitter_row_layout_thumbImage);
        holder.name = (TextView) view.findViewById(R.id.twitter_row_layout_name);
        holder.screenName = (TextView) view.findViewById(R.id.twitter_row_layout_screenname);
        holder.date = (TextView) view.findViewById(R.id.twitter_row_layout_date);
        holder.text = (TextView) view.findViewById(R.id.twitter_row_layout_text);
        holder.retweetCount = (TextView) view.findViewById(R.id.twitter_row_layout_retweet);
        holder.favoriteCount = (TextView) view.findViewById(R.id.twitter_row_layout_favo);
    }

    @Override
    public final int getCount()
    {
        return tweets.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return tweets.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is just the position, so ids change when the list is reordered.
        return position;
    }

    @Override
    public final int getItemViewType(int position)
    {
        // The constant is the receiver, so a null media type gives type 0 instead of throwing.
        return "photo".equalsIgnoreCase(tweets.get(position).getMediaType()) ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount()
    {
        // Must match the number of distinct values getItemViewType returns, 0 and 1.
        return 2;
    }

    @SuppressLint({"SimpleDateFormat", "InflateParams", "ViewHolder"})
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        TextRowHolder textRowHolder = null;
        PhotoRowHolder photoRowHolder = null;
        Tweet tweet = tweets.get(position);
        int type = getItemViewType(position);
        // convertView is always replaced by a fresh inflation, so recycled rows are never reused.
        switch (type)
        {
            case 0:
                textRowHolder = new TextRowHolder();
                convertView = inflater.inflate(R.layout.twitter_text_row_layout, null);
                bindViews(textRowHolder, convertView);
                break;
            case 1:
                photoRowHolder = new PhotoRowHolder();
                convertView = inflater.inflate(R.layout.twitter_foto_row_layout, null);
                bindViews(photoRowHolder.textRow, convertView);
                photoRowHolder.mainImage = (ImageView) convertView.findViewById(R.id.twitter_row_layout_mainImage);
        }

        if (type == 1)
        {
            // A photo row's text part is handled by the shared code below through its embedded
            // TextRowHolder.
            textRowHolder = photoRowHolder.textRow;
            // Clears any bitmap before the asynchronous load so no earlier image shows meanwhile.
            photoRowHolder.mainImage.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(tweet.getMediaUrl(), photoRowHolder.mainImage);
        }

        textRowHolder.name.setText(tweet.getName());
        textRowHolder.screenName.setText("@" + tweet.getScreenName());
        String t = tweet.getText();

        // Wrap hashtags and mentions in bold up to the next space
        String html = "";
        boolean open = false;
        // A bold run opens at '#' or '@' and closes just before the next space; a '#' or '@'
        // inside an open run starts nothing. "Hi #c3 @bob" becomes "Hi <b>#c3</b> <b>@bob",
        // leaving the last tag open at the end of the text.
        for (int i = 0; i < t.length(); i++)
        {
            char at = t.charAt(i);
            if (at == '#' && !open)
            {
                html += "<b>";
                open = true;
            }
            if (at == '@' && !open)
            {
                html += "<b>";
                open = true;
            }
            if (at == ' ' && open)
            {
                html += "</b>";
                open = false;
            }
            html += at;
        }

        textRowHolder.text.setText(Html.fromHtml(html));
        textRowHolder.retweetCount.setText(String.valueOf(tweet.getRetweetCount()));
        textRowHolder.favoriteCount.setText(String.valueOf(tweet.getFavoriteCount()));
        // The pattern is read from resources and a new formatter is built for every row.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.twitter_time_pattern));
        textRowHolder.date.setText(sdf.format(tweet.getPublishDate()));

        textRowHolder.thumbnail.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(tweet.getProfileImageUrl(), textRowHolder.thumbnail);

        return convertView;
    }
}
