/*
 * Binds a list of Video items to ListView rows. getView reuses recycled rows through a
 * VideoViewHolder stored as the row's tag. It then fills in the title, the adapter-wide channel
 * name, a formatted date line and the duration, and loads a thumbnail through the shared
 * ImageLoader. The list is held by reference, so callers change the content by creating a new
 * adapter, as VideoListFragment does when it filters.
 */
package de.ralravia.c31c3.feed;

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
import de.ralravia.c31c3.feed.sync.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class VideoAdapter extends BaseAdapter {
	private ArrayList<Video> videos;
	private LayoutInflater inflater;
	private Context context;
	private String channelName;

	public VideoAdapter(final Context context, final ArrayList<Video> videos, final String channelName){
		this.videos = videos;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.channelName = channelName;
	}

	@Override
	public final int getCount() {
		return this.videos.size();
	}
	@Override
	public final Object getItem(int position) {
		return this.videos.get(position);
	}
	@Override
	public final long getItemId(int position) {
		// Row ids are plain positions, so an id changes whenever the list is replaced or filtered.
		return position;
	}

	@SuppressLint({"SimpleDateFormat", "InflateParams"})
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.youtube_row_layout, null);

			holder = new VideoViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.youtube_videoname);
			holder.authorView = (TextView) convertView.findViewById(R.id.youtube_autor);
			holder.dateView = (TextView) convertView.findViewById(R.id.youtube_date);
			holder.durationView = (TextView) convertView.findViewById(R.id.youtube_duration);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.youtube_thumbImage);
			// The tag lets the else branch get the holder back without findViewById calls when the
			// ListView hands over a recycled row.
			convertView.setTag(holder);
		}
		else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		final Video video = this.videos.get(position);

		holder.titleView.setText(video.getTitle());
		// Every row shows the channel name given to the constructor, not a name read from the
		// video.
		holder.authorView.setText(this.channelName);

		// The pattern is read from resources on each call. The line joins the formatted date,
		// three spaces, the separator string, three spaces, the view count, one space and the
		// views label.
		final SimpleDateFormat sdf = new SimpleDateFormat(this.context.getResources().getString(R.string.youtube_time_pattern));
		holder.dateView.setText(sdf.format(video.getPublishedDate())
				+ "   " + this.context.getResources().getString(R.string.youtube_trenner) 
				+ "   "+ video.getViewCount() + " " + this.context.getResources().getString(R.string.youtube_views));
		holder.durationView.setText(video.getDurationText());
		if (holder.thumbView != null){
			// Clearing the image first keeps a recycled row from showing the previous video's
			// thumbnail until the new image arrives.
			holder.thumbView.setImageBitmap(null);
			ImageLoader.getInstance().displayImage(video.getImageUrl(), holder.thumbView);
		}

		return convertView;
	}
}
