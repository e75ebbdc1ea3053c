/*
 * Adapts an in-memory list of feed items to list rows that show a title, a formatted date and a
 * thumbnail. Row views are reused through a ViewHolder stored as each row's tag.
 */
package de.ralravia.c31c3.feeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.feeds.store.FeedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class FeedListAdapter extends BaseAdapter {
	/**
	 * Data
	 */
	private ArrayList<FeedItem> items;
	
	/**
	 * Controller
	 */
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Constructor
	 * @param context
	 */
	public FeedListAdapter( Context context, ArrayList<FeedItem> items ) {
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID stays tied to an item only while the list order
		// is unchanged.
		return position;
	}

	@SuppressLint({"InflateParams", "SimpleDateFormat"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder tag, so only new rows inflate the layout
		// and look up their child views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_list_row_layout, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.rssfeed_title);
			holder.date = (TextView)convertView.findViewById(R.id.rssfeed_date);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.rssfeed_thumbImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		FeedItem item = items.get(position);
		holder.title.setText(item.getTitle());
		
		// The date pattern comes from a string resource, so each set of resources can define its
		// own format.
		SimpleDateFormat format = new SimpleDateFormat( context.getResources().getString(R.string.rss_time_pattern));
		String date = format.format( item.getDate() );
		holder.date.setText(date);
		
		if (holder.thumbnail != null) {
			// Clears the recycled row's old bitmap first, so the previous item's image does not
			// show while the new one loads; rows whose layout has no thumbnail view skip this
			// step.
			holder.thumbnail.setImageBitmap(null);
			ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.thumbnail);
		}
		
		return convertView;
	}
}
