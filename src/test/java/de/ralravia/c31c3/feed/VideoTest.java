/*
 * Tests the video screens: channel() registers 55 uploads of one channel on the server from
 * AppTestSupport, and syncedList() starts the app, stores the channel preference, opens the video
 * tile, taps refresh and waits until all 55 rows are listed. Each test then checks one path:
 * listing, reading times as UTC, keeping stored videos after a failed save, the detail with its
 * player, back navigation, search during refresh and the external player. The main field is set by
 * syncedList and read by container() and the assertions. Each test uses its own channel name, so
 * the 55-row count it waits for is made up of that channel's uploads.
 */
package de.ralravia.c31c3.feed;

import static de.ralravia.c31c3.AppTestSupport.idleUntil;
import static de.ralravia.c31c3.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.feed.sync.Video;
import de.ralravia.c31c3.feed.sync.VideoDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Videos: a channel's uploads synced from the stand-in, listed, and opened in the player or the YouTube app. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Publish time of video 0; video i comes i hours later, so video 54 is the newest and lists
     * first.
     */
    private static final Instant START = Instant.parse("2014-12-27T10:00:00Z");

    private MainActivity main;

    /** Gives the stand-in a channel of 55 videos (two pages of 50), the newest number 54. */
    private static void channel(String channel) throws Exception {
        for (int i = 0; i < 55; i++) {
            // Video i lasts 125+i seconds and has 1000+i views: video 54 shows as "02:59" (179
            // seconds), video 53 as "1053 Aufrufe".
            AppTestSupport.server().video(channel, "tfv-" + channel + "-" + i, START.plusSeconds(3600L * i), 125 + i,
                    1000 + i, 10 + i, AppTestSupport.server().url("/thumb/" + channel + "/" + i + ".png"),
                    "Talk " + i + " of " + channel, "About talk " + i);
        }
    }

    /** Starts the app, opens the dashboard's video tile for the channel and refreshes it from the stand-in. */
    private ListView syncedList(String channel) throws Exception {
        main = AppTestSupport.startApp();
        // The tile reads this preference when opened, so it is committed first.
        AppUtils.getEditor(main).putString("YOUTUBE_CHANNELNAME", channel).commit();
        main.findViewById(R.id.dashboard_menu_youtube).performClick();
        idleUntil(() -> container() instanceof VideoListFragment);
        // The list is empty until this refresh fetches the channel.
        shadowOf(main).clickMenuItem(R.id.youtube_settings_refresh);
        final ListView list = ((VideoListFragment) container()).getListView();
        // A count of 55 shows both pages were fetched and stored, not just the first 50.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 55);
        return list;
    }

    private Fragment container() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void syncedChannelIsListedOverAllPages() throws Exception {
        channel("tfeedslist");
        syncedList("tfeedslist");
        final String screen = screen(main);
        // Video 54 is the newest and also the one past the first page of 50.
        assertTrue(screen, screen.contains("Talk 54 of tfeedslist"));
        assertTrue(screen, screen.contains("02:59"));
        assertTrue(screen, screen.contains("tfeedslist"));
    }

    /** Published times are UTC, also where the device's zone is not. */
    @Test
    public void publishedTimesAreReadAsUtc() throws Exception {
        final TimeZone zone = TimeZone.getDefault();
        // A zone offset from UTC, so reading the published time as local time would shift the
        // stored instant.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            channel("tfeedszone");
            // Position 0 holds the newest video, number 54.
            final Video newest = (Video) syncedList("tfeedszone").getAdapter().getItem(0);
            assertEquals(START.plusSeconds(3600L * 54).toEpochMilli(), newest.getPublishedDate().getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A video that cannot be stored leaves the channel's stored videos as they were. */
    @Test
    public void failedSaveKeepsStoredVideos() throws Exception {
        channel("tfeedskeep");
        syncedList("tfeedskeep");
        final VideoDatabase db = VideoDatabase.getInstance(main);
        try {
            // A blank Video without a date; whether the save throws or not, the stored rows are
            // checked below.
            db.saveVideos("tfeedskeep", new ArrayList<>(List.of(new Video())));
        } catch (RuntimeException e) {
            // the video without a date is not stored
        }
        // All 55 videos synced before are still stored.
        assertEquals(55, db.getVideosByChannel("tfeedskeep").size());
    }

    @Test
    public void openingVideoShowsDetailsAndCuesItInPlayer() throws Exception {
        channel("tfeedsdetail");
        final ListView list = syncedList("tfeedsdetail");
        // The second row is video 53, since the list runs newest first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idleUntil(() -> container() instanceof VideoDetailFragment);
        // The player is a child fragment of the detail, so it is looked up in the detail's child
        // fragment manager once its container view exists.
        idleUntil(() -> main.findViewById(R.id.youtube_detail_videofragment) != null
                && container().getChildFragmentManager().findFragmentById(R.id.youtube_detail_videofragment) != null);
        final String screen = screen(main);
        assertTrue(screen, screen.contains("Talk 53 of tfeedsdetail"));
        assertTrue(screen, screen.contains("About talk 53"));
        assertTrue(screen, screen.contains("1053 Aufrufe"));
        // In the tests the player's view is a TextView showing the id of the cued video.
        final TextView player = (TextView) container().getChildFragmentManager().findFragmentById(R.id.youtube_detail_videofragment).getView();
        assertEquals("tfv-tfeedsdetail-53", player.getText().toString());
    }

    /** Back from a video leaves no player behind, and the next video opened is cued. */
    @Test
    public void backThenOpeningAnotherVideoCuesIt() throws Exception {
        channel("tfeedsback");
        // A null view is enough for the click; position 0 opens video 54.
        syncedList("tfeedsback").performItemClick(null, 0, 0);
        idleUntil(() -> screen(main).contains("tfv-tfeedsback-54"));
        main.onBackPressed();
        idleUntil(() -> container() instanceof VideoListFragment && container().getView() != null);
        // No player fragment stays in the activity's own manager after going back.
        assertNull(main.getFragmentManager().findFragmentById(R.id.youtube_detail_videofragment));
        ((VideoListFragment) container()).getListView().performItemClick(null, 2, 2);
        idleUntil(() -> screen(main).contains("tfv-tfeedsback-52"));
    }

    /** A refresh during a search lists all videos again, and a tap opens the video of the row tapped. */
    @Test
    public void refreshDuringSearchOpensTappedVideo() throws Exception {
        channel("tfeedssearch");
        final ListView list = syncedList("tfeedssearch");
        final MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.youtube_settings_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Talk 7 ", true);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.youtube_settings_refresh);
        // The refresh lists all 55 videos again even though the search view is still open.
        idleUntil(() -> list.getAdapter().getCount() == 55);

        // Position 0 of the full list is video 54, so the detail shows that the tap follows the
        // refreshed list, not the filtered one.
        list.performItemClick(null, 0, 0);
        idleUntil(() -> container() instanceof VideoDetailFragment && container().getView() != null);
        final String screen = screen(main);
        assertTrue(screen, screen.contains("Talk 54 of tfeedssearch"));
    }

    @Test
    public void stdPlayerOpensYouTubeAppOrToastsWhenMissing() throws Exception {
        channel("tfeedsapp");
        final ListView list = syncedList("tfeedsapp");
        AppUtils.getEditor(main).putBoolean("YOUTUBE_STD_PLAYER", true).commit();
        // Clears earlier starts so getNextStartedActivity below sees only what the clicks start.
        shadowOf(main.getApplication()).clearNextStartedActivities();

        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> true);
        assertEquals(main.getString(R.string.youtube_err_std_player), ShadowToast.getTextOfLatestToast());
        // With no app able to handle the video, only a toast is shown and no activity starts.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        final ComponentName app = new ComponentName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("vnd.youtube");
        // Registers an activity that accepts ACTION_VIEW with the default category and the
        // vnd.youtube scheme, so the app's intent can now be resolved.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Intent started = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The intent carries the id of video 54, the row at position 0.
        assertEquals("vnd.youtube:tfv-tfeedsapp-54", started.getDataString());
        assertEquals("com.google.android.youtube", started.getPackage());
        // The external player opens no detail in the app; the list stays shown.
        assertTrue(container() instanceof VideoListFragment);
    }
}
