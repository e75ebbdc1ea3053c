/*
 * Loads every speaker from the database on a background thread, sorted by name, and hands the
 * result to a SpeakerListFragment on the UI thread. The fragment is held only weakly, so if it is
 * gone by then, the result is dropped.
 */
package de.ralravia.c31c3.speaker.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.data.model.Speaker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public final class SpeakerLoadTask extends AsyncTask {

    private Context context;
    private WeakReference<SpeakerListFragment> fragmentRef;

    public SpeakerLoadTask(final Context context, final SpeakerListFragment fragment) {
        super();
        this.context = context;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    private ArrayList<Speaker> loadSpeakers() {
        Thread.currentThread().setName(getClass().getName());
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        ArrayList<Speaker> speakers = new ArrayList<Speaker>();
        try {
            final ApplicationScope state = (ApplicationScope) this.context.getApplicationContext();
            final Schedule sessionData = state.getSessionData();
            // Without schedule data in the application, or when loading throws before the
            // assignment, the result is an empty list; an exception in the sort returns the list
            // unsorted.
            if (sessionData != null) {
                final ConferenceDatabase database = new ConferenceDatabase(this.context);
                speakers = database.loadAllSpeakers();
                Collections.sort(speakers, new NameComparator());
            }
        } catch (final Exception e) {
            AppUtils.logException(e);
        }
        return speakers;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return this.loadSpeakers();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final ArrayList<Speaker> speakers = (ArrayList<Speaker>) result;
        if (this.fragmentRef != null) {
            final SpeakerListFragment fragment = this.fragmentRef.get();
            // The same list object backs both the adapter and the fragment's speakers, so click
            // positions index what is shown.
            if (fragment != null) {
                fragment.setListAdapter(new SpeakerAdapter(this.context, speakers));
                fragment.setSpeakers(speakers);
            }
        }
    }
}
