/*
 * Loads the stored schedule from the local database into application scope. If the database has no
 * days, it instead parses a bundled asset and saves that schedule. Back on the UI thread, it may
 * start an automatic update on its own executor. It then finishes the launcher activity and opens
 * the intro or the main screen, depending on the "INTRO" preference and openMainDirectly. Because
 * the launcher is held weakly, passing null skips both the update and the navigation, leaving only
 * the data load.
 */
package de.ralravia.c31c3.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.LuncherActivity;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.download.core.AutoUpdateTask;
import de.ralravia.c31c3.intro.IntroActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Initial Ladender Task für die Infrastruktur
 */
public final class StartupTask extends AsyncTask {

    /**
     * A weak reference keeps a pending task from holding a closed launcher alive. When get()
     * returns null, navigation and the automatic update are skipped.
     */
    private WeakReference<LuncherActivity> activityRef;
    private Context context;
    private boolean openMainDirectly = false;

    public StartupTask(Context context, LuncherActivity activity, boolean openMainDirectly) {
        this.context = context;
        this.openMainDirectly = openMainDirectly;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns true after data was set in scope or the asset schedule was saved. Any exception,
     * such as a missing asset or a parse error, is logged and gives false.
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    private Boolean loadSchedule() {
        Thread.currentThread().setName(this.getClass().getName());
        // Runs at top priority because the first screen waits for this load.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        try {
            ConferenceDatabase database = new ConferenceDatabase(this.context);
            Schedule schedule = database.loadSchedule();
            // A schedule with no days counts as an empty database.
            if (schedule != null && !schedule.getDays().isEmpty()) {
                ((ApplicationScope) this.context.getApplicationContext()).setSessionData(schedule);
            } else {
                //Datenbank muss leer sein, Platzhalter anlegen
                AppUtils.logError();

                //Gilt als Alternativ Placeholder
                InputStream inputStream = context.getAssets().open("ohaDICK.txt");

                // Reads the whole asset into one buffer sized by available() and decodes it with
                // the platform default charset.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                String json = new String(buffer);

                ScheduleLoader loader = new ScheduleLoader();
                Schedule newSchedule = null;
                newSchedule = loader.parseSchedule(json);
                ConferenceDatabase database2 = new ConferenceDatabase(context);
                database2.saveSchedule(newSchedule);

            }
            return true;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        return this.loadSchedule();
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The unboxing cast relies on loadSchedule always returning a Boolean.
        boolean success = (boolean) result;
        // The automatic update starts only after a successful load by the launcher, when the intro
        // has already been seen and the main screen is not opened directly.
        if (success && activityRef.get() != null && !openMainDirectly && !AppUtils.getPreferences(context).getBoolean("INTRO", true)) {
            // The dedicated pool has 5 core and 10 maximum threads, a queue of 10 slots and a
            // 10-second idle timeout. shutdown right after submitting still lets the submitted
            // update finish but accepts no further tasks, so the threads end afterwards.
            int corePoolSize = 5; //Anfängliche Anzahl
            int maximumPoolSize = 10; //Maximale Kapazität
            int keepAliveTime = 10; //Wartezeit untätiger Threads
            TimeUnit unit = TimeUnit.SECONDS;
            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
            Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);

            new AutoUpdateTask(this.context, true, false).executeOnExecutor(threadPoolExecutor);
            ((ThreadPoolExecutor) threadPoolExecutor).shutdown();
        }

        // "INTRO" defaults to true, so the intro is shown until that preference is stored as
        // false. openMainDirectly adds the download fragment extra to the main screen intent. The
        // launcher is finished before the next screen is started.
        if (this.activityRef != null) {
            LuncherActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
                if (AppUtils.getPreferences(context).getBoolean("INTRO", true)) {
                    activity.startActivity(new Intent(this.context.getApplicationContext(), IntroActivity.class));
                } else {
                    if (openMainDirectly) {
                        Intent intent = new Intent(this.context, MainActivity.class);
                        intent.putExtra(MainActivity.downloadFragmentExtra, true);
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(new Intent(this.context.getApplicationContext(), MainActivity.class));
                    }
                }
            }
        }
    }
}
