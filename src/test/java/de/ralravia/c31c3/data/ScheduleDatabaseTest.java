/*
 * Round-trips the bundled schedule asset through ConferenceDatabase under Robolectric. The first
 * test saves the parsed schedule and compares several loads with the parsed objects: the days, the
 * first location, the first day's sessions, one session with a video link, and one speaker with
 * links. The row and days helpers flatten these objects to pipe-joined strings, so a mismatch
 * shows which field differs. The second test sets favourite, note and rating on one session and
 * checks that they survive saving the same schedule again.
 */
package de.ralravia.c31c3.data;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Day;
import de.ralravia.c31c3.data.model.Location;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.data.model.Speaker;
import de.ralravia.c31c3.data.model.SpeakerLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The schedule of the asset, saved and loaded back through ConferenceDatabase (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDatabaseTest {

    /**
     * The Robolectric application context serves both for reading the asset and for opening the
     * database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Schedule parseAsset() throws Exception {
        // The asset is read whole as UTF-8 before parsing, and try-with-resources closes the
        // stream even if reading throws.
        try (InputStream in = context.getAssets().open("ohaDICK.txt")) {
            return ScheduleLoader.parseSchedule(new String(in.readAllBytes(), UTF_8));
        }
    }

    private static String row(Session s) {
        // Location, track, category, level and language are compared only by id or label, so a row
        // matches even when the loaded objects are other instances than the parsed ones.
        return String.join("|", s.getId(), s.getTitle(), String.valueOf(s.getBegin()), String.valueOf(s.getEnd()),
                s.getLocation().getId(), s.getTrack().getId(), s.getCategory().getLabel(), s.getLevel().getLabel(),
                s.getLanguage().getLabel());
    }

    private static String row(Speaker sp) {
        // Links are separated by ";" and each link's four fields by ","; a speaker without links
        // gives an empty last field.
        return String.join("|", sp.getId(), sp.getName(), sp.getPhotoUrl(), sp.getUrl(), sp.getBiography(),
                sp.getOrganization(), sp.getOrganizationUrl(), sp.getPosition(), sp.getLinks().stream()
                        .map((SpeakerLink l) -> l.getTitle() + "," + l.getUrl() + "," + l.getService() + "," + l.getUsername())
                        .collect(Collectors.joining(";")));
    }

    private static List<String> days(Schedule schedule) {
        // Dates are compared as epoch milliseconds from getTime, so any shift in the stored date
        // shows as a different number.
        return schedule.getDays().stream().map((Day d) -> d.getId() + "|" + d.getLabel() + "|" + d.getDate().getTime())
                .collect(Collectors.toList());
    }

    @Test
    public void savedScheduleReachesDaysSessionsAndSpeakers() throws Exception {
        final Schedule parsed = parseAsset();
        final ConferenceDatabase database = new ConferenceDatabase(context);
        // From here on, every value under test is read back through the database's load methods
        // rather than taken from the parsed object.
        database.saveSchedule(parsed);

        final Schedule loaded = database.loadSchedule();
        assertEquals(3, loaded.getDays().size());
        assertEquals(days(parsed), days(loaded));
        final Location saal1 = loaded.getLocations().get(0);
        // The image fields are compared as R.drawable ids, so the loaded location must map back to
        // the same two drawables.
        assertEquals("31c3-saal-1|Saal 1|0|" + R.drawable.s1 + "|" + R.drawable.bs1, saal1.getId() + "|" + saal1.getLabel()
                + "|" + saal1.getOrderIndex() + "|" + saal1.getImageRes() + "|" + saal1.getBigImageRes());

        final String dayId = loaded.getDays().get(0).getId();
        // The expected list keeps the parse order, so the comparison below also checks the order
        // in which loadSessionsOfDay returns sessions.
        final List<String> expected = parsed.getSessions().stream().filter(s -> s.getDay().getId().equals(dayId))
                .map(ScheduleDatabaseTest::row).collect(Collectors.toList());
        final ArrayList<Session> ofDay = database.loadSessionsOfDay(loaded, dayId);
        // Requiring three sessions keeps an empty day from passing the list comparison below
        // trivially.
        assertEquals(3, expected.size());
        assertEquals(expected, ofDay.stream().map(ScheduleDatabaseTest::row).collect(Collectors.toList()));

        // The first parsed session with a non-empty YouTube URL is picked, so the long text and
        // link fields are compared on a session that fills them. get() fails the test if the asset
        // had no such session.
        final Session parsedSession = parsed.getSessions().stream().filter(s -> s.getYoutubeUrl() != null
                && !s.getYoutubeUrl().isEmpty()).findFirst().get();
        final Session session = database.loadSession(loaded, parsedSession.getId());
        // Every field is joined into one string on each side, so a single assertion reports any
        // difference.
        assertEquals(row(parsedSession) + parsedSession.getDay().getLabel() + parsedSession.getAbstractText()
                        + parsedSession.getDescription() + parsedSession.getUrl() + parsedSession.getDuration()
                        + parsedSession.getYoutubeUrl() + parsedSession.getThumbnailUrl(),
                row(session) + session.getDay().getLabel() + session.getAbstractText() + session.getDescription()
                        + session.getUrl() + session.getDuration() + session.getYoutubeUrl() + session.getThumbnailUrl());
        // Speakers are compared by name and in order.
        assertEquals(parsedSession.getSpeakers().stream().map(Speaker::getName).collect(Collectors.toList()),
                session.getSpeakers().stream().map(Speaker::getName).collect(Collectors.toList()));

        // The first speaker with at least one link is picked; the twitter check confirms that the
        // link fields really appear in the compared row.
        final Speaker parsedSpeaker = parsed.getSpeakers().stream().filter(sp -> !sp.getLinks().isEmpty()).findFirst().get();
        final Speaker speaker = database.loadSpeaker(loaded, parsedSpeaker.getId());
        assertTrue(row(parsedSpeaker).contains("twitter"));
        assertEquals(row(parsedSpeaker), row(speaker));
        // The loaded speaker's sessions must be exactly the parsed sessions that list this
        // speaker's id, in parse order.
        assertEquals(parsed.getSessions().stream().filter(s -> s.getSpeakers().stream()
                        .anyMatch(sp -> sp.getId().equals(parsedSpeaker.getId()))).map(Session::getTitle).collect(Collectors.toList()),
                speaker.getSessions().stream().map(Session::getTitle).collect(Collectors.toList()));
    }

    @Test
    public void userExtrasOutliveAScheduleRefresh() throws Exception {
        final ConferenceDatabase database = new ConferenceDatabase(context);
        database.saveSchedule(parseAsset());
        // Favourite, note and rating are saved by session id after the first save, so the second
        // saveSchedule below must keep them.
        database.saveFavorite(true, "31c3-6003");
        database.saveNote("bring solder", "31c3-6003");
        database.saveRating(4, "31c3-6003");

        database.saveSchedule(parseAsset());
        final Schedule loaded = database.loadSchedule();
        final Session session = database.loadSession(loaded, "31c3-6003");
        assertEquals("true|bring solder|4", session.isFavorite() + "|" + session.getNote() + "|" + session.getRating());
        // Of the three sessions on day "31c3-day-1", only the third is the marked one. This also
        // shows the flag stays with its own session and reaches no other.
        assertEquals("[false, false, true]", database.loadSessionsOfDay(loaded, "31c3-day-1").stream()
                .map(Session::isFavorite).collect(Collectors.toList()).toString());
        assertTrue(database.isFavorite("31c3-6003"));
        // Clearing the favourite removes only the flag; the note is read back unchanged
        // afterwards.
        database.saveFavorite(false, "31c3-6003");
        assertEquals("false|bring solder", database.isFavorite("31c3-6003") + "|"
                + database.loadSession(loaded, "31c3-6003").getNote());
    }
}
