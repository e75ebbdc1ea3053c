/*
 * Checks for updates in the background, optionally after a wait, and either downloads them or
 * posts a notification listing them. doInBackground sleeps for the configured interval unless
 * immediate is set, then asks DownloadService which types have a changed version. It starts a
 * download for each one when AUTOUPDATE is on. onPostExecute posts the notice only when updates
 * exist, AUTOUPDATE is off and silent is false, and then creates the next run of this task with
 * immediate false. A run that follows a notice is silent and is itself followed by a non-silent
 * run, so at most every second run posts a notice.
 */
package de.ralravia.c31c3.download.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.LuncherActivity;
import de.ralravia.c31c3.R;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Task zum holen der aufgestellten Aktualisierungen.
 */
public final class AutoUpdateTask extends AsyncTask {

    private Context context;
    /**
     * Suppresses the notification for this run only.
     */
    private boolean silent;
    /**
     * When false, the run first sleeps for the configured number of minutes.
     */
    private boolean immediate;
    private SharedPreferences preferences;

    public AutoUpdateTask(final Context context, final boolean immediate, final boolean silent) {
        this.context = context;
        this.silent = silent;
        this.immediate = immediate;

        this.preferences = AppUtils.getPreferences(context);
    }

    // Will be executed in background thread
    @Override
    protected Object doInBackground(final Object[] params) {

        Thread.currentThread().setName(this.getClass().getName());
        Thread.currentThread().isDaemon();

        ArrayList<DownloadItem> items = new ArrayList<>();

        try {

            if (!immediate) {
                // The interval comes from AUTOUPDATE_CONFIG_UPDATE_INTERVALL_MIN and is 30 by
                // default; for example, 30 minutes becomes 1,800,000 ms.
                int sleep = preferences.getInt("AUTOUPDATE_CONFIG_UPDATE_INTERVALL_MIN", 30);
                Thread.sleep(TimeUnit.MINUTES.toMillis(sleep));
            }

            DownloadService downloadService = new DownloadService();
            items = downloadService.checkForUpdates(context);

            // nun eventuell die Updates ziehen
            if (items != null && !items.isEmpty() && preferences.getBoolean("AUTOUPDATE", false)) {

                // Each download gets a handler with no views, so its result is reported only by a
                // notification.
                for (DownloadItem item : items) {
                    DownloadResultHandler downloadResultHandler = new DownloadResultHandler(context, item, false);
                    downloadService.startDownload(context, downloadResultHandler);
                }
            }
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, is logged, and the items gathered so
            // far are returned; if checkForUpdates threw, that is the empty list.
            AppUtils.logException(e);
        }

        return items;
    }

    // Will be executed after the thread has terminated
    @Override
    protected void onPostExecute(final Object result) {

        AsyncTask next;
        ArrayList<DownloadItem> items = (ArrayList<DownloadItem>) result;
        if (items != null && !items.isEmpty() && !preferences.getBoolean("AUTOUPDATE", false) && !silent) {

            // Download ist im Hintergrund ausgeschaltet - deswegen 'nen Hinweis geben

            // Hinweis Text bauen
            DownloadService downloadService = new DownloadService();
            // Names are joined with a trailing ", ", so two items give "A, B, ".
            String s = "";
            for (DownloadItem item : items) {
                s += downloadService.getTypeName(item, context) + ", ";
            }

            Intent resultIntent = new Intent(context, LuncherActivity.class);
            // Tapping the notice opens LuncherActivity with downloadFragmentExtra set to true.
            resultIntent.putExtra(LuncherActivity.downloadFragmentExtra, true);

            PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.download_notification) + " " + s)
                            .setSmallIcon(R.drawable.logo4)
                            .setContentIntent(pending)
                            .setAutoCancel(true);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification build = mBuilder.build();
            // DownloadResultHandler also uses notification id 0, so these notices replace one
            // another.
            mNotificationManager.notify(0, build);

            // Selbst aufrufen
            next = new AutoUpdateTask(context, false, true);
        } else {
            next = new AutoUpdateTask(context, false, false);
        }

        ApplicationScope applicationScope = (ApplicationScope) context.getApplicationContext();
        // While the app is not in the foreground no next run is created, and the chain ends here.
        if (applicationScope.isInForeground()) {
            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(80);
            // A fresh pool is created for every follow-up run; its thread ends after the run.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, queue);
            next.executeOnExecutor(executor);
            // shutdown lets the run already submitted finish and only stops the pool from
            // accepting new work.
            executor.shutdown();
        }
    }

}
