package de.ralravia.c31c3.e.session;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.model.Session;

import java.util.List;

/**
 * Background task passing the sessions to the database
 */
public final class SessionStoreTask extends AsyncTask
{
    /** Context */
    private Context context;

    /** Data */
    private List<Session> sessions;

    /**
     * Konstruktor
     * @param context Context
     * @param sessions Data
     */
    public SessionStoreTask(Context context, List<Session> sessions)
    {
        this.context = context;
        this.sessions = sessions;
    }

    /**
     * Async load of the speaker names
     * @return false
     */
    private Boolean loadSpeakerNames()
    {
        // Names the worker thread after the task class.
        Thread.currentThread().setName(getClass().getName());

        try
        {
            ConferenceDatabase database = new ConferenceDatabase(context);
            // Any failure is handed to the exception handler and the task still finishes normally.
            database.loadSpeakersForSessions(this.sessions);

        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }
        // Always returns false, whatever the outcome.
        return Boolean.FALSE;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return loadSpeakerNames();
    }
}
