/*
 * Drives the dashboard's twitter tiles against tweets registered on AppTestSupport.server(). open
 * registers the server's credential, starts the app, writes the pref that picks a timeline user or
 * hashtag, and taps the tile. It then waits until the TweetListFragment's adapter holds the
 * expected number of rows and a toast has appeared, after which the tests compare the rendered
 * screen text. main is set by open or directly, because the refused-credential test skips open to
 * store its own credential first.
 */
package de.ralravia.c31c3.twitter;

import static de.ralravia.c31c3.AppTestSupport.idleUntil;
import static de.ralravia.c31c3.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

/** Tweets: the dashboard's twitter tiles load a timeline or a search from the stand-in's Twitter API. */
@RunWith(RobolectricTestRunner.class)
public class TweetTest {

    /**
     * Base time for every tweet; later tweets are offset from it in seconds.
     */
    private static final Instant AT = Instant.parse("2014-12-28T12:00:00Z");

    private MainActivity main;

    /** Starts the app with the stand-in's Twitter credential and the given pref, then taps the tile. */
    private ListView open(int tile, String pref, String value, int rows) throws Exception {
        // Registered on the server before the app starts and requests tweets.
        AppTestSupport.server().twitterCredential("tfeeds-key", "tfeeds-secret");
        main = AppTestSupport.startApp();
        // commit writes the pref synchronously, so it is stored before the tile is tapped and the
        // fragment reads it.
        AppUtils.getEditor(main).putString(pref, value).commit();
        main.findViewById(tile).performClick();
        idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.twitter_listfragment) != null);
        final ListView list = ((TweetListFragment) main.getFragmentManager().findFragmentById(R.id.twitter_listfragment)).getListView();
        // The toast reports the download outcome that the tests check later, so the wait covers it
        // along with the row count.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && ShadowToast.shownToastCount() > 0);
        return list;
    }

    @Test
    public void timelineTileShowsTheUsersTweets() throws Exception {
        AppTestSupport.server()
                .tweet("tfeeds_talks", "Feeds Talks", AT, 3, 1, AppTestSupport.server().url("/tfeeds/p.png"), "", "First talk starts now")
                .tweet("tfeeds_talks", "Feeds Talks", AT.plusSeconds(60), 5, 2, AppTestSupport.server().url("/tfeeds/p.png"), "", "Second talk in Saal 1")
                .tweet("tfeeds_else", "Someone Else", AT, 0, 0, AppTestSupport.server().url("/tfeeds/q.png"), "", "Not on that timeline");
        open(R.id.dashboard_menu_twitter_timeline, "TWITTER_GENERAL_TIMELINE", "tfeeds_talks", 2);
        final String screen = screen(main);
        assertTrue(screen, screen.contains("Timeline von tfeeds_talks"));
        assertTrue(screen, screen.contains("@tfeeds_talks"));
        assertTrue(screen, screen.contains("Second talk in Saal 1"));
        assertTrue(screen, screen.contains("First talk starts now"));
        assertFalse(screen, screen.contains("Not on that timeline"));
        assertEquals(main.getString(R.string.download_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hashtagTileSearchesAllUsers() throws Exception {
        AppTestSupport.server()
                .tweet("tfeeds_a", "Feeds A", AT, 7, 3, AppTestSupport.server().url("/tfeeds/a.png"), "", "Queue at #tfeedstag entrance")
                .tweet("tfeeds_b", "Feeds B", AT.plusSeconds(30), 1, 0, AppTestSupport.server().url("/tfeeds/b.png"), "", "Slides for #tfeedstag https://example.org/tfeeds")
                .tweet("tfeeds_b", "Feeds B", AT.plusSeconds(90), 1, 0, AppTestSupport.server().url("/tfeeds/b.png"), "", "Without the tag");
        open(R.id.dashboard_menu_twitter_allg, "TWITTER_GENERAL_HASHTAG", "#tfeedstag", 2);
        final String screen = screen(main);
        assertTrue(screen, screen.contains("#tfeedstag\n"));
        assertTrue(screen, screen.contains("@tfeeds_a"));
        assertTrue(screen, screen.contains("Slides for #tfeedstag"));
        assertFalse(screen, screen.contains("Without the tag"));
    }

    @Test
    public void refusedCredentialShowsErrorAndNoTweets() throws Exception {
        AppTestSupport.server().tweet("tfeeds_refused", "Feeds Refused", AT, 0, 0, AppTestSupport.server().url("/tfeeds/r.png"), "", "Never shown");
        AppTestSupport.server().twitterCredential("tfeeds-key", "tfeeds-secret");
        main = AppTestSupport.startApp();
        // Overrides TWITTER_CREDENTIAL with a stored value the test expects the server to refuse,
        // while the server keeps its own key and secret.
        AppUtils.getEditor(main).putString("TWITTER_CREDENTIAL", "dGVtCDSbEsedu84z").putString("TWITTER_GENERAL_TIMELINE", "tfeeds_refused").commit();
        main.findViewById(R.id.dashboard_menu_twitter_timeline).performClick();
        // Waits for the toast first and then for the empty-list text, so both the error and the
        // empty state are seen.
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        idleUntil(() -> screen(main).contains("Keine Tweets"));
        assertEquals(main.getString(R.string.download_err), ShadowToast.getTextOfLatestToast());
        // The header shows the no-time text, since no load completed.
        assertTrue(screen(main).contains(main.getString(R.string.twitter_header_no_time)));
    }
}
