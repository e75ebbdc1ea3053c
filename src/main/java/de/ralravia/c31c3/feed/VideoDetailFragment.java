/*
 * Shows one stored video as text fields plus a nested YouTube player that cues the clip. The
 * database row id arrives as the dbID argument in onCreate. onCreateView loads the Video from the
 * VideoDatabase singleton, derives the YouTube id from the video's id URL, embeds a
 * YouTubePlayerFragment as a child fragment and fills the texts. The derived id is kept in a field
 * because the player hands control back later through onInitializationSuccess, which cues that id.
 */
package de.ralravia.c31c3.feed;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.util.AppUtils;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.feed.sync.Video;
import de.ralravia.c31c3.feed.sync.VideoDatabase;

import java.text.SimpleDateFormat;

public final class VideoDetailFragment extends Fragment implements YouTubePlayer.OnInitializedListener{
	private String videoId;
	/**
	 * Stays 0 when the arguments carry no dbID, and that 0 is then passed to getVideo unchanged.
	 */
	private long dbId;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		if (this.getArguments().containsKey("dbID")) {
			this.dbId = this.getArguments().getLong("dbID");
		}
	}
	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing removes the items added by the previous screen, so this screen shows no options
		// menu items.
		menu.clear();
	}
	@Override
	@SuppressLint("SimpleDateFormat")
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.youtube_details_fragment, container, false);
	
		final VideoDatabase db = VideoDatabase.getInstance(this.getActivity());
		final Video video = db.getVideo(this.dbId); 
		
		final String[] idParts = video.getIdUrl().split("/");
		if (idParts != null){
			// The id is the last path segment of the id URL; for example, a URL ending in
			// /videos/abc123 yields abc123.
			this.videoId = idParts[idParts.length-1];
		}

		final YouTubePlayerFragment youTubePlayerFragment = new YouTubePlayerFragment();
		final SharedPreferences prefs = AppUtils.getPreferences(this.getActivity());
		// The player initializes asynchronously and calls back into this fragment's onInitializationSuccess method.
		youTubePlayerFragment.initialize(prefs.getString("YOUTUBE_DEVELOPER_KEY", ""), this);

		// Using the child fragment manager ties the player's lifetime to this fragment and places
		// it in the youtube_detail_videofragment container.
		this.getChildFragmentManager().beginTransaction().replace(R.id.youtube_detail_videofragment, youTubePlayerFragment).commit();

		final TextView titleText = (TextView)rootView.findViewById(R.id.youtube_detail_videoname);
		final TextView autorText = (TextView)rootView.findViewById(R.id.youtube_detail_autor);
		final TextView dateText = (TextView)rootView.findViewById(R.id.youtube_detail_date);
		final TextView goodText = (TextView)rootView.findViewById(R.id.youtube_detail_good);
		final TextView badText = (TextView)rootView.findViewById(R.id.youtube_detail_bad);

		titleText.setText(video.getTitle());

		autorText.setText(video.getChannelName());
		goodText.setText(video.getFavoriteCount() + "");
		// The second counter is always shown as 0; only the favorite count is read from the video.
		badText.setText("0");

		final SimpleDateFormat sdf = new SimpleDateFormat(rootView.getContext().getResources().getString(R.string.youtube_time_pattern));
		dateText.setText(sdf.format(video.getPublishedDate())
				+ "   " + rootView.getContext().getResources().getString(R.string.youtube_trenner) 
				+ "   "+ video.getViewCount() + " " + rootView.getContext().getResources().getString(R.string.youtube_views));
		
		final TextView descText = (TextView)rootView.findViewById(R.id.youtube_detail_desc);
		descText.setText(video.getDescription());
		
		return rootView;
	}
	@Override
	public final void onInitializationSuccess(final YouTubePlayer player,  boolean wasRestored) {
		// A restored player keeps its previous state, so only a fresh player is cued, which loads
		// the video without starting playback.
		if (!wasRestored) {
			player.cueVideo(this.videoId);
		}
	}
}
