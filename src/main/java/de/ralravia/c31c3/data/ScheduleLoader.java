/*
 * Downloads the schedule JSON over HTTP and turns it into a Schedule object graph. fetchJson
 * returns the raw text and the caller passes it to parseSchedule. The parser first reads the
 * lookup lists (days, levels, languages, formats, tracks, locations, speakers) and reads sessions
 * last, because each session links to those lists by case-insensitive id. A level, language or
 * format that a session names but the lists lack is created from the session's embedded object and
 * appended, so later sessions reuse it.
 */
package de.ralravia.c31c3.data;

import android.annotation.SuppressLint;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Category;
import de.ralravia.c31c3.data.model.Day;
import de.ralravia.c31c3.data.model.Language;
import de.ralravia.c31c3.data.model.Level;
import de.ralravia.c31c3.data.model.Location;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.data.model.Speaker;
import de.ralravia.c31c3.data.model.SpeakerLink;
import de.ralravia.c31c3.data.model.Track;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lädt alle Daten von der Veranstaltung von einem Server im Internet
 */
public final class ScheduleLoader {
    /**
     * URL für die Veranstaltungsinfos
     */
    private String dataUrl = "https://c3.mmdev.example/31/tmp/Data.json";

    /**
     * Keys read with get... are required: if one is missing, JSONException aborts the whole parse.
     * Keys read with opt... fall back to an empty string or 0. Badly formatted dates throw
     * ParseException.
     */
    @SuppressLint("SimpleDateFormat")
    public static Schedule parseSchedule(String json) throws ParseException, JSONException {
        Schedule schedule = new Schedule();
        JSONObject jsonObj = new JSONObject(json);

        //Einlesen der Tage
        JSONArray daysAry = jsonObj.getJSONArray("days");
        for (int i = 0; i < daysAry.length(); i++) {
            JSONObject obj = daysAry.getJSONObject(i);
            Day day = new Day();
            day.setId(obj.getString("id"));
            day.setLabel(obj.getString("label_en"));
            // The day is parsed at midnight in the device's default time zone, so "2014-12-27"
            // becomes the start of that day in local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(obj.getString("date"));
            day.setDate(date);
            schedule.getDays().add(day);

        }
        //Einlesen der Levels
        if (jsonObj.has("levels")) {
            JSONArray levelsAry = jsonObj.getJSONArray("levels");
            for (int i = 0; i < levelsAry.length(); i++) {
                JSONObject obj = levelsAry.getJSONObject(i);
                Level level = new Level();
                level.setId(obj.getString("id"));
                level.setLabel(obj.getString("label_en"));
                schedule.getLevels().add(level);

            }
        }
        //Einlesen der Sprachen
        if (jsonObj.has("languages")) {
            JSONArray languagesAry = jsonObj.getJSONArray("languages");
            for (int i = 0; i < languagesAry.length(); i++) {
                JSONObject obj = languagesAry.getJSONObject(i);
                Language language = new Language();
                language.setId(obj.getString("id"));
                language.setLabel(obj.getString("label_en"));
                schedule.getLanguages().add(language);
            }
        }
        //Einlesen der Formate
        if (jsonObj.has("formats")) {
            JSONArray formatAry = jsonObj.getJSONArray("formats");
            for (int i = 0; i < formatAry.length(); i++) {
                JSONObject obj = formatAry.getJSONObject(i);
                Category category = new Category();
                category.setId(obj.getString("id"));
                category.setLabel(obj.getString("label_en"));

                schedule.getCategories().add(category);
            }

        }
        //Einlesen der Tracks
        JSONArray trackAry = jsonObj.getJSONArray("tracks");
        for (int i = 0; i < trackAry.length(); i++) {
            JSONObject obj = trackAry.getJSONObject(i);
            Track track = new Track();
            track.setId(obj.getString("id"));
            track.setLabel(obj.getString("label_en"));
            // The color must be an array with at least three ints in red, green, blue order.
            // Without the key, the track keeps the Track defaults.
            if (obj.has("color")) {
                JSONArray cols = obj.getJSONArray("color");
                track.setRed(cols.getInt(0));
                track.setGreen(cols.getInt(1));
                track.setBlue(cols.getInt(2));
            }

            schedule.getTracks().add(track);
        }
        //Einlesen der Locations
        JSONArray locationsAry = jsonObj.getJSONArray("locations");
        for (int i = 0; i < locationsAry.length(); i++) {
            JSONObject obj = locationsAry.getJSONObject(i);
            Location location = new Location();
            location.setId(obj.getString("id"));
            location.setLabel(obj.getString("label_en"));
            // order_index is required and must be readable as an int.
            location.setOrderIndex(obj.getInt("order_index"));

            schedule.getLocations().add(location);
        }
        //Einlesen der Speakers
        JSONArray mySpeakerAry = jsonObj.getJSONArray("speakers");
        for (int i = 0; i < mySpeakerAry.length(); i++) {
            JSONObject obj = mySpeakerAry.getJSONObject(i);
            Speaker speaker = new Speaker();
            speaker.setId(obj.getString("id"));
            speaker.setName(obj.optString("name"));
            String photo = obj.optString("photo");
            if (photo == null || photo.isEmpty()) {
                speaker.setPhotoUrl("drawable://" + R.drawable.sir);
            } else {
                speaker.setPhotoUrl(obj.optString("photo"));
            }
            speaker.setUrl(obj.optString("url"));
            speaker.setBiography(obj.optString("biography"));
            speaker.setOrganization(obj.optString("organization"));
            speaker.setOrganizationUrl(obj.optString("organization_url"));
            String position = obj.optString("position");
            // A missing or empty position becomes the label "Speaker".
            if (position == null || position.isEmpty()) {
                speaker.setPosition("Speaker");
            } else {
                speaker.setPosition(position);
            }

            // Every speaker needs a links array, even an empty one. A link's username is set only
            // when the key exists and otherwise keeps the SpeakerLink default.
            JSONArray linksAry = obj.getJSONArray("links");
            for (int linkIndex = 0; linkIndex < linksAry.length(); linkIndex++) {
                JSONObject linkObj = linksAry.getJSONObject(linkIndex);
                SpeakerLink link = new SpeakerLink();
                speaker.getId();
                link.setUrl(linkObj.optString("url"));
                link.setTitle(linkObj.optString("title"));
                link.setService(linkObj.optString("service"));
                if (linkObj.has("username")) {
                    link.setUsername(linkObj.optString("username"));
                }

                speaker.getLinks().add(link);
            }
            schedule.getSpeakers().add(speaker);
        }
        //Einlesen der Präsentationen
        JSONArray sessionAry = jsonObj.getJSONArray("sessions");
        for (int skdIndex = 0; skdIndex < sessionAry.length(); skdIndex++) {
            JSONObject obj = sessionAry.getJSONObject(skdIndex);
            Session session = new Session();
            session.setId(obj.getString("id"));

            // A subtitle is appended in parentheses, so title "Intro" with subtitle "Part 1"
            // becomes "Intro (Part 1)".
            String sub = obj.optString("subtitle");
            if (sub == null || sub.isEmpty()) {
                session.setTitle(obj.getString("title"));
            } else {
                session.setTitle(obj.getString("title") + " (" + sub + ")");
            }

            String abs = obj.optString("abstract");
            String desc = obj.optString("description");
            session.setAbstractText(abs);
            // The abstract is stored as read and may be empty. An empty description gets a fixed
            // bilingual placeholder text.
            if (desc == null || desc.isEmpty()) {
                session.setDescription("you will see / du wirst sehen");
            } else {
                session.setDescription(desc);
            }

            session.setUrl(obj.optString("url"));
            // A missing duration is stored as 0.
            session.setDuration(obj.optLong("duration"));
            //Zeitversatz +1 Stunde
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.GERMAN);

            // Keeps the first 23 characters, the length of the pattern's output
            // "yyyy-MM-ddTHH:mm:ss.SSS". Anything after them, such as a zone offset, is dropped,
            // so "2014-12-27T11:00:00.000+01:00" becomes "2014-12-27T11:00:00.000". A shorter
            // string throws StringIndexOutOfBoundsException, which is not caught here.
            String someBegin = obj.getString("begin").substring(0, 23);
            String someEnd = obj.getString("end").substring(0, 23);

            // The time is parsed in the device's default time zone and then shifted one hour
            // later, so 11:00 is stored as 12:00. Begin and end get the same shift, so the gap
            // between them is unchanged.
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(someBegin));
            cal.add(Calendar.HOUR_OF_DAY, 1);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(sdf.parse(someEnd));
            cal2.add(Calendar.HOUR_OF_DAY, 1);
            //zuweisen
            session.setBegin(cal.getTime());
            session.setEnd(cal2.getTime());

            // The first day whose id matches case-insensitively wins. With no match, the session's
            // day stays unset. The same rule applies to location and track.
            for (Day day : schedule.getDays()) {
                if (day.getId().equalsIgnoreCase(
                        obj.getJSONObject("day").getString("id"))) {
                    session.setDay(day);
                    break;
                }
            }
            for (Location location : schedule.getLocations()) {
                if (location.getId().equalsIgnoreCase(
                        obj.getJSONObject("location").getString("id"))) {
                    session.setLocation(location);
                    break;

                }
            }

            for (Track track : schedule.getTracks()) {
                if (track.getId().equalsIgnoreCase(
                        obj.getJSONObject("track").getString("id"))) {
                    session.setTrack(track);
                    break;
                }
            }

            // Format, level and lang objects are always read: either in the loop condition, or in
            // the fallback when the list is empty or has no match. A session lacking any of them,
            // or lacking id or label_en in the fallback, fails the parse.
            for (Category category : schedule.getCategories()) {
                if (category.getId()
                        .equalsIgnoreCase(obj.getJSONObject("format").getString("id"))) {
                    session.setCategory(category);
                    break;
                }
            }
            if (session.getCategory() == null) {
                Category category = new Category();
                category.setId(obj.getJSONObject("format").getString("id"));
                category.setLabel(obj.getJSONObject("format").getString("label_en"));
                schedule.getCategories().add(category);
                session.setCategory(category);
            }
            //Level
            for (Level level : schedule.getLevels()) {
                if (level.getId().equalsIgnoreCase(
                        obj.getJSONObject("level").getString("id"))) {
                    session.setLevel(level);
                    break;
                }
            }
            if (session.getLevel() == null) {
                Level level = new Level();
                level.setId(obj.getJSONObject("level").getString("id"));
                level.setLabel(obj.getJSONObject("level").getString("label_en"));
                schedule.getLevels().add(level);
                session.setLevel(level);
            }

            for (Language language : schedule.getLanguages()) {
                if (language.getId()
                        .equalsIgnoreCase(obj.getJSONObject("lang").getString("id"))) {
                    session.setLanguage(language);
                    break;
                }
            }
            if (session.getLanguage() == null) {
                Language language = new Language();
                language.setId(obj.getJSONObject("lang").getString("id"));
                language.setLabel(obj.getJSONObject("lang").getString("label_en"));
                schedule.getLanguages().add(language);
                session.setLanguage(language);
            }

            // Speaker:
            if (obj.has("speakers")) {
                JSONArray speakers = obj.getJSONArray("speakers");
                for (int speakerIndex = 0; speakerIndex < speakers.length(); speakerIndex++) {
                    JSONObject spk = speakers.getJSONObject(speakerIndex);
                    for (Speaker speakerTmp : schedule.getSpeakers()) {
                        if (speakerTmp.getId().equalsIgnoreCase(spk.getString("id"))) {
                            session.getSpeakers().add(speakerTmp);
                            break;
                        }
                    }
                }
            }
            // Links
            if (obj.has("links")) {
                JSONArray links = obj.getJSONArray("links");
                for (int j = 0; j < links.length(); j++) {
                    JSONObject link = links.getJSONObject(j);
                    if ("youtube".equalsIgnoreCase(link.optString("service"))) {
                        session.setThumbnailUrl(link.getString("thumbnail"));
                        session.setYoutubeUrl(link.getString("url"));
                    }
                }
            }
            schedule.getSessions().add(session);
        }

        return schedule;
    }

    /**
     * Methode um Json vom Server zu laden
     *
     * @return Json Datei
     * @throws IOException
     */
    public String fetchJson() throws IOException {
        URL url;
        HttpURLConnection connection = null;
        StringBuilder sb;
        BufferedReader reader = null;
        // Reads the whole body line by line and appends the platform line separator after each
        // line, so a non-empty result ends with one. Bytes are decoded with the platform default
        // charset. An error status (400 or higher) makes getInputStream throw IOException.
        url = new URL(this.dataUrl);
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setRequestMethod("GET");
        // Disables the HTTP cache so every call fetches the current file from the server.
        connection.setUseCaches(false);
        sb = new StringBuilder();
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String text;
        while ((text = reader.readLine()) != null) {
            sb.append(text).append(System.getProperty("line.separator"));
        }
        return sb.toString();

    }

}
