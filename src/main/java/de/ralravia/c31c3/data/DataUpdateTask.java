/*
 * Downloads the conference schedule, parses it and saves it to the local database on a background
 * thread. Before the work starts, onPreExecute asks the callback to show a progress dialog.
 * Afterwards, onPostExecute passes the Boolean result to the callback and then starts a
 * StartupTask. That task reloads the stored data into application scope, whether or not the
 * download succeeded.
 */
package de.ralravia.c31c3.data;

import android.content.Context;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.download.core.DownloadResultHandler;

import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;

/**
 * Task um die Daten von der Veranstaltung zu aktualisieren.
 *
 */
public final class DataUpdateTask extends AsyncTask {

    /**
     * Used on the UI thread both before and after the background work without a null check, so it
     * must not be null.
     */
    private DownloadResultHandler callback;
    private Context context;

    public DataUpdateTask(Context context, DownloadResultHandler callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns true only when the response is non-empty and both parsing and saving finish without
     * throwing. A null or empty response returns false without touching the database. Every
     * exception is logged and also gives false.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    private Boolean fetchAndStore() {
        // Names the pool thread after this class so it can be told apart in logs and thread dumps.
        Thread.currentThread().setName(this.getClass().getName());
        try {
            //Json Datei wird gerade geholt
            ScheduleLoader loader = new ScheduleLoader();
            String conData = loader.fetchJson();

            if (conData != null && !conData.isEmpty()) {
                String currentLang = Locale.getDefault().getLanguage();
                boolean isGerman = currentLang.equalsIgnoreCase("de");
                Schedule schedule = ScheduleLoader.parseSchedule(conData);
                ConferenceDatabase database =
                        new ConferenceDatabase(this.context);
                database.saveSchedule(schedule);
            } else {
                return false;
            }

            return true;
        } catch (JSONException e) {
            AppUtils.logException(e);
        } catch (IOException e) {
            AppUtils.logException(e);
        } catch (ParseException e) {
            AppUtils.logException(e);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return false;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        return this.fetchAndStore();
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The cast relies on doInBackground always returning the Boolean from fetchAndStore.
        Boolean success = (Boolean) result;
        // The callback gets the result first. The StartupTask has no launcher activity, so it only
        // reloads the data and neither navigates nor starts an automatic update.
        callback.onResult(success);
        //neu den Datenbestand in Anwendungsweite neu laden
        new StartupTask(this.context, null, false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        callback.showProgressDialog();
    }
}
