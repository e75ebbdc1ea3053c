/*
 * Builds the download list off the main thread and hands it to the ListView as a new
 * DownloadAdapter. doInBackground asks DownloadService for the types whose remote version differs
 * from the stored one. When DOWNLOAD_ONLY_AKT is false, each stored type missing from that list is
 * appended with remote version -1, so every type appears. onPostExecute runs on the main thread
 * and sets the adapter, which also serves as the click listener, only if the ListView still
 * exists.
 */
package de.ralravia.c31c3.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ListView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.download.core.DownloadItem;
import de.ralravia.c31c3.download.core.DownloadService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DownloadLoader extends AsyncTask {

    private Context context;
    /**
     * Weak, so a running task does not keep a discarded list alive.
     */
    private WeakReference<ListView> listViewRef;

    public DownloadLoader(final Context context, final ListView listView) {
        this.context = context;
        listViewRef = new WeakReference<>(listView);
    }

    // Will be executed in background thread
    @Override
    protected Object doInBackground(final Object[] params) {

        Thread.currentThread().setName(this.getClass().getName());
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        ArrayList<DownloadItem> items = new ArrayList<>();
        DownloadService downloadService = new DownloadService();

        try {
            // If the check throws, items stays the empty list made above, so onPostExecute never
            // receives null.
            items = downloadService.checkForUpdates(context);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Wenn alles angezeigt werden soll, dann muessen auch die default Werte stehen
        SharedPreferences preferences = AppUtils.getPreferences(context);
        boolean onlyAkt = preferences.getBoolean("DOWNLOAD_ONLY_AKT", true);

        if (!onlyAkt) {
            // Mal schaun was noch lokal gespeichert ist
            ArrayList<DownloadItem> localItems = DownloadService.loadLocalItems(context);
            for (DownloadItem localItem : localItems) {
                boolean itemFound = false;
                // Types are compared by enum name, ignoring case. For example, if the server
                // reports only RSS, the stored KONFERENZDATEN entry is appended with remote -1.
                for (int x = 0; x < items.size(); x++) {
                    DownloadItem itemToCheck = items.get(x);
                    if (itemToCheck.getType().name().equalsIgnoreCase(localItem.getType().name())) {
                        itemFound = true;
                    }
                }

                if (!itemFound) {
                    items.add(localItem);
                }
            }
        }

        return items;
    }

    // Will be executed after the thread has terminated
    @Override
    protected void onPostExecute(final Object result) {

        ArrayList<DownloadItem> items = (ArrayList<DownloadItem>) result;
        if (listViewRef != null) {
            ListView list = listViewRef.get();
            if (list != null) {

                DownloadAdapter adapter = new DownloadAdapter(context, items);
                list.setAdapter(adapter);
                list.setOnItemClickListener(adapter);
            }
        }
    }
}
