package de.ralravia.c31c3.e.session;

import android.app.Activity;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.data.model.Session;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads the sessions of one day in the background, adds the group headers, sorts them and hands
 * them to the list fragment.
 */
public final class SessionLoadTask extends AsyncTask<Void, Void, ArrayList<Session>> {

	private Activity activity;
	private SessionListFragment fragment;
	private String dayId;

	/**
	 * The day's sessions without the group headers, for SessionStoreTask.
	 */
	private ArrayList<Session> daySessions = new ArrayList<Session>();

	public SessionLoadTask(Activity activity, SessionListFragment fragment, String dayId) {
		this.activity = activity;
		this.fragment = fragment;
		this.dayId = dayId;
	}

	@Override
	protected final ArrayList<Session> doInBackground(Void... params) {
		Thread.currentThread().setName(getClass().getName());

		Schedule schedule = ((ApplicationScope) activity.getApplicationContext()).getSessionData();
		ArrayList<Session> loaded = new ConferenceDatabase(activity).loadSessionsOfDay(schedule, dayId);
		// loadSessionsOfDay returns null when no day id was given.
		if (loaded != null) {
			daySessions = loaded;
		}

		ArrayList<Session> result = new ArrayList<Session>(daySessions);
		result.addAll(AppUtils.getGroupSessions(activity, daySessions));
		Collections.sort(result, new SessionComparator());
		return result;
	}

	@Override
	protected final void onPostExecute(ArrayList<Session> sessions) {
		fragment.setSessions(sessions);

		// "Only current" is on unless the user switched it off in the list menu; it joins the
		// active filters as the menu item does.
		if (AppUtils.getPreferences(activity).getBoolean("SESSION_LIST_ONLY_AKT", true)) {
			SessionFilter filter = fragment.getFilter();
			if (!filter.getActiveFilters().contains("entf_old")) {
				filter.getActiveFilters().add("entf_old");
			}
			ArrayList<Session> upcoming = filter.filterSessions(sessions);
			fragment.setFilteredSessions(upcoming);
			fragment.setListAdapter(new SessionListAdapter(activity, upcoming, false));
		} else {
			fragment.setListAdapter(new SessionListAdapter(activity, sessions, false));
		}

		// Fills the speaker names that the search matches on.
		new SessionStoreTask(activity, daySessions).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
