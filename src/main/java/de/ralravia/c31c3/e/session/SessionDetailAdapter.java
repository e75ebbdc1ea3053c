/*
 * Backs the list of action rows on a session's detail screen. The rows are favorite, notification,
 * Twitter hashtag search, sharing the hashtag and, only when the session has a YouTube URL,
 * playing its video. The constructor fixes the row count and reads the hashtag once. getView draws
 * a row by its position, and onItemClick runs the matching action, so both rely on the same order
 * 0 to 4. The Twitter and video rows swap a fragment into the first detail or list container found
 * in the activity's layout.
 */
package de.ralravia.c31c3.e.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.feed.VideoDetailFragment;
import de.ralravia.c31c3.feed.sync.VideoDatabase;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.twitter.TwitterHeaderFragment;

import java.security.InvalidParameterException;

public final class SessionDetailAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener {

	/**
	 * Used for finding containers, running fragment transactions and starting the share chooser.
	 */
	private Activity activity; 
	/**
	 * Used for strings, preferences, toasts, the databases and starting the YouTube app.
	 */
	private Context context;
	private LayoutInflater inflater;
	
	private Session session;
	
	/**
	 * Five rows by default. The constructor drops the last one, the video row, when the session
	 * has no YouTube URL.
	 */
	private int itemCount = 5;

	/**
	 * Read once in the constructor with an empty default, so a later change to the preference is
	 * not seen by this adapter.
	 */
	private String twitterHashtag;

	public SessionDetailAdapter(Context context, Activity activity, Session session) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.context = context;
		this.session = session;
		
		// Dropping a row is safe only because the video row comes last. Removing a middle row
		// would shift the positions that getView and onItemClick both switch on.
		if (session.getYoutubeUrl() == null || session.getYoutubeUrl().isEmpty()) {
			itemCount--;
		}
		
		SharedPreferences settings = AppUtils.getPreferences(context);
		
		this.twitterHashtag = settings.getString("TWITTER_GENERAL_HASHTAG", "");
	}

	@Override
	public final int getCount() { return itemCount; }

	@Override
	public final Object getItem(int i) {
		// No row is backed by a data object; the position alone selects what is drawn and what a
		// click does.
		return null;
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final ViewHolder holder;
		
		// Reuses a recycled row with its holder taken from the tag. Every case below sets both the
		// title and the icon, so no stale content stays behind.
		if(convertView == null){
			vi = inflater.inflate(R.layout.session_detail_action_row_layout, parent, false);
			holder = new ViewHolder();
			
			holder.title = (TextView) vi.findViewById(R.id.session_detail_action_row_title);
			holder.thumbnail = (ImageView) vi.findViewById(R.id.session_detail_action_row_thumbImage);
			
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		switch(position) {
		case 0:
			holder.title.setText(context.getText(R.string.session_detail_favorit));
			
			if (session.isFavorite()) {
				holder.thumbnail.setImageResource(R.drawable.star_on_g);
			} else {
				holder.thumbnail.setImageResource(R.drawable.star_off_g);
			}
			
			break;
		case 1:
			holder.title.setText(context.getText(R.string.session_detail_notification));
			
			if (session.isNotification()) {
				holder.thumbnail.setImageResource(R.drawable.notification_on_g);
			} else {
				holder.thumbnail.setImageResource(R.drawable.notification_off_g);
			}
			
			break;
		case 2:
			holder.title.setText(context.getText(R.string.session_detail_twitter));
			holder.thumbnail.setImageResource(R.drawable.twitter_g);
			
			break;
		case 3:
			// The share label is followed directly by the hashtag, with no separator added here.
			String shortTxtTweet = context.getString(R.string.session_detail_self) + twitterHashtag;				
			holder.title.setText(shortTxtTweet);
			holder.thumbnail.setImageResource(R.drawable.share_g);
			
			break;
		case 4:
			holder.title.setText(context.getText(R.string.session_detail_youtube));
			holder.thumbnail.setImageResource(R.drawable.youtube_g);
			
			break;
		default:
        	// Positions above 4 are only logged, and the row is returned as inflated or recycled.
        	AppUtils.logException(new InvalidParameterException("Menu fehlt!"));
		}
		
		return vi;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The icon is taken from the clicked row so it can change at once without redrawing the
		// list.
		ImageView thumb = (ImageView) view.findViewById(R.id.session_detail_action_row_thumbImage);
		
		Bundle params = null;
		long dbID = 0;
		
		switch (position) {
		case 0:
			// Toggles the shared Session in memory first, then stores the new value under the
			// session id.
			session.setFavorite(!session.isFavorite());
			ConferenceDatabase db = new ConferenceDatabase(context);
			db.saveFavorite(session.isFavorite(), session.getId());
			
			if (session.isFavorite()) {
				thumb.setImageResource(R.drawable.star_on_g);
			} else {
				thumb.setImageResource(R.drawable.star_off_g);
			}
			
			break;
		case 1:
			// The notification row only shows a message and logs an exception; the notification
			// flag is left unchanged.
			Toast.makeText(context, context.getString(R.string.session_detail_no_notification), Toast.LENGTH_LONG).show();
			AppUtils.logException(new InvalidParameterException("Notification fehlt!"));
			
			break;
		case 2:
			 // These keys are the arguments handed to TwitterHeaderFragment: the hashtag as a
			 // search term, search mode and a size of 50.
			 params = new Bundle();
			 params.putString("timelineOrSearch", twitterHashtag);
			 params.putBoolean("isSearch", true);
			 params.putInt("size", 50);
			 params.putInt("resulttype", 3);

			 TwitterHeaderFragment twitterFragment = new TwitterHeaderFragment();
			 twitterFragment.setArguments(params);

			 // Only the first of these containers present in the current layout is replaced, as
			 // one fragment can sit in one container only.
			 if (activity.findViewById(R.id.speaker_detail_container) != null) {
				 activity.getFragmentManager().beginTransaction().replace(R.id.speaker_detail_container, twitterFragment).addToBackStack(null).commit();
			 } else if (activity.findViewById(R.id.speaker_list_container) != null) {
				 activity.getFragmentManager().beginTransaction().replace(R.id.speaker_list_container, 
						 twitterFragment).addToBackStack(null).commit();
			 } else if (activity.findViewById(R.id.session_detail_container) != null) {
				 activity.getFragmentManager().beginTransaction().replace(R.id.session_detail_container, twitterFragment).addToBackStack(null).commit();
			 } else if (activity.findViewById(R.id.session_list_container) != null) {
				 // When none of the four containers exists, no fragment is shown.
				 activity.getFragmentManager().beginTransaction().replace(R.id.session_list_container, twitterFragment).addToBackStack(null).commit();
			 }
			
			break;
		case 3:
			// Send using default OS selection dialog
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_TEXT, twitterHashtag);
	        // The shared text is the hashtag alone, and the chooser is titled with the share
	        // label.
	        activity.startActivity(Intent.createChooser(intent, context.getString(R.string.session_detail_self)));
			
			break;
		case 4:
			String[] temp = null;
			// The video id is the text after the last '/', so "a/b/xyz" gives "xyz". With no
			// YouTube URL, the id stays empty.
			if (session.getYoutubeUrl() != null && !session.getYoutubeUrl().isEmpty()) {
				// Since split drops trailing empty strings, "a/b/" also yields "b".
				temp = session.getYoutubeUrl().split("/");
			}
			
			String video = "";
			if (temp != null) {
				video = temp[temp.length -1];
			}
			
			//Video in DB (Youtube API nutzen oder Standardplayer)
			boolean useExternalPlayer = false;
			
			SharedPreferences prefs = AppUtils.getPreferences(context);

			// The in-app player is tried unless the YOUTUBE_STD_PLAYER preference is true. A
			// stored id above zero means the video was found by its extracted id.
			if (!prefs.getBoolean("YOUTUBE_STD_PLAYER", false)) {
				 VideoDatabase dbVideo = new VideoDatabase(context);
				 dbID = dbVideo.findIdByUrl(video);
				 
				 if (dbID > 0L) {
					 Bundle bundlePlayer = new Bundle();
					 bundlePlayer.putLong("dbID", dbID);
					 
					 VideoDetailFragment videoFragment = new VideoDetailFragment();
					 videoFragment.setArguments(bundlePlayer);

					 if (activity.findViewById(R.id.speaker_detail_container) != null) {
						 activity.getFragmentManager().beginTransaction().replace(R.id.speaker_detail_container, videoFragment).addToBackStack(null).commit();
					 } else if (activity.findViewById(R.id.speaker_list_container) != null) {
						 activity.getFragmentManager().beginTransaction().replace(R.id.speaker_list_container, videoFragment).addToBackStack(null).commit();
					 } else if (activity.findViewById(R.id.session_detail_container) != null) {
						 activity.getFragmentManager().beginTransaction().replace(R.id.session_detail_container, videoFragment).addToBackStack(null).commit();
					 } else if (activity.findViewById(R.id.session_list_container) != null) {
						 activity.getFragmentManager().beginTransaction().replace(R.id.session_list_container, videoFragment).addToBackStack(null).commit();
					 }
					 
				 } else {
					 // The video was not found in the local database, so the flow falls through to
					 // the external player below.
					 useExternalPlayer = true;
				 }
			}
			
			// The external player runs when the preference asks for it or when the database lookup
			// failed. Without a YouTube app, only a short toast appears.
			if (useExternalPlayer || prefs.getBoolean("YOUTUBE_STD_PLAYER", false)) {
				if (AppUtils.getYouTubePlayerApp(context) != null) {
					Intent newIntent = AppUtils.createYouTubeIntent(context, video, true, false);
					context.startActivity(newIntent);
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.youtube_err_std_player), Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		default:
			AppUtils.logException(new InvalidParameterException("Menu Action fehlt!"));
		}
    }
}
