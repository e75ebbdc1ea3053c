package com.common.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import de.ralravia.c31c3.data.model.Location;
import de.ralravia.c31c3.data.model.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers the whole app shares: the "optionen" preferences, logging, the network state, the
 * external YouTube app and the group headers of the session lists.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String PREFERENCES = "optionen";
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private AppUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Only logs the exception; it is never rethrown.
     */
    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError() {
        Log.e(TAG, "Fehler aufgetreten");
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns whether the download notice was shown before and marks it as shown, so the notice
     * appears only once.
     */
    public static boolean isDownloadNoticeShown(Context context) {
        boolean shown = getPreferences(context).getBoolean("DOWNLOAD_NOTICE_SHOWN", false);
        getEditor(context).putBoolean("DOWNLOAD_NOTICE_SHOWN", true).apply();
        return shown;
    }

    /**
     * The YouTube app that plays videos, or null when it is not installed.
     */
    public static ResolveInfo getYouTubePlayerApp(Context context) {
        return context.getPackageManager().resolveActivity(createYouTubeIntent(context, "", false, false), 0);
    }

    /**
     * An intent that plays the video in the YouTube app.
     */
    public static Intent createYouTubeIntent(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        intent.setPackage(YOUTUBE_PACKAGE);
        intent.putExtra("force_fullscreen", fullscreen);
        intent.putExtra("finish_on_ended", finishOnEnd);
        return intent;
    }

    /**
     * One header session for each distinct start time of the given sessions. Its location has the
     * lowest order index, so SessionComparator sorts it before the sessions of its slot.
     */
    public static ArrayList<Session> getGroupSessions(Context context, ArrayList<Session> sessions) {
        ArrayList<Session> headers = new ArrayList<Session>();
        Location headerLocation = new Location();
        headerLocation.setOrderIndex(Integer.MIN_VALUE);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        Set<Date> starts = new HashSet<Date>();
        for (Session session : sessions) {
            if (starts.add(session.getBegin())) {
                Session header = new Session();
                header.setGroupHeader(true);
                header.setBegin(session.getBegin());
                header.setTitle(format.format(session.getBegin()));
                header.setLocation(headerLocation);
                headers.add(header);
            }
        }
        return headers;
    }
}
