/*
 * Exercises the speaker screens against the seeded schedule. openList taps the dashboard tile and
 * waits for an adapter in R.id.speaker_list_container; later steps click rows, detail links and
 * sessions and check which fragment that container then holds. withPhotos rewrites the bundled
 * schedule JSON so the first speakers get photo URLs, registers those URLs with
 * AppTestSupport.server(), and saves the result through ConferenceDatabase before the app starts,
 * so the list's image loading hits the test server. photo and showsPhoto tell a downloaded photo
 * from the default image by its 64-pixel bitmap width. Background work is awaited with idleUntil,
 * thread listings or the ImageDownloader log.
 */
package de.ralravia.c31c3.speaker.ui;

import static de.ralravia.c31c3.AppTestSupport.idleUntil;
import static de.ralravia.c31c3.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.ScheduleLoader;
import de.ralravia.c31c3.e.session.SessionDetailFragment;
import de.ralravia.c31c3.twitter.TwitterHeaderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The speaker list of the seeded schedule, its search, a speaker's detail and the speaker photo. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerScreensTest {

    /**
     * Detail, session and twitter screens all replace the list in this same container, so tests
     * tell the current screen by this fragment's type.
     */
    private static Fragment inList(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.speaker_list_container);
    }

    /** Opens the speaker tile and waits for the loaded list. */
    private static ListFragment openList(MainActivity main) {
        main.findViewById(R.id.dashboard_menu_speaker).performClick();
        // The list fragment is attached before its data is loaded, so the wait also requires a
        // non-null adapter.
        idleUntil(() -> inList(main) instanceof ListFragment && ((ListFragment) inList(main)).getListAdapter() != null);
        return (ListFragment) inList(main);
    }

    private static List<String> names(ListFragment list) {
        final ListAdapter adapter = list.getListAdapter();
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflates a fresh row for each position instead of reading laid-out children, so
            // every adapter entry is read, including off-screen ones, and the result reflects the
            // current filter.
            names.add(((TextView) adapter.getView(i, null, list.getListView()).findViewById(R.id.speaker_row_layout_name)).getText().toString());
        }
        return names;
    }

    private static void clickRow(ListView list, int position) {
        // Passes a freshly built row as the clicked view and uses the position as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // isShown requires the view and all its ancestors to be visible, so a hidden widget of the
        // same type is passed over.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        // The loop condition doubles as the type check: for a view that is not a ViewGroup the
        // loop ends at once and the search returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listShowsSpeakersByNameAndSearchFiltersByNameOrCompany() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        final ListFragment list = openList(main);
        // The full, unfiltered list in the seeded data's alphabetical order.
        assertEquals(Arrays.asList("Anna Beispiel", "Bernd Muster", "Clara Probe", "Dieter Test"), names(list));

        final View searchItem = main.findViewById(R.id.speaker_list_settings_search);
        // Clicking the menu item expands the action bar's SearchView, which find then returns as
        // the first visible one.
        searchItem.performClick();
        final android.support.v7.widget.SearchView search =
                find(main.getWindow().getDecorView(), android.support.v7.widget.SearchView.class);
        // Upper-case input still matches a name, so filtering ignores case; passing false filters
        // on the text change alone, without submitting.
        search.setQuery("BERN", false);
        assertEquals(Arrays.asList("Bernd Muster"), names(list));
        // This query matches no name but a company, and submitting it leaves that one filtered
        // row.
        search.setQuery("presse", true);
        assertEquals(Arrays.asList("Clara Probe"), names(list));

        // a row of the filtered list opens that speaker
        clickRow(list.getListView(), 0);
        idleUntil(() -> inList(main) instanceof SpeakerDetailFragment);
        // The detail of the only remaining row shows the company that matched the search.
        assertTrue(screen(main).contains("Freie Presse Beispiel"));
    }

    @Test
    public void detailShowsSpeakerWithLinksAndSessionsThatOpen() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        clickRow(openList(main).getListView(), 0);
        idleUntil(() -> inList(main) instanceof SpeakerDetailFragment);
        final String shown = screen(main);
        for (String text : new String[] {"Anna Beispiel", "Security Researcher", "Beispiel Labs", "bugs inside them",
            "http://labs.example.org", "@anna_beispiel", "Breaking Smart Meters", "Surveillance in Numbers",
            "Fuzzing Home Routers"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
        // A session held by someone else must be absent, so the detail lists only this speaker's
        // sessions.
        assertFalse(shown.contains("Opening Event"));

        final ListView links = (ListView) main.findViewById(R.id.speaker_detail_links_list);
        // Two links: the organisation's website first and the twitter handle second.
        assertEquals(2, links.getCount());
        clickRow(links, 0); // the organisation's website, put first
        final Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://labs.example.org", browser.getDataString());

        final ViewGroup sessions = (ViewGroup) main.findViewById(R.id.speaker_detail_session_ll);
        // The sessions are plain children of a layout rather than list rows, so the last child is
        // clicked directly; the wait below confirms it is the session listed last above.
        sessions.getChildAt(sessions.getChildCount() - 1).performClick();
        idleUntil(() -> inList(main) instanceof SessionDetailFragment && screen(main).contains("Fuzzing Home Routers"));
        // Back lands on the speaker detail, not the list, so the session screen has to be on the
        // back stack.
        main.onBackPressed();
        idleUntil(() -> inList(main) instanceof SpeakerDetailFragment);

        // The links list is looked up again after returning, since the detail's views may have
        // been rebuilt.
        clickRow((ListView) main.findViewById(R.id.speaker_detail_links_list), 1);
        idleUntil(() -> inList(main) instanceof TwitterHeaderFragment
                && screen(main).contains("Timeline von anna_beispiel") && screen(main).contains("Noch nicht geladen"));
    }

    /** The photo shown in the first row (Anna Beispiel). */
    private static Drawable photo(ListView list) {
        // Reads the first laid-out child, so callers first wait for getChildCount() > 0.
        return ((ImageView) list.getChildAt(0).findViewById(R.id.speaker_row_layout_image)).getDrawable();
    }

    /** Whether the row shows the stand-in's photo (64 px; the placeholder is larger). */
    private static boolean showsPhoto(View row) {
        final Drawable shown = ((ImageView) row.findViewById(R.id.speaker_row_layout_image)).getDrawable();
        // Width 64 separates a downloaded photo from the larger placeholder.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 64;
    }

    /** Stores the seeded schedule with the given photos for the first speakers (Anna, Bernd, ...), served by the stand-in. */
    private static void withPhotos(String... photos) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ohaDICK.txt")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (int i = 0; i < photos.length; i++) {
                // the stand-in serves its image for every URL its data names
                AppTestSupport.server().video("t-start-photos", "t-start-photo", Instant.parse("2014-12-27T10:00:00Z"), 1, 0, 0,
                        photos[i], "t-start photo", "names the photo URL");
                // Inserts a photo field right after the matching speaker id, so photos[0] goes to
                // speaker 1; the replace depends on the asset's exact spacing, which the assertion
                // below checks.
                final String id = "\"id\": \"31c3-speaker-" + (i + 1) + "\",";
                json = json.replace(id, id + " \"photo\": \"" + photos[i] + "\",");
                assertTrue(json.contains(photos[i]));
            }
            // Parsed and saved before startApp, so the app finds this schedule already stored when
            // it starts.
            new ConferenceDatabase(RuntimeEnvironment.getApplication()).saveSchedule(ScheduleLoader.parseSchedule(json));
        }
    }

    @Test
    public void speakerPhotoFromServerReachesList() throws Exception {
        withPhotos("http://photos.t-start.example/anna.png");
        final ListView list = openList(AppTestSupport.startApp()).getListView();
        idleUntil(() -> list.getChildCount() > 0 && photo(list) instanceof BitmapDrawable
                && ((BitmapDrawable) photo(list)).getBitmap().getWidth() == 64);
        final Bitmap shown = ((BitmapDrawable) photo(list)).getBitmap();
        assertEquals(64, shown.getHeight());
        // One pixel must be opaque with red 40, green 20 and blue 0xa0, so the bitmap really is
        // the served image and not a resized placeholder.
        assertEquals(0xff000000 | (40 << 16) | (20 << 8) | 0xa0, shown.getPixel(10, 5));
    }

    /** An https photo loads from a host its certificate names, not from another; the JVM's TLS default stays. */
    @Test
    public void httpsPhotoOnlyFromTheCertificatesHost() throws Exception {
        final String other = "https://photos.t-tls.example/bernd.png";
        withPhotos("https://c3.mmdev.example/t-tls/anna.png", other);
        // Captured before any image loads, so the last assertion shows the download path left the
        // process-wide default factory in place.
        final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        final ListView list = openList(AppTestSupport.startApp()).getListView();
        // Waits until the second row either shows a photo, which the next line rejects, or the
        // downloader logs a message ending in its URL, so a refused load ends the wait instead of
        // hanging.
        idleUntil(() -> list.getChildCount() > 1 && showsPhoto(list.getChildAt(0)) && (showsPhoto(list.getChildAt(1))
                || ShadowLog.getLogsForTag("ImageDownloader").stream().anyMatch(log -> log.msg.endsWith(other))));
        assertFalse(showsPhoto(list.getChildAt(1)));
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    /** A row taken over by another speaker doesn't show the previous one's photo when it arrives late. */
    @Test
    public void recycledRowShowsNoLatePhoto() throws Exception {
        withPhotos("http://photos.t-row.example/anna.png");
        final ListView list = openList(AppTestSupport.startApp()).getListView();
        // Both rows are built for position 0, and each starts its own photo load for the first
        // speaker.
        final View row = list.getAdapter().getView(0, null, list); // Anna, her photo loading
        final View other = list.getAdapter().getView(0, null, list);
        // Rebinding row to position 1 reuses the same view, as scrolling would; it now belongs to
        // the second speaker while its earlier load is still pending.
        assertEquals(row, list.getAdapter().getView(1, row, list)); // scrolled: the row now shows Bernd
        // Once other shows the photo, a download for the first speaker has finished.
        idleUntil(() -> showsPhoto(other));
        // the row's own earlier load started first: it has two more seconds to show up
        for (long end = System.currentTimeMillis() + 2000; !showsPhoto(row) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // A condition that is always true just drains the pending main-thread work once.
            idleUntil(() -> true);
        }
        assertEquals("Bernd Muster", ((TextView) row.findViewById(R.id.speaker_row_layout_name)).getText().toString());
        assertFalse(showsPhoto(row));
    }

    /** The photo threads of the list and of a speaker's detail end once left (waits about 10 s: the list's pool keeps idle threads that long). */
    @Test
    public void photoThreadsEnd() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        // Snapshot of live threads, so only threads created after this point are counted.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        clickRow(openList(main).getListView(), 0);
        idleUntil(() -> inList(main) instanceof SpeakerDetailFragment);
        main.onBackPressed();
        // Passes once no new thread with the default executor prefix pool- remains; the list's
        // pool keeps idle threads for about ten seconds, so the wait lasts that long.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t)));
    }
}
