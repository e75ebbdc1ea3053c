/*
 * Drives the app in Robolectric through its start and its navigation: the launcher leading to the
 * intro or straight to the main screen, each dashboard tile and each drawer row. Most checks look
 * at the fragment in R.id.container through shown and at the visible text through screen. They
 * wait with idleUntil for background work instead of asserting at once. Tiles and rows are tables
 * of an optional view id, the expected fragment class and the expected texts, which expect walks
 * from a given index. One test runs under native graphics to measure a wrapped drawer row.
 */
package de.ralravia.c31c3;

import static de.ralravia.c31c3.AppTestSupport.follow;
import static de.ralravia.c31c3.AppTestSupport.idleUntil;
import static de.ralravia.c31c3.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.a.ContactFragment;
import de.ralravia.c31c3.b.MainContentFragment;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.ScheduleLoader;
import de.ralravia.c31c3.download.DownloadFragment;
import de.ralravia.c31c3.e.session.SessionPaneFragment;
import de.ralravia.c31c3.feed.VideoListFragment;
import de.ralravia.c31c3.feeds.FeedListFragment;
import de.ralravia.c31c3.impressum.ImpressumFragment;
import de.ralravia.c31c3.intro.IntroActivity;
import de.ralravia.c31c3.speaker.ui.SpeakerOnePaneFragment;
import de.ralravia.c31c3.support.SupportActivity;
import de.ralravia.c31c3.twitter.TwitterHeaderFragment;
import de.ralravia.std.ImageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

/** The start (launcher, intro, main screen), the dashboard tiles and the drawer rows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The fragment currently in the main container, or null before one has been added.
     */
    private static Fragment shown(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Shown by a tweet list once its cache was read (and its download started). */
    private static final String NOT_LOADED = "Noch nicht geladen";

    /** Waits for the screen {type, texts...} (from index from on) in the container. */
    private static void expect(Activity main, Object[] screen, int from) {
        // screen[from] must be a Class and every later entry a String. For a tile {id,
        // SessionPaneFragment.class, "Opening Event"} with from 1, it first waits for a
        // SessionPaneFragment and then for that text.
        idleUntil(() -> ((Class<?>) screen[from]).isInstance(shown(main)));
        for (int i = from + 1; i < screen.length; i++) {
            // Copied into a final local because the lambda cannot capture the changing loop index.
            final String text = (String) screen[i];
            idleUntil(() -> screen(main).contains(text));
        }
    }

    @Test
    public void firstStartShowsIntroWhoseButtonOpensMainScreen() throws Exception {
        // setup() takes the launcher through create, start and resume.
        final Activity launcher = Robolectric.buildActivity(LuncherActivity.class).setup().get();
        AppTestSupport.pointApp(launcher);
        Activity current = follow();
        // follow() returns an activity; the loop keeps calling it until the returned activity has
        // the intro button.
        while (current.findViewById(R.id.intro_btn) == null) {
            current = follow();
        }
        final Activity intro = current;
        assertTrue(intro instanceof IntroActivity);
        assertTrue(screen(intro), screen(intro).contains("Hallo Kongress-Besucher/in"));
        // Read with a default of true, so this holds whether the flag is unset or true. The check
        // after the click uses the same default, so false there means false was actually stored.
        assertTrue(AppUtils.getPreferences(intro).getBoolean("INTRO", true));

        intro.findViewById(R.id.intro_btn).performClick();
        // The button finishes the intro before the main activity starts.
        assertTrue(intro.isFinishing());
        assertFalse(AppUtils.getPreferences(intro).getBoolean("INTRO", true));
        final Activity main = follow();
        assertTrue(main instanceof MainActivity);
        idleUntil(() -> shown(main) instanceof MainContentFragment);
        assertTrue(screen(main), screen(main).contains("Parkplatz"));
    }

    @Test
    public void laterStartSkipsIntroAndMainScreenWithoutScheduleGoesToLauncher() throws Exception {
        AppTestSupport.startApp();
        // First, while no auto-update runs yet that would load the schedule again in the background.
        ((ApplicationScope) RuntimeEnvironment.getApplication()).setSessionData(null);
        // Only create() runs. With no schedule the activity finishes at once, and the next started
        // activity is the launcher.
        final Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(LuncherActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A fresh launcher now leads straight to MainActivity rather than to the intro.
        Robolectric.buildActivity(LuncherActivity.class).setup();
        assertEquals(MainActivity.class, follow().getClass());
    }

    @Test
    public void dashboardTilesOpenTheirScreens() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        // Each entry holds the tile's view id, the expected fragment class and then the texts that
        // must appear, which is why expect starts at index 1.
        final Object[][] tiles = {
            {R.id.dashboard_menu_session, SessionPaneFragment.class, "Opening Event"},
            {R.id.dashboard_menu_speaker, SpeakerOnePaneFragment.class, "Anna Beispiel"},
            {R.id.dashboard_menu_rss, FeedListFragment.class, "Keine News"},
            {R.id.dashboard_menu_youtube, VideoListFragment.class, "Keine Videos"},
            {R.id.dashboard_menu_twitter_allg, TwitterHeaderFragment.class, "#31c3", NOT_LOADED},
            {R.id.dashboard_menu_download, DownloadFragment.class, "Konferenzdaten"},
            {R.id.dashboard_menu_twitter_timeline, TwitterHeaderFragment.class, "Timeline von ccc", NOT_LOADED},
            {R.id.dashboard_menu_twitter_tipps, TwitterHeaderFragment.class, "#31c3 #tipps", NOT_LOADED},
            {R.id.dashboard_menu_kontakt, ContactFragment.class, "Senden"},
            {R.id.dashboard_menu_impressum, ImpressumFragment.class, "Max Mustermann"},
        };
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            expect(main, tile, 1);
            // Back returns to the dashboard, and this is awaited before the next tile so that its
            // view is present.
            main.onBackPressed();
            idleUntil(() -> shown(main) instanceof MainContentFragment);
        }

        // The support tile leaves the activity, so it is checked through the next started intent
        // instead of through the container.
        main.findViewById(R.id.dashboard_menu_support).performClick();
        assertEquals(SupportActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapTileShowsSitePlan() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        main.findViewById(R.id.dashboard_menu_map).performClick();
        idleUntil(() -> shown(main) instanceof ImageFragment);
        final ImageView photo = (ImageView) shown(main).getView().findViewById(R.id.foto);
        // The plan is identified by the intrinsic size of its drawable.
        assertEquals(320, photo.getDrawable().getIntrinsicWidth());
        assertEquals(240, photo.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void routeTileOpensAddressInMapAppWhenOneExists() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        final String address = "geo:0,0?q=Congress+Center+Hamburg";
        // commit() writes synchronously, so the click below already reads the address.
        AppUtils.getEditor(main).putString("ADRESSE", address).commit();

        main.findViewById(R.id.dashboard_menu_route).performClick();
        // No activity resolves the geo intent yet, so the click starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        final ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "com.example.maps.MapActivity";
        // Registers an activity for exactly this view intent, so the second click finds a handler
        // and starts it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, maps);
        main.findViewById(R.id.dashboard_menu_route).performClick();
        final Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(address, started.getDataString());
    }

    @Test
    public void parkingTileSaysNotImplemented() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        main.findViewById(R.id.dashboard_menu_parkplatz).performClick();
        // The toast carries the not-implemented text, and the dashboard stays shown.
        assertEquals(main.getString(R.string.no_impl), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof MainContentFragment);
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        // Menu rows come first, then one row per schedule day. The entries have no view id, so
        // expect starts at index 0.
        final Object[][] rows = {
            {MainContentFragment.class, "Parkplatz"},
            {SpeakerOnePaneFragment.class, "Anna Beispiel"},
            {ImageFragment.class},
            {DownloadFragment.class, "Konferenzdaten"},
            {FeedListFragment.class, "Keine News"},
            {VideoListFragment.class, "Keine Videos"},
            {TwitterHeaderFragment.class, "Timeline von ccc", NOT_LOADED},
            {TwitterHeaderFragment.class, "#31c3", NOT_LOADED},
            {ContactFragment.class, "Senden"},
            {ImpressumFragment.class, "Max Mustermann"},
            {SessionPaneFragment.class, "Opening Event"},
            {SessionPaneFragment.class, "Surveillance in Numbers"},
            {SessionPaneFragment.class, "Fuzzing Home Routers"},
        };
        final ListView menu = (ListView) main.findViewById(R.id.NavigationDrawer_menu_list);
        final ListView days = (ListView) main.findViewById(R.id.NavigationDrawer_Session_list);
        // The table must cover every row of both lists.
        assertEquals(rows.length, menu.getCount() + days.getCount());
        for (int row = 0; row < rows.length; row++) {
            // Rows past the menu map into the day list: with a 10-row menu, row 11 picks day 1.
            final ListView list = row < menu.getCount() ? menu : days;
            pick(main, list, row < menu.getCount() ? row : row - menu.getCount());
            expect(main, rows[row], 0);
            main.onBackPressed();
        }
        // more than five screens on the back stack: the drawer clears it before opening the next
        for (int i = 0; i < 7; i++) {
            pick(main, menu, 0);
            // Idling after each pick lets the fragment transaction run before the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
    }

    /** A day label long enough to wrap in the drawer shows whole: the day list is as tall as its rows. */
    @Test
    // Real text widths (the default counts a pixel a character). This mode runs in a sandbox of its own, so the test
    // uses no stand-in: a second one started here would take over the JVM's proxy from the other tests' one.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerShowsWrappedDayRowWhole() throws Exception {
        // Stores the bundled schedule with the "Day 3" label replaced by one long enough to wrap
        // in the drawer.
        new ConferenceDatabase(RuntimeEnvironment.getApplication()).saveSchedule(ScheduleLoader.parseSchedule(Files.readString(
                Path.of("src/main/assets/ohaDICK.txt")).replace("\"Day 3\"", "\"Day 3 (Monday, 29 December): Closing Event and Farewell\"")));
        Robolectric.buildActivity(LuncherActivity.class).setup();
        // The first follow() gives the intro, whose button is clicked; the next one gives the main
        // screen.
        follow().findViewById(R.id.intro_btn).performClick();
        final ListView days = (ListView) follow().findViewById(R.id.NavigationDrawer_Session_list);
        // Index 2 is the third day, the one with the long label. It must be taller than the first
        // row and end exactly at the list's bottom, which shows the list is sized to all its rows.
        final View last = days.getChildAt(2);
        assertTrue(last.getHeight() > days.getChildAt(0).getHeight());
        assertEquals(last.getBottom(), days.getHeight());
    }

    /**
     * Opens the drawer without animation (false) so the lists are reachable, then clicks the row
     * using the adapter's view for it, with the position also passed as the id.
     */
    private static void pick(Activity main, ListView list, int position) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
