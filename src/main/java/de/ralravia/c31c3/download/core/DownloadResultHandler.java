/*
 * Receives the outcome of one download and reports it through whatever the caller supplied: a
 * swipe-refresh layout, a list row's views, or nothing. Each constructor fills only the references
 * for its own case, and onResult tests the refresh layout and version view references to choose
 * which UI to update. After that, when the item has a real remote version, a success stores that
 * version in VersionDatabase. When no progress dialog is in use, a notification reports success or
 * failure. DownloadService reads getItem and getContext to pick and start the task, so the item
 * must be set on that path.
 */
package de.ralravia.c31c3.download.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.ralravia.c31c3.LuncherActivity;
import de.ralravia.c31c3.R;

import java.lang.ref.WeakReference;

public final class DownloadResultHandler {

    private Context context;
    private DownloadItem item;
    private WeakReference<TextView> versionViewRef;
    private WeakReference<TextView> statusViewRef;
    private WeakReference<ProgressBar> progressBarRef;
    /**
     * Weak references to one list row's views. Only the six-argument constructor sets them, and
     * onResult reads them when versionViewRef still holds a view.
     */
    private WeakReference<ImageView> iconViewRef;

    /**
     * Only the refresh constructor gives this a layout; the others wrap null, so the check in
     * onResult finds none.
     */
    private WeakReference<SwipeRefreshLayout> refreshLayoutRef;

    /**
     * Created only in showProgressDialog and dismissed in onResult.
     */
    private ProgressDialog progressDialog;
    /**
     * Gates the progress dialog and its toasts; when true, it also suppresses the notifications in
     * onResult.
     */
    private boolean showProgress;

    /**
     * For background downloads: there are no views and no refresh layout, so onResult only stores
     * the version and posts a notification.
     */
    public DownloadResultHandler(final Context context, final DownloadItem item, final boolean showProgress) {
        this.context = context;
        this.item = item;
        this.showProgress = false;
        this.versionViewRef = new WeakReference<>(null);
        this.refreshLayoutRef = new WeakReference<>(null);
    }

    /**
     * For a pull-to-refresh: onResult stops the spinner and shows a toast. No item is set, so the
     * version and notification step is skipped.
     */
    public DownloadResultHandler(final Context context, final SwipeRefreshLayout refreshLayout) {
        this.context = context;
        this.refreshLayoutRef = new WeakReference<>(refreshLayout);
        this.showProgress = false;
        this.versionViewRef = new WeakReference<>(null);
    }

    /**
     * For a tapped list row: onResult hides the progress bar and shows the version, status text
     * and icon in that row.
     */
    public DownloadResultHandler(final Context context, final DownloadItem item,
                                 final TextView versionView,
                                 final TextView statusView,
                                 final ProgressBar progressBar,
                                 final ImageView iconView) {
        this.context = context;
        this.item = item;
        this.showProgress = false;
        this.versionViewRef = new WeakReference<>(versionView);
        this.statusViewRef = new WeakReference<>(statusView);
        this.progressBarRef = new WeakReference<>(progressBar);
        this.iconViewRef = new WeakReference<>(iconView);
        this.refreshLayoutRef = new WeakReference<>(null);
    }

    public Context getContext() {
        return context;
    }

    /**
     * success is unboxed in each test, so it must not be null.
     */
    public void onResult(final Boolean success) {

        if (showProgress) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success) {
                Toast.makeText(context, context.getResources().getString(R.string.download_info), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.download_err), Toast.LENGTH_LONG).show();
            }
        }

        if (refreshLayoutRef.get() != null) {
            refreshLayoutRef.get().setRefreshing(false);

            if (success) {
                Toast.makeText(context, context.getResources().getString(R.string.download_info), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.download_err), Toast.LENGTH_LONG).show();
            }
        }

        // The row case is detected by the version view alone; the progress bar, status and icon
        // references are assumed to come from the same constructor.
        if (versionViewRef.get() != null) {
            progressBarRef.get().setVisibility(View.GONE);

            if (success) {
                // An item with remote -1 keeps its local version, so local 3 gives "v3"; otherwise
                // the row now shows the remote version, such as "v5".
                if (item.getRemoteVersion() == -1) {
                    versionViewRef.get().setText("v" + item.getLocalVersion());
                } else {
                    versionViewRef.get().setText("v" + item.getRemoteVersion());
                }

                statusViewRef.get().setText(context.getResources().getString(R.string.download_info));

                iconViewRef.get().setVisibility(View.VISIBLE);
                iconViewRef.get().setImageResource(R.drawable.done_g);

            } else {
                // On failure the row returns to what getView showed: empty for local 0, otherwise
                // the local version. It gets the error text and a visible refresh icon, so the
                // adapter accepts another tap.
                if (item.getLocalVersion() == 0) {
                    versionViewRef.get().setText("");
                } else {
                    versionViewRef.get().setText("v" + item.getLocalVersion());
                }
                statusViewRef.get().setText(context.getResources().getString(R.string.download_err));
                statusViewRef.get().setVisibility(View.VISIBLE);

                iconViewRef.get().setImageResource(R.drawable.refresh_g);
                iconViewRef.get().setVisibility(View.VISIBLE);
            }
        }

        // Wenn sich nichts geändert hat hat es auch nichts geladen
        if (item != null && item.getRemoteVersion() != -1) {

            // Only a success records the remote version, so the next checkForUpdates compares
            // against it and stops reporting this type until the server number changes again.
            if (success) {
                VersionDatabase data = new VersionDatabase(context);
                data.saveVersion(item.getType(), item.getRemoteVersion());

                if (!showProgress) {
                    // The success notice opens LuncherActivity without downloadFragmentExtra,
                    // while the failure notice below sets it.
                    Intent resultIntent = new Intent(context, LuncherActivity.class);

                    PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setContentTitle(context.getString(R.string.app_name))
                                    .setContentText(context.getResources().getString(R.string.download_info))
                                    .setSmallIcon(R.drawable.logo4)
                                    .setContentIntent(pending)
                                    .setAutoCancel(true);

                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Notification build = mBuilder.build();
                    // AutoUpdateTask also uses id 0, so each notice replaces the last one.
                    mNotificationManager.notify(0, build);
                }
            } else {
                if (!showProgress) {
                    Intent resultIntent = new Intent(context, LuncherActivity.class);
                    resultIntent.putExtra(LuncherActivity.downloadFragmentExtra, true);

                    PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setContentTitle(context.getString(R.string.app_name))
                                    .setContentText(context.getResources().getString(R.string.download_err))
                                    .setSmallIcon(R.drawable.logo4)
                                    .setContentIntent(pending)
                                    .setAutoCancel(true);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Notification build = mBuilder.build();
                    mNotificationManager.notify(0, build);
                }
            }
        }
    }

    /**
     * Does nothing unless showProgress is true. It must run before the task finishes for onResult
     * to dismiss the dialog, and the user can also cancel the dialog.
     */
    public void showProgressDialog() {
        if (showProgress) {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.download_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    public DownloadItem getItem() {
        return item;
    }
}
