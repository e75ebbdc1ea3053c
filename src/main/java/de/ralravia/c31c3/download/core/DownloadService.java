/*
 * Checks a remote service for newer data versions and starts the task that downloads each type.
 * checkForUpdates fetches one JSON document from the URL in DOWNLOAD_SERVICE_URL and reads the
 * Data and RSS numbers. It returns an item for each type whose version stored in VersionDatabase
 * differs. loadLocalItems instead lists every DownloadType with its stored version and remote -1.
 * startDownload maps an item's type to DataUpdateTask or FeedFetchTask and runs it on this
 * instance's pool, passing the DownloadResultHandler to the task; getTypeName maps the type to a
 * display string.
 */
package de.ralravia.c31c3.download.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.DataUpdateTask;
import de.ralravia.c31c3.feeds.store.FeedFetchTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dient dem Download.
 */
public final class DownloadService {

    private ThreadPoolExecutor executor;

    public DownloadService() {
        // Each DownloadService instance creates its own pool, and a new instance is made in many
        // places; idle threads, core ones too, end after 10 seconds.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(20);
        executor = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Extrahiert Long-Wert aus der Jsonstruktur
     */
    private static long parseJsonLong(final String key, final String json) throws JSONException {

        long rc;
        // Throws JSONException if the text is not a JSON object.
        JSONObject obj = new JSONObject(json);
        // optLong gives 0 when the key is missing or cannot be read as a number. A missing entry
        // therefore equals the 0 that getVersion returns for a type never stored, and no item is
        // made for it.
        rc = obj.optLong(key);

        return rc;
    }

    /**
     * Holt die Daten mittels GET-Request.
     */
    private static String fetchText(final String serviceUrl) throws IOException {
        String line;
        StringBuilder result = new StringBuilder();

        URL url = new URL(serviceUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("GET");
        urlConnection.setUseCaches(false);

        // On an HTTP error status, getInputStream throws an IOException, which reaches the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        while ((line = reader.readLine()) != null) {
            // Each line is re-terminated with the platform separator; the line breaks do not
            // affect JSON parsing.
            result.append(line + System.getProperty("line.separator"));
        }

        return result.toString();
    }

    public static ArrayList<DownloadItem> loadLocalItems(final Context context) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        VersionDatabase db = new VersionDatabase(context);

        // One item per enum constant, in declaration order; a type with no stored row gets local
        // version 0.
        for (DownloadType type : DownloadType.values()) {
            long version = db.getVersion(type);

            DownloadItem item = new DownloadItem();
            item.setType(type);
            item.setLocalVersion(version);
            // -1 marks an item with no known remote version, and DownloadAdapter and
            // DownloadResultHandler test for it.
            item.setRemoteVersion(-1);
            items.add(item);
        }

        return items;
    }

    /**
     * Holt den Bezeichner für den Typ eines Download-Eintrags.
     */
    public String getTypeName(final DownloadItem downloadItem, final Context context) {

        String name;

        switch (downloadItem.getType()) {
            case KONFERENZDATEN:
                name = context.getText(R.string.download_konferenzdaten).toString();
                break;
            case RSS:
                name = context.getText(R.string.download_rss).toString();
                break;
            // Reached only by an enum constant without a case here; that row then shows
            // "unbekannt".
            default:
                name = "unbekannt";
                AppUtils.logException(new InvalidParameterException("Bezeichner fuer " + downloadItem.getType().name() + " nicht gefunden"));
                break;
        }

        return name;
    }

    /**
     * The context argument is used only to read RSS_BASEURL; the tasks receive the handler's
     * context.
     */
    public void startDownload(final Context context, final DownloadResultHandler downloadResultHandler) {

        switch (downloadResultHandler.getItem().getType()) {
            // Both tasks share this instance's pool of at most 20 threads and 20 queued tasks;
            // further submissions while all of these are taken are rejected.
            case KONFERENZDATEN:
                new DataUpdateTask(downloadResultHandler.getContext(), downloadResultHandler).
                        executeOnExecutor(executor);
                break;

            case RSS:
                SharedPreferences preferences = AppUtils.getPreferences(context);
                new FeedFetchTask(downloadResultHandler.getContext(), preferences.getString("RSS_BASEURL", ""), null,
                        downloadResultHandler).executeOnExecutor(executor);
                break;

            default:
                AppUtils.logException(new InvalidParameterException("Thread fuer " + downloadResultHandler.getItem().getType().name() + " nicht gefunden"));
                break;
        }

    }

    /**
     * Methode prueft ob Updates vorhanden sind.
     * @return alle vorhandenen Updates
     */
    public ArrayList<DownloadItem> checkForUpdates(final Context context) throws IOException, JSONException {

        // A failed fetch or malformed JSON propagates instead of returning partial results;
        // DownloadLoader and AutoUpdateTask catch and log it.
        ArrayList<DownloadItem> items = new ArrayList<>();
        SharedPreferences preferences = AppUtils.getPreferences(context);

        String jsonText = fetchText(preferences.getString("DOWNLOAD_SERVICE_URL", ""));

        VersionDatabase dB = new VersionDatabase(context);

        DownloadType kType = DownloadType.KONFERENZDATEN;
        long localVersion = dB.getVersion(kType);
        long remoteVersion = parseJsonLong("Data", jsonText);

        // Any difference counts, not only a higher remote number, so local 7 and remote 5 still
        // yields an item with those two values.
        if (localVersion != remoteVersion) {

            DownloadItem item = new DownloadItem();
            item.setType(kType);
            item.setLocalVersion(localVersion);
            item.setRemoteVersion(remoteVersion);
            items.add(item);
        }

        DownloadType rType = DownloadType.RSS;
        localVersion = dB.getVersion(rType);
        remoteVersion = parseJsonLong("RSS", jsonText);

        if (localVersion != remoteVersion) {

            DownloadItem item = new DownloadItem();
            item.setType(rType);
            item.setLocalVersion(localVersion);
            item.setRemoteVersion(remoteVersion);
            items.add(item);
        }

        return items;
    }

}
