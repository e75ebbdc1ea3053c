/*
 * Drives the session screens end to end under Robolectric: each test starts the app through
 * AppTestSupport, opens the first day from the dashboard tile, and then works the day list, its
 * options menu or the session detail. The helpers read the UI back as plain strings: rows()
 * flattens each list row into its visible texts joined by " | " and appends " *" for a favourite,
 * so a test can compare the whole list with one assertEquals. The main field holds the current
 * test's activity and must be set by openDayFromTile (or startApp) before any other helper runs.
 * menu() invalidates the options menu and waits for the filter item before reading it, and every
 * change through the menu idles before the list is read again.
 */
package de.ralravia.c31c3.e.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.ScheduleLoader;
import de.ralravia.c31c3.feed.VideoListFragment;
import de.ralravia.c31c3.impressum.ImpressumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The session screens (issue 5): a day's sessions, search and filters, the detail with favourite and note. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreensTest {

    /**
     * Expected rows of the first day in the form rows() produces: title, speaker, time span and
     * room, joined by " | ".
     */
    private static final String OPENING = "Opening Event | Clara Probe | 11:30 - 12:00 | Saal 1";
    private static final String METERS = "Breaking Smart Meters (What your power meter tells the world) | Anna Beispiel"
            + " | 12:30 - 13:30 | Saal 1";
    private static final String SOLDERING = "Soldering for Beginners | Bernd Muster | 15:00 - 17:00 | Saal 6";

    /**
     * Set anew in each test when the app starts; every helper reads fragments and menus through
     * it.
     */
    private MainActivity main;

    /**
     * Holds the list while a day is shown and the detail once a session is opened, so callers
     * check its type before using it.
     */
    private Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.session_list_container);
    }

    /**
     * The main content pane, which the screens other than the session list (videos, Impressum)
     * occupy.
     */
    private Fragment container() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Casts without a check, so call it only once shown() has been seen to be a ListFragment;
     * otherwise it throws ClassCastException.
     */
    private ListFragment list() {
        return (ListFragment) shown();
    }

    /** The rows the list shows, each as its visible texts (a favourite marked with "*"). */
    private List<String> rows() {
        final ListAdapter adapter = list().getListAdapter();
        final List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh through the adapter with no recycled view, so every row
            // is read, not just those laid out on screen.
            final View row = adapter.getView(i, null, list().getListView());
            final ImageView star = (ImageView) row.findViewById(R.id.session_list_row_favorite);
            // A row without the star view gets no mark; a star counts only when its drawable was
            // created from R.drawable.star_on_g.
            rows.add(texts(row) + (star != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_on_g
                    ? " *" : ""));
        }
        return rows;
    }

    /**
     * Walks the view tree depth first: a hidden view yields "" with its whole subtree, a TextView
     * yields its text, and a group joins its children's non-empty texts with " | ". Example: title
     * "A", a hidden subtitle and time "11:30" give "A | 11:30".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        final StringBuilder text = new StringBuilder();
        // With the instanceof test in the loop condition, a plain View that is neither text nor
        // group ends the loop at once and yields "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final String child = texts(((ViewGroup) view).getChildAt(i));
            // The separator goes in only between two non-empty parts, so empty or hidden children
            // leave no leading or doubled " | ".
            text.append(text.length() > 0 && !child.isEmpty() ? " | " : "").append(child);
        }
        return text.toString();
    }

    /** Opens the first conference day from the dashboard tile and waits until its sessions show with speakers. */
    private void openDayFromTile() throws Exception {
        main = AppTestSupport.startApp();
        main.findViewById(R.id.dashboard_menu_session).performClick();
        // SOLDERING is the last row of the first day, so seeing it means the whole day has been
        // bound, not just the first rows or an empty adapter.
        AppTestSupport.idleUntil(() -> shown() instanceof SessionListFragment && list().getListAdapter() != null
                && rows().contains(SOLDERING));
    }

    private Menu menu() {
        // Forces the activity to build its options menu again from what is now shown; the wait
        // then holds until the filter item exists, so a menu built before the list added its items
        // is never returned.
        main.invalidateOptionsMenu();
        AppTestSupport.idleUntil(() -> shadowOf(main).getOptionsMenu() != null
                && shadowOf(main).getOptionsMenu().findItem(R.id.session_list_settings_filter) != null);
        return shadowOf(main).getOptionsMenu();
    }

    /** The item of the filter menu's group (a sub menu titled by the string) that carries the label. */
    private MenuItem filterItem(Menu menu, int group, String label) {
        // The filter item's sub menu holds one entry per group, titled with the group's string
        // resource, and each group's own sub menu holds the labels to pick.
        final SubMenu filters = menu.findItem(R.id.session_list_settings_filter).getSubMenu();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.getItem(i).getTitle().toString().equals(main.getString(group))) {
                final SubMenu items = filters.getItem(i).getSubMenu();
                for (int j = 0; j < items.size(); j++) {
                    if (items.getItem(j).getTitle().toString().equals(label)) {
                        return items.getItem(j);
                    }
                }
            }
        }
        // Failing here rather than returning null names the missing label in the test report.
        throw new AssertionError("no filter " + label);
    }

    private void click(Menu menu, int id) {
        // Runs the item's action as a tap would, with no flags, then calls idleUntil once with a
        // condition already true before the caller reads the list.
        menu.performIdentifierAction(id, 0);
        AppTestSupport.idleUntil(() -> true);
    }

    private void openSession(String title) {
        final ListView listView = list().getListView();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Matches on the start of the flattened row text and clicks only the first match; with
            // no match nothing is clicked and the wait below never sees a detail.
            if (rows().get(i).startsWith(title)) {
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
                break;
            }
        }
        // The detail takes the list's place in the same pane; waiting for its view lets callers
        // use findViewById on it without a null view.
        AppTestSupport.idleUntil(() -> shown() instanceof SessionDetailFragment && shown().getView() != null);
    }

    @Test
    public void sessionsOfADayFromTileAndDrawer() throws Exception {
        openDayFromTile();
        // Each session is preceded by a header with its start time, and sessions come in time
        // order.
        assertEquals(List.of("11:30", OPENING, "12:30", METERS, "15:00", SOLDERING), rows());

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        final ListView days = (ListView) main.findViewById(R.id.NavigationDrawer_Session_list);
        assertTrue(AppTestSupport.screen(main).contains("Day 3"));
        // Clicks the third entry of the drawer's day list, passing a view freshly built by its
        // adapter.
        days.performItemClick(days.getAdapter().getView(2, null, days), 2, 2);
        // Waiting for four rows with "Dieter Test" in the last keeps the assertion off the first
        // day's list, which is still shown while the new day loads.
        AppTestSupport.idleUntil(() -> shown() instanceof SessionListFragment && list().getListAdapter() != null
                && rows().size() == 4 && rows().get(3).contains("Dieter Test"));
        assertEquals(List.of("13:45", "Fuzzing Home Routers | Anna Beispiel | 13:45 - 14:45 | Saal 1",
                "19:00", "Closing Event | Dieter Test | 19:00 - 19:45 | Saal 1"), rows());
    }

    @Test
    public void searchAndFilters() throws Exception {
        // Stored before the app starts; the expected rows show this id marks OPENING, which then
        // carries the star.
        new ConferenceDatabase(RuntimeEnvironment.getApplication()).saveFavorite(true, "31c3-6001");
        openDayFromTile();
        final List<String> all = List.of("11:30", OPENING + " *", "12:30", METERS, "15:00", SOLDERING);
        assertEquals(all, rows());
        Menu menu = menu();

        final MenuItem search = menu.findItem(R.id.session_list_settings_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("smart", true);
        assertEquals(List.of("12:30", METERS), rows());
        ((SearchView) search.getActionView()).setQuery("BERND", true);
        assertEquals(List.of("15:00", SOLDERING), rows());
        // Collapsing the search view brings back every row, with the favourite mark kept.
        search.collapseActionView();
        assertEquals(all, rows());

        // Fetched again so the filter items come from a menu built after the search closed.
        menu = menu();
        final MenuItem hardware = filterItem(menu, R.string.session_list_settings_filter_track, "Hardware and Making");
        // SOLDERING is the day's only session in this track, so it remains with its header.
        click(menu, hardware.getItemId());
        assertTrue(hardware.isChecked());
        assertEquals(List.of("15:00", SOLDERING), rows());
        // Clearing the filters undoes the track choice and restores all six rows.
        click(menu, R.id.session_list_settings_clean_filter);
        assertEquals(all, rows());

        // The favourites item works as a toggle: the first click keeps only the starred OPENING,
        // the second shows all rows again.
        click(menu, R.id.session_list_settings_only_favo);
        assertEquals(List.of("11:30", OPENING + " *"), rows());
        click(menu, R.id.session_list_settings_only_favo);
        assertEquals(all, rows());
    }

    /** On a conference day that is today, "only current" hides the past sessions, and another filter keeps them hidden. */
    @Test
    public void onlyCurrentStaysAmongTheFilters() throws Exception {
        // The default zone is process-wide, so it is saved and put back in finally for the tests
        // that follow.
        final TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now 14:xx: the sessions of 11:30 and 12:30 are past, the one of 15:00 is not.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            // Formatted in the zone just set, so "today" is the local date in which it is now
            // 14:xx.
            final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // Every occurrence of the schedule's date string in the bundled asset is replaced with
            // today before parsing, which makes that conference day the current one.
            new ConferenceDatabase(RuntimeEnvironment.getApplication()).saveSchedule(ScheduleLoader.parseSchedule(
                    Files.readString(Path.of("src/main/assets/ohaDICK.txt")).replace("2014-12-27", today)));
            openDayFromTile();
            // Only the 15:00 session is left without any tap, and the next lines show the "only
            // current" item already checked.
            assertEquals(List.of("15:00", SOLDERING), rows());
            final Menu menu = menu();
            assertTrue(menu.findItem(R.id.session_list_settings_entf_old_session).isChecked());
            // SOLDERING is a workshop (see the detail test), so adding the "Lecture" format filter
            // empties the list: the time filter stays in force alongside it.
            click(menu, filterItem(menu, R.string.session_list_settings_filter_format, "Lecture").getItemId());
            assertEquals(List.of(), rows());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Once its pane has gone, the session list's menu no longer takes the taps of the screens after it. */
    @Test
    public void listMenuLeavesWithItsPane() throws Exception {
        // Gives the channel "tsessionmenu" one video on the test server, so the video list has
        // exactly one row once refreshed.
        AppTestSupport.server().video("tsessionmenu", "tsm-1", Instant.parse("2014-12-27T10:00:00Z"), 60, 1, 1,
                AppTestSupport.server().url("/thumb/tsm-1.png"), "After the sessions", "A video");
        openDayFromTile();
        // The video tile reads the channel from this preference, so it must be written before the
        // tile is opened.
        AppUtils.getEditor(main).putString("YOUTUBE_CHANNELNAME", "tsessionmenu").commit();
        // Goes back from the session list to the dashboard.
        main.onBackPressed();
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.dashboard_menu_youtube) != null);
        main.findViewById(R.id.dashboard_menu_youtube).performClick();
        AppTestSupport.idleUntil(() -> container() instanceof VideoListFragment);
        shadowOf(main).clickMenuItem(R.id.youtube_settings_refresh);
        // One row shows the refresh has finished, so the later menu is built after the video
        // screen has run.
        AppTestSupport.idleUntil(() -> ((ListFragment) container()).getListAdapter() != null
                && ((ListFragment) container()).getListAdapter().getCount() == 1);

        main.onBackPressed();
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.dashboard_menu_impressum) != null);
        main.findViewById(R.id.dashboard_menu_impressum).performClick();
        AppTestSupport.idleUntil(() -> container() instanceof ImpressumFragment);
        // Rebuilding the menu while the Impressum screen is shown lets the check below look only
        // at items added for what is now on screen.
        main.invalidateOptionsMenu();
        AppTestSupport.idleUntil(() -> shadowOf(main).getOptionsMenu() != null);
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.session_list_settings_filter));
    }

    @Test
    public void sessionDetailWithFavouriteAndNote() throws Exception {
        openDayFromTile();
        openSession("Soldering for Beginners");
        final String screen = AppTestSupport.screen(main);
        // Each text only has to appear somewhere in the rendered screen; their order is not
        // checked.
        for (String text : new String[] {"Soldering for Beginners", "Day 1", "15:00 - 17:00", "Saal 6", "Hardware and Making",
                "Workshop", "Beginner", "German", "Learn to solder a small blinking badge.", "Bernd Muster"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }

        View detail = shown().getView();
        final ListView actions = (ListView) detail.findViewById(R.id.session_detail_action_list);
        // Row 0 of the action list is the favourite action; the same view is handed to the click
        // so its star can be read afterwards.
        final View favouriteRow = actions.getAdapter().getView(0, null, actions);
        actions.performItemClick(favouriteRow, 0, 0);
        assertEquals(R.drawable.star_on_g, shadowOf(((ImageView) favouriteRow
                .findViewById(R.id.session_detail_action_row_thumbImage)).getDrawable()).getCreatedFromResId());
        // The tap is written to the database at once, not just shown on screen.
        assertTrue(new ConferenceDatabase(main).isFavorite("31c3-6003"));
        ((TextView) detail.findViewById(R.id.session_detail_note)).setText("bring solder");
        // The note is stored on this button's click; the reopened detail below reads it back.
        detail.findViewById(R.id.session_detail_note_save).performClick();

        main.onBackPressed();
        AppTestSupport.idleUntil(() -> shown() instanceof SessionListFragment && list().getListView() != null);
        // Index 5 is SOLDERING's row, after three time headers and two sessions, and it now
        // carries the star.
        assertEquals(SOLDERING + " *", rows().get(5));

        // Reopening builds a new detail, so the note and the star below come from storage, not
        // from the old views.
        openSession("Soldering for Beginners");
        detail = shown().getView();
        assertEquals("bring solder", ((TextView) detail.findViewById(R.id.session_detail_note)).getText().toString());
        final ListView reopened = (ListView) detail.findViewById(R.id.session_detail_action_list);
        assertEquals(R.drawable.star_on_g, shadowOf(((ImageView) reopened.getAdapter().getView(0, null, reopened)
                .findViewById(R.id.session_detail_action_row_thumbImage)).getDrawable()).getCreatedFromResId());
    }
}
