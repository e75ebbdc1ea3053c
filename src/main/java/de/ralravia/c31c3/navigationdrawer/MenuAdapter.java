/*
 * Supplies the drawer's ten fixed menu rows and opens the matching screen on tap. The row position
 * is the only key: getView and onItemClick switch on the same positions 0–9. Adding, removing or
 * reordering an entry therefore means changing getCount and both switches together. A tap closes
 * the drawer, trims an overlong back stack, then replaces the container's fragment inside a
 * transaction added to the back stack. Several screens receive arguments read from the app's
 * shared preferences.
 */
package de.ralravia.c31c3.navigationdrawer;

import android.app.FragmentManager;
import android.content.Context;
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
import de.ralravia.c31c3.a.ContactFragment;
import de.ralravia.c31c3.b.MainContentFragment;
import de.ralravia.c31c3.download.DownloadFragment;
import de.ralravia.c31c3.feed.VideoListFragment;
import de.ralravia.c31c3.feeds.FeedListFragment;
import de.ralravia.c31c3.impressum.ImpressumFragment;
import de.ralravia.c31c3.speaker.ui.SpeakerOnePaneFragment;
import de.ralravia.c31c3.twitter.TwitterHeaderFragment;
import de.ralravia.std.ImageFragment;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

/**
 * adapter that shows the menu items
 */
public final class MenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * context supplies strings and preferences. The fragment is held weakly and may already be
	 * gone when a click arrives.
	 */
	private LayoutInflater inflater;
	private Context context;
	private WeakReference<NavigationDrawerFragment> fragmentRef;

	public MenuAdapter(Context context, NavigationDrawerFragment fragment) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.fragmentRef = new WeakReference<NavigationDrawerFragment>(fragment);
	}

	/**
	 * Must equal the number of positions handled in getView and onItemClick, otherwise extra rows
	 * hit the default branches.
	 */
	@Override
	public int getCount() {
		//Anzahl der Einträge
		return 10;
	}

	@Override
	public Object getItem(int i) {
		// Rows carry no data object, so callers must work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		MenuRowHolder holder;
		// A recycled row already carries its holder as a tag, so the findViewById lookups happen
		// only once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.navigation_drawer_row_layout, viewGroup, false);
			holder = new MenuRowHolder();
			holder.title = (TextView) convertView.findViewById(R.id.navigation_drawer_row_title);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.navigation_drawer_row_thumbImage);
			convertView.setTag(holder);

		} else {
			holder = (MenuRowHolder) convertView.getTag();
		}

		// Title and icon are set on every call because a recycled row still shows the values of
		// the position it last displayed.
		switch (i) {
		case 0:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_dashboard));
			holder.thumbnail.setImageResource(R.drawable.dashboard_g);
			break;
		case 1:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_speaker));
			holder.thumbnail.setImageResource(R.drawable.speakers_g);
			break;
		case 2:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_map));
			holder.thumbnail.setImageResource(R.drawable.map_g);
			break;

		case 3:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_download));
			holder.thumbnail.setImageResource(R.drawable.download_g);
			break;
		case 4:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_rss));
			holder.thumbnail.setImageResource(R.drawable.rss_g);
			break;
		case 5:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_youtube));
			holder.thumbnail.setImageResource(R.drawable.youtube_g);
			break;
		case 6:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_twitter));
			holder.thumbnail.setImageResource(R.drawable.twitter_g);
			break;
		case 7:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_Hashtag));
			holder.thumbnail.setImageResource(R.drawable.hashtag_g);
			break;
		case 8:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_kontakt));
			holder.thumbnail.setImageResource(R.drawable.message_g);
			break;
		case 9:
			holder.title.setText(context.getText(R.string.Navigation_drawer_menu_impressum));
			holder.thumbnail.setImageResource(R.drawable.impressum_g);
			break;

		default:
			// Reached only if getCount grows beyond the handled positions.
			holder.title.setText("Das ist ein Text");
			holder.thumbnail.setImageResource(R.drawable.dashboard_g);
			break;
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// If the fragment has been collected, the click is ignored and nothing opens.
		NavigationDrawerFragment parent = fragmentRef.get();
		if (parent != null) {
			//Drawer schließen
			parent.closeDrawer();

			//FragmentManager ermitteln
			FragmentManager fragmentManager = parent.getFragmentManager();
			int count = fragmentManager.getBackStackEntryCount();

			//Wenn mehr als 5 Einträge im Backstack stecken, dann Backstack leeren
			if (count > 5) {
				for (int j = 0; j < count; ++j) {
					// popBackStackImmediate runs each pop synchronously, so the stack is really
					// emptied before the new transaction below is committed.
					fragmentManager.popBackStackImmediate();
				}
			}

			//Das entsprechende Fragment wird entsprechend der Itemposition  geöffnet/gestartet
			switch (i) {
			case 0:

				fragmentManager.beginTransaction().replace(R.id.container, new MainContentFragment()).addToBackStack(null).commit();
				break;
			case 1:

				fragmentManager.beginTransaction().replace(R.id.container, new SpeakerOnePaneFragment()).addToBackStack(null).commit();
				break;
			case 2:

				// The map reuses a generic image fragment, which is told through the drawableId
				// argument which drawable to show.
				Bundle b = new Bundle();
				b.putInt("drawableId", R.drawable.lageplan);
				ImageFragment f = new ImageFragment();
				f.setArguments(b);
				fragmentManager.beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
				break;

			case 3:

				fragmentManager.beginTransaction().replace(R.id.container, new DownloadFragment()).addToBackStack(null).commit();
				break;
			case 4:
				// Empty strings are passed when no RSS URLs have been stored.
				SharedPreferences appconfig = AppUtils.getPreferences(context);
				Bundle test = new Bundle();
				test.putString("baseURL", appconfig.getString("RSS_BASEURL", ""));
				test.putString("webbaseURL", appconfig.getString("RSS_WEBBASEURL", ""));
				FeedListFragment fragment = new FeedListFragment();
				fragment.setArguments(test);
				fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
				break;
			case 5:
				SharedPreferences appconfig1 = AppUtils.getPreferences(context);
				Bundle test1 = new Bundle();
				// Falls back to a fixed channel name when no preference has been stored.
				test1.putString("channelname", appconfig1.getString("YOUTUBE_CHANNELNAME", "republica2010"));
				VideoListFragment fragment1 = new VideoListFragment();
				fragment1.setArguments(test1);
				fragmentManager.beginTransaction().replace(R.id.container, fragment1).addToBackStack(null).commit();
				break;
			case 6:
				SharedPreferences appconfig2 = AppUtils.getPreferences(context);

				Bundle test2 = new Bundle();
				// Timeline mode: isSearch is not set, and up to 200 entries are requested.
				test2.putString("timelineOrSearch", appconfig2.getString("TWITTER_GENERAL_TIMELINE", "exampleblog"));
				test2.putInt("size", 200);
				TwitterHeaderFragment twitterfragment = new TwitterHeaderFragment();
				twitterfragment.setArguments(test2);
				fragmentManager.beginTransaction().replace(R.id.container, twitterfragment).addToBackStack(null).commit();
				break;
			case 7:
				SharedPreferences appconfig3 = AppUtils.getPreferences(context);

				Bundle test3 = new Bundle();
				test3.putString("timelineOrSearch", appconfig3.getString("TWITTER_GENERAL_HASHTAG", "#exampleblog"));
				// Hashtag mode marks the query as a search and requests 100 results; resulttype is
				// passed on as given.
				test3.putBoolean("isSearch", true);
				test3.putInt("size", 100);
				test3.putInt("resulttype", 3);
				TwitterHeaderFragment twitterfragment2 = new TwitterHeaderFragment();
				twitterfragment2.setArguments(test3);
				fragmentManager.beginTransaction().replace(R.id.container, twitterfragment2).addToBackStack(null).commit();
				break;
			case 8:
				fragmentManager.beginTransaction().replace(R.id.container, new ContactFragment()).addToBackStack(null).commit();
				break;
			case 9:

				fragmentManager.beginTransaction().replace(R.id.container, new ImpressumFragment()).addToBackStack(null).commit();
				break;
			default:
				// An unhandled position shows a notice and logs an exception instead of crashing.
				Toast.makeText(context, context.getString(R.string.no_impl), Toast.LENGTH_LONG).show();
				AppUtils.logException(new InvalidParameterException(
						"Achtung Menuitem fehlt!!!"));
				break;

			}

		}
	}
}
