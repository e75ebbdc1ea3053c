/*
 * Exercises the download centre and the start-time auto-update of a fully started app against the
 * versions the shared server reports under /versions. Helpers change what the server offers:
 * serveDay relabels the first day in a copy of the asset, and feedItem adds a news item. Other
 * helpers read the offered versions and open the centre with its rows laid out, so rows can be
 * found by their name text. The tests compare each row's texts, the version stored in
 * VersionDatabase, the day labels the application holds, and the notifications posted. After each
 * test, serveAsset puts the unchanged asset back on the server, which lives for the whole JVM.
 */
package de.ralravia.c31c3.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.LuncherActivity;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.download.core.AutoUpdateTask;
import de.ralravia.c31c3.download.core.DownloadType;
import de.ralravia.c31c3.download.core.VersionDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The download centre (dashboard tile "download") and the auto-update against the stand-in's versions. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final Path ASSET = Path.of("src/main/assets/ohaDICK.txt");
    /**
     * TYPES and NAMES are parallel arrays, and offered() returns versions in the same order: index
     * 0 is the schedule, index 1 the RSS feed.
     */
    private static final DownloadType[] TYPES = {DownloadType.KONFERENZDATEN, DownloadType.RSS};
    private static final int[] NAMES = {R.string.download_konferenzdaten, R.string.download_rss};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void serveAsset() throws IOException {
        // AppTestSupport.server() creates the server once per JVM, so without this reset a
        // schedule changed by one test would still be served to the next.
        AppTestSupport.server().schedule(ASSET);
    }

    /** Serves a copy of the asset whose first day has the given label. */
    private void serveDay(String label) throws IOException {
        final Path file = folder.newFile().toPath();
        // Only the quoted "Day 1" label changes, so the rest of the schedule stays as in the asset
        // and the new label is what the tests look for in days(main).
        Files.writeString(file, Files.readString(ASSET).replace("\"Day 1\"", "\"" + label + "\""));
        AppTestSupport.server().schedule(file);
    }

    /** The versions the stand-in offers now: schedule, RSS. */
    private static long[] offered() throws Exception {
        // Reads the same /versions JSON the app checks, where "Data" is taken as the schedule's
        // version and "RSS" as the feed's.
        try (InputStream in = new URL(AppTestSupport.server().url("/versions")).openStream()) {
            final JSONObject versions = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            return new long[] {versions.getLong("Data"), versions.getLong("RSS")};
        }
    }

    private static List<String> days(MainActivity main) {
        // Reads the schedule held in memory by the application object rather than the database, so
        // it shows whether a download was also reloaded into the app.
        return ((ApplicationScope) main.getApplication()).getSessionData().getDays().stream()
                .map(day -> day.getLabel()).collect(Collectors.toList());
    }

    /** Opens the download centre from the dashboard (from wherever the app is) and returns its list, filled. */
    private static ListView open(MainActivity main) {
        // Popping the back stack first returns to the dashboard, so open can be called again while
        // the centre is still showing.
        main.getFragmentManager().popBackStack();
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.dashboard_menu_download) != null);
        main.findViewById(R.id.dashboard_menu_download).performClick();
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.download_list) != null
                && ((ListView) main.findViewById(R.id.download_list)).getAdapter() != null);
        final ListView list = (ListView) main.findViewById(R.id.download_list);
        shadowOf(list).populateItems();
        return list;
    }

    private static View row(ListView list, int name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by their visible name text, so the lookup does not depend on the
            // order of the list.
            if (list.getContext().getString(name).equals(text(list.getChildAt(i), R.id.download_row_layout_name))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + list.getContext().getString(name));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each type is offered at the stand-in's version until downloaded; then its version is stored and the offer is gone. */
    @Test
    public void offeredUpdatesAreDownloadedAndNoLongerOffered() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        serveDay("t-sync download day");
        AppTestSupport.server().feedItem(Instant.now(), "t-sync news", "http://news.example/t-sync",
                "<p>t-sync news for the download centre</p><img src=\"http://news.example/t-sync.png\">");
        ListView list = open(main);
        // The switch turns auto-update off, as the AUTOUPDATE check confirms, so only the taps
        // below download anything.
        main.findViewById(R.id.download_switch).performClick();
        assertFalse(AppUtils.getPreferences(main).getBoolean("AUTOUPDATE", true));
        final long[] versions = offered();
        for (int i = 0; i < TYPES.length; i++) {
            final View row = row(list, NAMES[i]);
            // Before the tap, the row offers the server's version: for a version of 5 it reads
            // "v5", a space, and the download_verfuegbar text.
            assertEquals("v" + versions[i] + " " + main.getString(R.string.download_verfuegbar), text(row, R.id.download_row_layout_new));
            // The child index is passed as the position, which matches the adapter position only
            // while the list sits at its top, as populateItems leaves it.
            list.performItemClick(row, list.indexOfChild(row), 0);
            // The row's image shows again once its download has ended. At that point the status
            // should read download_info and the stored version should equal the offered one.
            AppTestSupport.idleUntil(() -> row.findViewById(R.id.download_row_layout_image).getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.download_info), text(row, R.id.download_row_layout_new));
            assertEquals(versions[i], new VersionDatabase(main).getVersion(TYPES[i]));
        }
        // The schedule download also reloads the app's schedule, which can finish after the row's
        // status changes, so the new day label is awaited separately.
        AppTestSupport.idleUntil(() -> days(main).contains("t-sync download day"));

        // Reopened, each row shows the stored version and an empty offer.
        list = open(main);
        for (int i = 0; i < TYPES.length; i++) {
            assertEquals("v" + versions[i], text(row(list, NAMES[i]), R.id.download_row_layout_version));
            assertEquals("", text(row(list, NAMES[i]), R.id.download_row_layout_new));
        }

        serveDay("t-sync download day 2");
        AppTestSupport.server().feedItem(Instant.now(), "t-sync news 2", "http://news.example/t-sync-2",
                "<p>more t-sync news for the download centre</p><img src=\"http://news.example/t-sync-2.png\">");
        // A new day label and a new feed item must each change their offered version;
        // assertNotEquals checks this before the rows are read.
        final long[] changed = offered();
        list = open(main);
        for (int i = 0; i < TYPES.length; i++) {
            assertNotEquals(versions[i], changed[i]);
            assertEquals("v" + changed[i] + " " + main.getString(R.string.download_verfuegbar), text(row(list, NAMES[i]), R.id.download_row_layout_new));
        }
    }

    /** The notice about the download centre shows on its first opening only. */
    @Test
    public void noticeShowsOnce() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        // Counting the dialogs already shown at start keeps dialogs from the launch or intro out
        // of the check.
        final int before = ShadowDialog.getShownDialogs().size();
        open(main);
        final List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(before + 1, shown.size());
        // The notice is the first dialog shown after that count.
        assertEquals(main.getString(R.string.download_dialog_text), shadowOf((AlertDialog) shown.get(before)).getMessage().toString());
        open(main);
        // A second opening adds no dialog.
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
    }

    /** The next start of the app (intro seen) checks the versions and fetches a changed schedule by itself. */
    @Test
    public void autoUpdatePicksUpChangedSchedule() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        serveDay("t-sync auto day");
        // Building the launcher again is the app's next start. With the intro already seen and
        // auto-update still on, its version check downloads the changed schedule on its own.
        Robolectric.buildActivity(LuncherActivity.class).setup();
        AppTestSupport.idleUntil(() -> days(main).contains("t-sync auto day"));
        // Afterwards, the stored schedule version equals the one the server now offers.
        assertEquals(offered()[0], new VersionDatabase(main).getVersion(DownloadType.KONFERENZDATEN));
    }

    /** With auto-update switched off in the download centre, the next start only notifies of the changed schedule. */
    @Test
    public void autoUpdateOffOnlyNotifies() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        open(main);
        // open makes the switch available, and this click turns auto-update off before the next
        // start.
        main.findViewById(R.id.download_switch).performClick();
        serveDay("t-sync notified day");
        Robolectric.buildActivity(LuncherActivity.class).setup();
        final NotificationManager notifications = main.getSystemService(NotificationManager.class);
        AppTestSupport.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        final Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        final String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The notice must start with download_notification and name the schedule among the types
        // that have new data.
        assertTrue(text, text.startsWith(main.getString(R.string.download_notification))
                && text.contains(main.getString(R.string.download_konferenzdaten)));
        // Nothing was downloaded: the stored version is still 0, and the new day label is absent
        // from the held schedule.
        assertEquals(0, new VersionDatabase(main).getVersion(DownloadType.KONFERENZDATEN));
        assertFalse(days(main).contains("t-sync notified day"));
    }

    /** After an auto-update's own notices, a tap on the "new data" notice opens the download centre. */
    @Test
    public void newDataNoticeOpensDownloadCentre() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        serveDay("t-sync noticed day");
        Robolectric.buildActivity(LuncherActivity.class).setup();
        final NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // The first restart runs with auto-update on, so the test waits for both the fetched day
        // and the notices that start posts.
        AppTestSupport.idleUntil(() -> days(main).contains("t-sync noticed day") && !shadowOf(notifications).getAllNotifications().isEmpty());

        // Switching auto-update off directly in the settings makes the following start only post
        // the "new data" notice.
        AppUtils.getEditor(main).putBoolean("AUTOUPDATE", false).commit();
        serveDay("t-sync noticed day 2");
        Robolectric.buildActivity(LuncherActivity.class).setup();
        final Notification[] notice = new Notification[1];
        // Each round reads the first notification until it is the "new data" one; the array
        // carries it out of the lambda.
        AppTestSupport.idleUntil(() -> String.valueOf((notice[0] = shadowOf(notifications).getAllNotifications().get(0))
                .extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(main.getString(R.string.download_notification)));
        // Clearing earlier activity starts makes follow pick up the activity the notice's intent
        // starts, not a leftover from the launches above.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        notice[0].contentIntent.send();
        AppTestSupport.follow();
        // The notice's intent leads through two activities; the first followed one is passed over,
        // and the second must show the download list.
        final Activity opened = AppTestSupport.follow();
        AppTestSupport.idleUntil(() -> opened.findViewById(R.id.download_list) != null);
    }

    /** New threads of the given task that are still alive. */
    private static long alive(Set<Thread> before, Class<?> task) {
        // Threads count only if their name equals the task class's full name and they are absent
        // from the earlier snapshot.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(task.getName()) && !before.contains(t)).count();
    }

    /** The download centre's loader threads end once it is left, the auto-update's once the app is closed (waits a second or two). */
    @Test
    public void taskThreadsEnd() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        // Snapshot of the live threads, so that only threads started from here on are counted.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        open(main);
        // Opening the centre twice and then leaving it gives two loader runs whose threads must
        // all end.
        open(main);
        main.getFragmentManager().popBackStack();
        AppTestSupport.idleUntil(() -> alive(before, DownloadLoader.class) == 0);

        // With auto-update off, runs only post notices; the interval setting of 0 lets the
        // follow-up runs the comments below count come without waiting.
        AppUtils.getEditor(main).putBoolean("AUTOUPDATE", false).putInt("AUTOUPDATE_CONFIG_UPDATE_INTERVALL_MIN", 0).commit();
        Robolectric.buildActivity(LuncherActivity.class).setup();
        final NotificationManager notifications = main.getSystemService(NotificationManager.class);
        AppTestSupport.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Cancelling every notice lets the next wait detect a notice posted by a later run.
        notifications.cancelAll();
        // every second run gives the notice: two follow-up runs have passed
        AppTestSupport.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        ((ApplicationScope) main.getApplication()).setInForeground(false); // the main screen is closed
        // only the first run's thread stays, in the start's own pool
        AppTestSupport.idleUntil(() -> alive(before, AutoUpdateTask.class) <= 1);
    }
}
