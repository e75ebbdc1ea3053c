package de.ralravia.c31c3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.download.core.DownloadType;
import de.ralravia.c31c3.download.core.VersionDatabase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Schedule refresh: the download centre's "Konferenzdaten" row runs DataUpdateTask against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRefreshTest {

    private static final Path ASSET = Path.of("src/main/assets/ohaDICK.txt");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void serveAsset() throws IOException {
        AppTestSupport.server().schedule(ASSET);
    }

    private void serve(String json) throws IOException {
        final Path file = folder.newFile().toPath();
        Files.writeString(file, json);
        AppTestSupport.server().schedule(file);
    }

    /** The day labels the app holds, then the titles of the first day's sessions it has stored. */
    private static List<String> held(MainActivity main) {
        final Schedule schedule = ((ApplicationScope) main.getApplication()).getSessionData();
        final List<String> held = new ArrayList<>();
        schedule.getDays().forEach(day -> held.add(day.getLabel()));
        new ConferenceDatabase(main).loadSessionsOfDay(schedule, "31c3-day-1").forEach(s -> held.add(s.getTitle()));
        return held;
    }

    /** Opens the download centre from the dashboard with auto-update switched off, and returns the schedule's row. */
    private static View scheduleRow(MainActivity main) {
        main.findViewById(R.id.dashboard_menu_download).performClick();
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.download_list) != null
                && ((ListView) main.findViewById(R.id.download_list)).getAdapter() != null);
        main.findViewById(R.id.download_switch).performClick();
        assertFalse(AppUtils.getPreferences(main).getBoolean("AUTOUPDATE", true));
        final ListView list = (ListView) main.findViewById(R.id.download_list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            if (main.getString(R.string.download_konferenzdaten).equals(text(row, R.id.download_row_layout_name))) {
                return row;
            }
        }
        throw new AssertionError("no schedule row");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row and waits until its download has ended (its icon is back); returns the status text. */
    private static String download(View row) {
        final ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        AppTestSupport.idleUntil(() -> row.findViewById(R.id.download_row_layout_image).getVisibility() == View.VISIBLE);
        return text(row, R.id.download_row_layout_new);
    }

    /** A changed schedule (renamed day and session) fetched from the stand-in replaces the held and stored one. */
    @Test
    public void refreshedScheduleReachesTheApp() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        final String day = "t-sync day " + System.nanoTime();
        final String title = "t-sync refreshed " + System.nanoTime();
        serve(Files.readString(ASSET).replace("\"Day 1\"", "\"" + day + "\"").replace("\"Opening Event\"", "\"" + title + "\""));

        assertEquals(main.getString(R.string.download_info), download(scheduleRow(main)));
        AppTestSupport.idleUntil(() -> held(main).contains(day));
        assertTrue(held(main).contains(title));
        assertFalse(held(main).contains("Day 1"));
        assertFalse(held(main).contains("Opening Event"));
    }

    /** An empty answer and one whose last session fails to parse both report failure and leave the schedule and version. */
    @Test
    public void failedRefreshKeepsTheSchedule() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        final List<String> before = held(main);
        final View row = scheduleRow(main);
        final String asset = Files.readString(ASSET).replace("\"Opening Event\"", "\"t-sync never stored\"");
        final int lastBegin = asset.lastIndexOf("\"begin\": \"") + 10;
        for (String json : new String[] {"", asset.substring(0, lastBegin) + "t-sync:" + asset.substring(lastBegin)}) {
            serve(json);
            assertEquals(main.getString(R.string.download_err), download(row));
            AppTestSupport.idleUntil(() -> true);
            assertEquals(before, held(main));
            assertEquals(0, new VersionDatabase(main).getVersion(DownloadType.KONFERENZDATEN));
        }
    }

    /** A schedule download reloads the schedule and starts nothing after that, no update chain of its own. */
    @Test
    public void downloadStartsNoUpdateChain() throws Exception {
        final View row = scheduleRow(AppTestSupport.startApp());
        final Queue<Runnable> tasks = new ArrayDeque<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        final ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
        // The download, then the reload that it starts.
        for (int i = 0; i < 2; i++) {
            tasks.remove().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, tasks.size());
    }

    /** A refreshed schedule whose sessions name a track it does not list stores nothing; the next refresh still stores. */
    @Test
    public void refreshAfterAFailedSaveStillStores() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        final View row = scheduleRow(main);
        serve(Files.readString(ASSET).replace("\"31c3-society\"}", "\"31c3-unlisted\"}"));
        download(row);
        final String day = "t-sync day " + System.nanoTime();
        serve(Files.readString(ASSET).replace("\"Day 1\"", "\"" + day + "\""));
        download(row);
        AppTestSupport.idleUntil(() -> held(main).contains(day));
    }
}
