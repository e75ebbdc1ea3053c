/*
 * Builds the dashboard screen and routes each tile tap to its target. onCreateView registers this
 * fragment as click listener on a fixed list of LinearLayout tiles, and onClick switches on the
 * tapped id. Most cases build a new fragment, pass it settings from shared preferences through a
 * Bundle and swap it into R.id.container with a back-stack entry; support and route start an
 * activity instead. onCreateOptionsMenu empties the options menu so no items from an earlier
 * screen remain.
 */
package de.ralravia.c31c3.b;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.a.ContactFragment;
import de.ralravia.c31c3.download.DownloadFragment;
import de.ralravia.c31c3.impressum.ImpressumFragment;
import de.ralravia.c31c3.data.model.Day;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.e.session.SessionPaneFragment;
import de.ralravia.c31c3.speaker.ui.SpeakerOnePaneFragment;
import de.ralravia.c31c3.feeds.FeedListFragment;
import de.ralravia.c31c3.feed.VideoListFragment;
import de.ralravia.c31c3.support.SupportActivity;
import de.ralravia.c31c3.twitter.TwitterHeaderFragment;
import de.ralravia.std.ImageFragment;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dashboard wird in dieser Klasse zusammen gebaut!
 */
public final class MainContentFragment extends Fragment implements View.OnClickListener {

	@Override
	@SuppressLint("SimpleDateFormat")
	public final void onClick(final View pV) {
		// Each fragment case replaces whatever is in R.id.container and adds the change to the
		// back stack, so Back returns to the dashboard.
		final FragmentManager fragmentManager = getFragmentManager();
		switch (pV.getId()) {
		case R.id.dashboard_menu_speaker:
			fragmentManager.beginTransaction()
			.replace(R.id.container, new SpeakerOnePaneFragment())
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_rss:
			final SharedPreferences pref = AppUtils.getPreferences(getActivity());
			final Bundle rssAttr = new Bundle();
			// Both feed URLs default to empty strings, which FeedListFragment then receives as
			// they are.
			rssAttr.putString("baseURL", pref.getString("RSS_BASEURL", ""));
			rssAttr.putString("webbaseURL", pref.getString("RSS_WEBBASEURL", ""));
			final FeedListFragment feedFragment = new FeedListFragment();
			feedFragment.setArguments(rssAttr);
			fragmentManager.beginTransaction()
			.replace(R.id.container, feedFragment)
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_youtube:
			SharedPreferences sharedPref = AppUtils.getPreferences(getActivity());
			Bundle videoAttr = new Bundle();
			// Falls back to "ExampleChannel" when YOUTUBE_CHANNELNAME is not stored.
			videoAttr.putString("channelname", sharedPref.getString("YOUTUBE_CHANNELNAME", "ExampleChannel"));
			VideoListFragment videoFragment = new VideoListFragment();
			videoFragment.setArguments(videoAttr);
			fragmentManager.beginTransaction()
			.replace(R.id.container, videoFragment)
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_download:
			fragmentManager.beginTransaction()
			.replace(R.id.container, new DownloadFragment())
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_session:
			List<Day> days = new ArrayList<Day>();
			// The schedule is held by the application object; when it is null, the download screen
			// is shown instead.
			Schedule schedule = ((ApplicationScope) getActivity().getApplicationContext()).getSessionData();

			if (schedule != null) {
				days = schedule.getDays();
				// Starts from the first day, so the schedule must hold at least one; days.get(0)
				// throws on an empty list.
				Day heute = days.get(0);
				Date datum = new Date();

				// Finde Tag von heute sonst zeige 1. Konferenztag
				SimpleDateFormat formatDay = new SimpleDateFormat("dd.MM.yyyy");
				// Only day, month and year are compared, so a day stored at 18:00 of the current
				// date matches at 09:00 that morning; if several days match, the last one wins.
				for (Day tag : days) {
					String text = formatDay.format(tag.getDate());
					String heutetext = formatDay.format(datum);
					if (text.equalsIgnoreCase(heutetext)) {
						heute = tag;
					}
				}

				Bundle sessionAttr = new Bundle();
				sessionAttr.putString("dayID", heute.getId());
				SessionPaneFragment sessionFragment = new SessionPaneFragment();
				sessionFragment.setArguments(sessionAttr);
				fragmentManager.beginTransaction()
				.replace(R.id.container, sessionFragment)
				.addToBackStack(null).commit();
			} else {
				fragmentManager.beginTransaction()
				.replace(R.id.container, new DownloadFragment())
				.addToBackStack(null)
				.commit();
			}
			break;
		case R.id.dashboard_menu_twitter_timeline:
			final Bundle twitterAttr = new Bundle();
			// Defaults to "exampleuser" when no TWITTER_GENERAL_TIMELINE is stored; "size" is 200
			// here and 100 in the two search cases below.
			twitterAttr.putString("timelineOrSearch",AppUtils.getPreferences(getActivity()).getString("TWITTER_GENERAL_TIMELINE", "exampleuser"));
			twitterAttr.putInt("size", 200);
			final TwitterHeaderFragment twitterFragment = new TwitterHeaderFragment();
			twitterFragment.setArguments(twitterAttr);
			fragmentManager.beginTransaction()
			.replace(R.id.container, twitterFragment)
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_support:
			// Starts SupportActivity as a separate activity, so it does not enter this fragment
			// back stack.
			getActivity().startActivity(new Intent(getActivity().getApplicationContext(), SupportActivity.class));
			break;
		case R.id.dashboard_menu_kontakt:
			fragmentManager.beginTransaction()
			.replace(R.id.container, new ContactFragment())
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_twitter_allg:
			final Bundle twitter_all = new Bundle();
			twitter_all.putString("timelineOrSearch", AppUtils.getPreferences(getActivity()).getString("TWITTER_GENERAL_HASHTAG", "#exampleuser"));
			// Unlike the timeline case, this runs the hashtag as a search ("isSearch" true) with a
			// "resulttype" of 1.
			twitter_all.putBoolean("isSearch", true);
			twitter_all.putInt("size", 100);
			twitter_all.putInt("resulttype", 1);

			final TwitterHeaderFragment twitterFragment2 = new TwitterHeaderFragment();
			twitterFragment2.setArguments(twitter_all);
			fragmentManager.beginTransaction()
			.replace(R.id.container, twitterFragment2)
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_twitter_tipps:
			final Bundle twitter_tipps = new Bundle();
			// Searches the general hashtag plus " #tipps", so with the default the query is
			// "#exampleuser #tipps".
			twitter_tipps.putString("timelineOrSearch", AppUtils.getPreferences(getActivity()).getString("TWITTER_GENERAL_HASHTAG", "#exampleuser") + " #tipps");
			twitter_tipps.putBoolean("isSearch", true);
			twitter_tipps.putInt("size", 100);
			twitter_tipps.putInt("resulttype", 1);

			final TwitterHeaderFragment twitterFragment3 = new TwitterHeaderFragment();
			twitterFragment3.setArguments(twitter_tipps);
			fragmentManager.beginTransaction()
			.replace(R.id.container, twitterFragment3)
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_impressum:
			fragmentManager.beginTransaction()
			.replace(R.id.container, new ImpressumFragment())
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_map:
			final Bundle mapAttr = new Bundle();
			// The site map is a bundled drawable resource handed to ImageFragment by its id.
			mapAttr.putInt("drawableId", R.drawable.lageplan);
			final ImageFragment mapFragment = new ImageFragment();
			mapFragment.setArguments(mapAttr);
			fragmentManager.beginTransaction()
			.replace(R.id.container, mapFragment)
			.addToBackStack(null)
			.commit();
			break;
		case R.id.dashboard_menu_route:
			String routAdresse = AppUtils.getPreferences(getActivity()).getString("ADRESSE", "");
			// ADRESSE is parsed as a URI for ACTION_VIEW; resolveActivity returns null when no
			// installed app handles it, and then the tap does nothing.
			final Intent routeintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(routAdresse));
			if (routeintent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(routeintent);
			}
			break;
		default:
			// Any tapped id without its own case lands here: the user sees a toast and the id is
			// logged inside an InvalidParameterException.
			Toast.makeText(getActivity(), getActivity().getString(R.string.no_impl), Toast.LENGTH_LONG).show();
			AppUtils.logException(new InvalidParameterException("Achtung OnClickEvent fehlt!!! " + pV.getId()));
			break;
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so onCreateOptionsMenu is called, which empties the menu for this screen.
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.dashboard_fragment, container, false);

		// Each id must exist in dashboard_fragment as a LinearLayout; a missing id makes
		// findViewById return null and the loop below throw.
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.dashboard_menu_session);
		ids.add(R.id.dashboard_menu_speaker);
		ids.add(R.id.dashboard_menu_rss);
		ids.add(R.id.dashboard_menu_youtube);
		ids.add(R.id.dashboard_menu_twitter_allg);
		ids.add(R.id.dashboard_menu_download);
		ids.add(R.id.dashboard_menu_twitter_timeline);
		ids.add(R.id.dashboard_menu_twitter_tipps);
		ids.add(R.id.dashboard_menu_route);
		ids.add(R.id.dashboard_menu_parkplatz);
		ids.add(R.id.dashboard_menu_map);
		ids.add(R.id.dashboard_menu_support);
		ids.add(R.id.dashboard_menu_kontakt);
		ids.add(R.id.dashboard_menu_impressum);

		for (final int id : ids) {
			final LinearLayout menuItemLayout = (LinearLayout) rootView.findViewById(id);
			// setClickable makes each layout react to taps, and this fragment's onClick tells them
			// apart by id.
			menuItemLayout.setClickable(true);
			menuItemLayout.setOnClickListener(this);
		}
		return rootView;
	}
}
