/*
 * Lists the schedule's days in the drawer and opens a day's sessions on tap. The day list is read
 * once, at construction, from the schedule held by the application object; if no schedule is
 * loaded, the list stays empty. Each tap closes the drawer and trims the back stack the same way
 * MenuAdapter does. It then shows a SessionPaneFragment for that day.
 */
package de.ralravia.c31c3.navigationdrawer;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.e.session.SessionPaneFragment;
import de.ralravia.c31c3.data.model.Day;
import de.ralravia.c31c3.data.model.Schedule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * this adapter shows the session list
 */
public final class SessionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private ArrayList<Day> days;
	private WeakReference<NavigationDrawerFragment> fragmentRef;

	public SessionAdapter(Context context, NavigationDrawerFragment fragment) {
		this.inflater = LayoutInflater.from(context);
		this.days = new ArrayList<Day>();
		// The application context is cast to ApplicationScope, so this adapter relies on that
		// class being the app's Application.
		Schedule data = ((ApplicationScope) context.getApplicationContext()).getSessionData();
		if (data != null) {
			// Replaces the empty default only when a schedule exists; the list is not refreshed
			// afterwards.
			this.days = data.getDays();
		}
		this.fragmentRef = new WeakReference<NavigationDrawerFragment>(fragment);

	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int i) {
		return days.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		SessionRowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.navigation_drawer_row_layout, viewGroup, false);
			holder = new SessionRowHolder();
			holder.title = (TextView) convertView.findViewById(R.id.navigation_drawer_row_title);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.navigation_drawer_row_thumbImage);
			convertView.setTag(holder);

		} else {
			holder = (SessionRowHolder) convertView.getTag();
		}


		// A row shows the day's label, while the click handler uses the day's id as its key.
		Day day= days.get(i);
		holder.title.setText(day.getLabel());
		holder.thumbnail.setImageResource(R.drawable.event_g);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		NavigationDrawerFragment parent = fragmentRef.get();
		if (parent != null) {
			parent.closeDrawer();
			FragmentManager fragmentManager;
			int Count;
			fragmentManager = parent.getFragmentManager();
			Count = fragmentManager.getBackStackEntryCount();

			// Same rule as in MenuAdapter: more than five entries empties the whole stack
			// synchronously before the new fragment is added.
			if (Count > 5) {
				for (int j = 0; j < Count; ++j) {
					fragmentManager.popBackStackImmediate();
				}
			}

			Day day = days.get(i);
			Bundle test = new Bundle();
			// SessionPaneFragment receives only this string to identify the day.
			test.putString("dayID", day.getId());
			SessionPaneFragment sessionFrag = new SessionPaneFragment();
			sessionFrag.setArguments(test);
			fragmentManager.beginTransaction().replace(R.id.container, sessionFrag).addToBackStack(null).commit();
		}
	}
}
