/*
 * Stores a conference schedule in SQLite and reads it back in pieces, together with per-session or
 * per-speaker user extras such as a favorite flag, a rating and a note. saveSchedule empties and
 * rewrites the schedule tables. loadSchedule rebuilds only the lookup lists (tracks, days,
 * categories, levels, languages, locations), and the session and speaker loaders take that
 * Schedule to turn stored id strings back into those objects. Sessions point to their lookups by
 * id text, not by dbid, and so do link rows and the session-speaker table for speakers. The Zusatz
 * table is keyed by the same id text, and saveSchedule never clears it, so user extras outlive a
 * schedule refresh.
 */
package de.ralravia.c31c3.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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

import com.common.android.util.AppUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLite helper holding the conference schedule and the per-user extras. Every public method opens
 * the database itself, closes it before returning, and passes any exception to AppUtils.logException instead of
 * throwing. On failure the caller gets a default, empty or partly filled result.
 */
public final class ConferenceDatabase extends SQLiteOpenHelper {
   /**
    * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
    * every table including Zusatz, so stored favorites, ratings and notes are lost.
    */
   private static final int DATABASE_VERSION = 4;
   /**
    * Name of the database file that SQLiteOpenHelper opens or creates in the app's private
    * database directory.
    */
   private static final String DATABASE_NAME = "konferenz";
   /**
    * These table-name constants are used by the queries in the methods below, while onCreate and
    * onUpgrade spell the same names as literals, so renaming a table means changing both places.
    */
   private static final String TABLE_TRACK = "Track";
   private static final String TABLE_DAY = "Day";
   /**
    * The Format table holds the Category objects from getCategories, and the Session column format
    * holds a category id.
    */
   private static final String TABLE_FORMAT = "Format";
   private static final String TABLE_LEVEL = "Level";
   private static final String TABLE_LOCATION = "Location";
   private static final String TABLE_LINK = "Link";
   private static final String TABLE_SPEAKER = "Speaker";
   private static final String TABLE_SESSION = "Session";
   private static final String TABLE_LANGUAGE = "Language";
   /**
    * Join table with one row per session-speaker pair; both columns hold id text, not dbid values.
    */
   private static final String TABLE_SESSIONSPEAKER = "SessionUndSpeaker";
   /**
    * Per-user extras keyed by a session or speaker id: favorite flag, notification flag, star
    * rating (stimme) and note.
    */
   private static final String TABLE_ZUSATZ = "Zusatz";

   /**
    * Passing a null cursor factory selects the default cursors; the database file is opened or
    * created only on the first getReadableDatabase or getWritableDatabase call.
    */
   public ConferenceDatabase(final Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }

   /**
    * Runs when the database file has no schema yet, and again from onUpgrade after all tables are
    * dropped.
    */
   @Override
   public final void onCreate(final SQLiteDatabase db) {
      // Each dbid INTEGER PRIMARY KEY is an alias of SQLite's rowid, so it is assigned
      // automatically, since no insert here sets it. The id columns carry no UNIQUE constraint, so
      // duplicate ids are accepted, and the loaders below take either the first matching row or
      // every matching row. rWert, gWert and bWert hold the red, green and blue components of a
      // track.
      String CREATE_TRACK_TABLE = "CREATE TABLE Track(dbid INTEGER PRIMARY KEY,id TEXT,label TEXT,rWert INTEGER,gWert INTEGER,bWert INTEGER,createdat TEXT)";

      String CREATE_DAY_TABLE = "CREATE TABLE Day(dbid INTEGER PRIMARY KEY,id TEXT,label TEXT,day TEXT,createdat TEXT)";

      String CREATE_FORMAT_TABLE = "CREATE TABLE Format(dbid INTEGER PRIMARY KEY,id TEXT,label TEXT,createdat TEXT)";

      String CREATE_LEVEL_TABLE = "CREATE TABLE Level(dbid INTEGER PRIMARY KEY,id TEXT,label TEXT,createdat TEXT)";
      String CREATE_LANGUAGE_TABLE = "CREATE TABLE Language(dbid INTEGER PRIMARY KEY,id TEXT,label TEXT,createdat TEXT)";

      String CREATE_LOCATION_TABLE = "CREATE TABLE Location(dbid INTEGER PRIMARY KEY,id TEXT,label TEXT,orderIndex INTEGER,createdat TEXT)";

      // Link.id holds the owning speaker's id rather than an id of the link itself; loadSpeaker
      // selects a speaker's links by it.
      String CREATE_LINK_TABLE = "CREATE TABLE Link(dbid INTEGER PRIMARY KEY,id TEXT,title TEXT,url TEXT,service TEXT,username TEXT,createdat TEXT)";

      String CREATE_SPEAKER_TABLE = "CREATE TABLE Speaker(dbid INTEGER PRIMARY KEY,id TEXT,name TEXT,fotoUrl TEXT,url TEXT,biography TEXT,organization TEXT,organizationUrl TEXT,position TEXT,createdat TEXT)";

      // begin and end are declared TEXT, so SQLite's TEXT affinity stores the millisecond numbers
      // written by saveSchedule as decimal text, and the loaders parse them back with
      // Long.valueOf. The language, day, location, track, format and level columns hold the id of
      // the matching lookup row.
      String CREATE_SESSION_TABLE = "CREATE TABLE Session(dbid INTEGER PRIMARY KEY,id TEXT,title TEXT,abstractStr TEXT,description TEXT,url TEXT,begin TEXT,end TEXT,duration INTEGER,language TEXT,day TEXT,location TEXT,track TEXT,format TEXT,level TEXT,thumbnailUrl TEXT,youtubeUrl TEXT,createdat TEXT)";

      String CREATE_SESSIONSPEAKER_TABLE = "CREATE TABLE SessionUndSpeaker(dbid INTEGER PRIMARY KEY,session TEXT,speaker TEXT,createdat TEXT)";

      String CREATE_ZUSATZ_TABLE = "CREATE TABLE Zusatz(dbid INTEGER PRIMARY KEY,sessionOderSpeaker TEXT,favorit INTEGER,notification INTEGER,stimme INTEGER,note TEXT,createdat TEXT)";

      db.execSQL(CREATE_TRACK_TABLE);
      db.execSQL(CREATE_DAY_TABLE);
      db.execSQL(CREATE_FORMAT_TABLE);
      db.execSQL(CREATE_LEVEL_TABLE);
      db.execSQL(CREATE_LANGUAGE_TABLE);
      db.execSQL(CREATE_LOCATION_TABLE);
      db.execSQL(CREATE_LINK_TABLE);
      db.execSQL(CREATE_SPEAKER_TABLE);
      db.execSQL(CREATE_SESSION_TABLE);
      db.execSQL(CREATE_SESSIONSPEAKER_TABLE);
      db.execSQL(CREATE_ZUSATZ_TABLE);
   }

   /**
    * oldVersion and newVersion are ignored: every upgrade drops all eleven tables and recreates
    * them empty, so the schedule has to be saved again and the Zusatz extras are gone.
    */
   @Override
   public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
         final int newVersion) {

      // IF EXISTS lets the drops succeed even when a table was never created.
      db.execSQL("DROP TABLE IF EXISTS Track");
      db.execSQL("DROP TABLE IF EXISTS Day");
      db.execSQL("DROP TABLE IF EXISTS Format");
      db.execSQL("DROP TABLE IF EXISTS Level");
      db.execSQL("DROP TABLE IF EXISTS Language");
      db.execSQL("DROP TABLE IF EXISTS Location");
      db.execSQL("DROP TABLE IF EXISTS Link");
      db.execSQL("DROP TABLE IF EXISTS Speaker");
      db.execSQL("DROP TABLE IF EXISTS Session");
      db.execSQL("DROP TABLE IF EXISTS SessionUndSpeaker");
      db.execSQL("DROP TABLE IF EXISTS Zusatz");

      onCreate(db);
   }

   /**
    * Replaces the stored schedule in two steps. First, one connection empties the ten schedule
    * tables, Zusatz excluded, and closes. Second, another connection inserts the new rows in a
    * single transaction. A null schedule leaves the database untouched.
    */
   public final void saveSchedule(Schedule schedule) {
      if (schedule != null) {
         try {
            // Delete all old data

            SQLiteDatabase db = getWritableDatabase();

            // These deletes are committed on their own, outside the insert transaction. If the
            // inserts later roll back, these tables stay empty and the previous schedule is not
            // restored.
            db.delete(TABLE_TRACK, null, null);
            db.delete(TABLE_DAY, null, null);
            db.delete(TABLE_FORMAT, null, null);
            db.delete(TABLE_LEVEL, null, null);
            db.delete(TABLE_LOCATION, null, null);
            db.delete(TABLE_LINK, null, null);
            db.delete(TABLE_LANGUAGE, null, null);
            db.delete(TABLE_SPEAKER, null, null);
            db.delete(TABLE_SESSION, null, null);
            db.delete(TABLE_SESSIONSPEAKER, null, null);

            db.close();
         } catch (Exception e) {
            AppUtils.logException(e);
         }

         // Save new Data

         try {
            SQLiteDatabase db = getWritableDatabase();

            // All inserts share one transaction. Without setTransactionSuccessful at the end,
            // endTransaction rolls them back, as it does when an insert step throws; the
            // exception is then handed to AppUtils.logException.
            db.beginTransaction();
            try {

            // Every row gets createdat set to the current time in epoch milliseconds. db.insert
            // reports a failed row by returning -1 rather than throwing, so such a row is skipped
            // and the loop continues without rolling back.
            for (Track t : schedule.getTracks()) {
               ContentValues values = new ContentValues();
               values.put("id", t.getId());
               values.put("label", t.getLabel());
               values.put("rWert", t.getRed());
               values.put("gWert", t.getGreen());
               values.put("bWert", t.getBlue());
               values.put("createdat", new Date().getTime());
               db.insert(TABLE_TRACK, null, values);
            }
            for (Day d : schedule.getDays()) {
               ContentValues values = new ContentValues();
               values.put("id", d.getId());
               values.put("label", d.getLabel());
               // Only the epoch milliseconds of the date are kept, and loadSchedule rebuilds the
               // Date from them. A day with a null date throws here, which rolls back every insert
               // of this call.
               values.put("day", d.getDate().getTime());

               values.put("createdat", new Date().getTime());
               db.insert(TABLE_DAY, null, values);
            }

            for (Category f : schedule.getCategories()) {
               ContentValues values = new ContentValues();
               values.put("id", f.getId());
               values.put("label", f.getLabel());

               values.put("createdat", new Date().getTime());
               db.insert(TABLE_FORMAT, null, values);
            }

            for (Level l : schedule.getLevels()) {
               ContentValues values = new ContentValues();
               values.put("id", l.getId());
               values.put("label", l.getLabel());

               values.put("createdat", new Date().getTime());
               db.insert(TABLE_LEVEL, null, values);
            }

            for (Language l : schedule.getLanguages()) {
               ContentValues values = new ContentValues();
               values.put("id", l.getId());
               values.put("label", l.getLabel());

               values.put("createdat", new Date().getTime());
               db.insert(TABLE_LANGUAGE, null, values);
            }

            for (Location l : schedule.getLocations()) {
               ContentValues values = new ContentValues();
               values.put("id", l.getId());
               values.put("label", l.getLabel());
               values.put("orderIndex", l.getOrderIndex());

               values.put("createdat", new Date().getTime());
               db.insert(TABLE_LOCATION, null, values);
            }

            // Speakers are written before sessions, but the order carries no constraint, since no
            // table declares foreign keys.
            for (Speaker sp : schedule.getSpeakers()) {
               ContentValues values = new ContentValues();
               values.put("id", sp.getId());
               values.put("name", sp.getName());
               values.put("fotoUrl", sp.getPhotoUrl());
               values.put("url", sp.getUrl());
               values.put("biography", sp.getBiography());
               values.put("organization", sp.getOrganization());
               values.put("organizationUrl", sp.getOrganizationUrl());
               values.put("position", sp.getPosition());

               values.put("createdat", new Date().getTime());
               db.insert(TABLE_SPEAKER, null, values);

               // Each link row is stored under its speaker's id in the id column. For example, a
               // speaker with two links yields two Link rows that share that speaker's id.
               for (SpeakerLink link : sp.getLinks()) {
                  ContentValues values2 = new ContentValues();
                  values2.put("id", sp.getId());
                  values2.put("title", link.getTitle());
                  values2.put("service", link.getService());
                  values2.put("url", link.getUrl());
                  values2.put("username", link.getUsername());

                  values2.put("createdat", new Date().getTime());
                  db.insert(TABLE_LINK, null, values2);
               }
            }

            // Every session needs a non-null begin, end, language, day, location, track, category
            // and level, because any null throws and rolls back the whole transaction. Lookups are
            // stored only by id, so they resolve on reading only if the matching lookup list
            // contains that id.
            for (Session s : schedule.getSessions()) {
               ContentValues values = new ContentValues();
               values.put("id", s.getId());
               values.put("title", s.getTitle());
               values.put("abstractStr", s.getAbstractText());
               values.put("description", s.getDescription());
               values.put("url", s.getUrl());
               // begin and end are stored as epoch milliseconds; a Date 1000 ms after the epoch
               // becomes 1000 and is later read back through Long.valueOf("1000").
               values.put("begin", s.getBegin().getTime());
               values.put("end", s.getEnd().getTime());
               values.put("duration", s.getDuration());
               values.put("language", s.getLanguage().getId());
               values.put("day", s.getDay().getId());
               values.put("location", s.getLocation().getId());
               values.put("track", s.getTrack().getId());
               values.put("format", s.getCategory().getId());
               values.put("level", s.getLevel().getId());
               values.put("thumbnailUrl", s.getThumbnailUrl());
               values.put("youtubeUrl", s.getYoutubeUrl());

               values.put("createdat", new Date().getTime());
               db.insert(TABLE_SESSION, null, values);

               // One join row is written per speaker of the session, so a speaker listed twice in
               // a session yields two rows.
               for (Speaker sp : s.getSpeakers()) {
                  ContentValues values2 = new ContentValues();
                  values2.put("speaker", sp.getId());
                  values2.put("session", s.getId());

                  values2.put("createdat", new Date().getTime());
                  db.insert(TABLE_SESSIONSPEAKER, null, values2);
               }
            }

            db.setTransactionSuccessful();
            } finally {
               // The finally block ends the transaction and then closes the database even when an
               // insert throws; endTransaction commits only if setTransactionSuccessful was
               // reached.
               db.endTransaction();
               db.close();
            }
         } catch (Exception e) {
            AppUtils.logException(e);
         }
      }

   }

   /**
    * Rebuilds only the lookup lists into a new Schedule; its speakers and sessions stay empty and
    * are read on demand by the methods below. An exception in any step skips all later steps, so
    * the caller gets the lists filled up to that point and empty ones after it.
    */
   public final Schedule loadSchedule() {
      Schedule schedule = new Schedule();

      try {

         SQLiteDatabase db = getReadableDatabase();

         // Tracks auslesen
         Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_TRACK, null);

         // moveToFirst returns false on an empty table, so the do-while body never runs without a
         // row. Without ORDER BY, rows arrive in no guaranteed order.
         if (cursor.moveToFirst()) {
            do {
               Track temp = new Track();
               cursor.getLong(cursor.getColumnIndex("dbid"));
               temp.setId(cursor.getString(cursor.getColumnIndex("id")));
               temp.setLabel(cursor.getString(cursor.getColumnIndex("label")));
               temp.setRed(cursor.getInt(cursor.getColumnIndex("rWert")));
               temp.setGreen(cursor.getInt(cursor.getColumnIndex("gWert")));
               temp.setBlue(cursor.getInt(cursor.getColumnIndex("bWert")));

               schedule.getTracks().add(temp);
            } while (cursor.moveToNext());
         }
         cursor.close();

         // Tage auslesen

         cursor = db.rawQuery("SELECT  * FROM " + TABLE_DAY, null);

         if (cursor.moveToFirst()) {
            do {
               Day temp = new Day();
               cursor.getLong(cursor.getColumnIndex("dbid"));
               temp.setId(cursor.getString(cursor.getColumnIndex("id")));
               temp.setLabel(cursor.getString(cursor.getColumnIndex("label")));
               // The day column holds epoch milliseconds as text. A NULL value makes Long.valueOf
               // throw, which ends the load and leaves the later lists empty.
               temp.setDate(new Date(Long.valueOf(
                     cursor.getString(cursor.getColumnIndex("day")))
                     .longValue()));

               schedule.getDays().add(temp);
            } while (cursor.moveToNext());
         }
         cursor.close();

         // Formate auslesen
         cursor = db.rawQuery("SELECT  * FROM " + TABLE_FORMAT, null);

         if (cursor.moveToFirst()) {
            do {
               Category temp = new Category();
               cursor.getLong(cursor.getColumnIndex("dbid"));
               temp.setId(cursor.getString(cursor.getColumnIndex("id")));
               temp.setLabel(cursor.getString(cursor.getColumnIndex("label")));

               schedule.getCategories().add(temp);
            } while (cursor.moveToNext());
         }
         cursor.close();

         // Level auslesen
         cursor = db.rawQuery("SELECT  * FROM " + TABLE_LEVEL, null);

         if (cursor.moveToFirst()) {
            do {
               Level temp = new Level();
               cursor.getLong(cursor.getColumnIndex("dbid"));
               temp.setId(cursor.getString(cursor.getColumnIndex("id")));
               temp.setLabel(cursor.getString(cursor.getColumnIndex("label")));

               schedule.getLevels().add(temp);
            } while (cursor.moveToNext());
         }
         cursor.close();

         // Sprache auslesen
         cursor = db.rawQuery("SELECT  * FROM " + TABLE_LANGUAGE, null);

         if (cursor.moveToFirst()) {
            do {
               Language temp = new Language();
               cursor.getLong(cursor.getColumnIndex("dbid"));
               temp.setId(cursor.getString(cursor.getColumnIndex("id")));
               temp.setLabel(cursor.getString(cursor.getColumnIndex("label")));

               schedule.getLanguages().add(temp);
            } while (cursor.moveToNext());
         }
         cursor.close();

         // Standorte auslesen
         cursor = db.rawQuery("SELECT  * FROM " + TABLE_LOCATION, null);

         if (cursor.moveToFirst()) {
            do {
               Location temp = new Location();
               cursor.getLong(cursor.getColumnIndex("dbid"));

               temp.setId(cursor.getString(cursor.getColumnIndex("id")));
               temp.setLabel(cursor.getString(cursor.getColumnIndex("label")));
               temp.setOrderIndex(cursor.getInt(cursor.getColumnIndex("orderIndex")));

               ScheduleLoader scheduleLoader=new ScheduleLoader();

               // Location ids are matched case-insensitively to the bundled small and large
               // drawables; for example, a stored id "31C3-Saal-1" still gets s1 and bs1. A NULL
               // id throws on getId().equalsIgnoreCase and ends the load.
               if (temp.getId().equalsIgnoreCase("31c3-saal-1")) {
                  temp.setImageRes(R.drawable.s1);
                  temp.setBigImageRes(R.drawable.bs1);
               } else if (temp.getId().equalsIgnoreCase("31c3-saal-2")) {
                  temp.setImageRes(R.drawable.s2);
                  temp.setBigImageRes(R.drawable.bs2);
               } else if (temp.getId().equalsIgnoreCase("31c3-saal-6")) {
                  temp.setImageRes(R.drawable.s6);
                  temp.setBigImageRes(R.drawable.bs6);
               } else if (temp.getId().equalsIgnoreCase("31c3-saal-g")) {
                  temp.setImageRes(R.drawable.sg);
                  temp.setBigImageRes(R.drawable.bsg);
               } else if (temp.getId().equalsIgnoreCase("31c3-hall-a")) {
                  temp.setImageRes(R.drawable.ha);
                  temp.setBigImageRes(R.drawable.bha);
               } else if (temp.getId().equalsIgnoreCase("31c3-hall-b")) {
                  temp.setImageRes(R.drawable.hb);
                  temp.setBigImageRes(R.drawable.bhb);
               } else if (temp.getId().equalsIgnoreCase("31c3-hall-c")) {
                  temp.setImageRes(R.drawable.hc);
                  temp.setBigImageRes(R.drawable.bhc);
               } else if (temp.getId().equalsIgnoreCase("31c3-hall-13")) {
                  temp.setImageRes(R.drawable.h13);
                  temp.setBigImageRes(R.drawable.bh13);
               } else if (temp.getId().equalsIgnoreCase("31c3-hall-14")) {
                  temp.setImageRes(R.drawable.h14);
                  temp.setBigImageRes(R.drawable.bh14);
               } else if (temp.getId().equalsIgnoreCase("31c3-hall-15")) {
                  temp.setImageRes(R.drawable.h15);
                  temp.setBigImageRes(R.drawable.bh15);
               } else if (temp.getId().equalsIgnoreCase("31c3-lounge")) {
                  temp.setImageRes(R.drawable.lounge);
                  temp.setBigImageRes(R.drawable.blounge);
               } else {
                  // Unknown ids fall back to generic images. An InvalidParameterException is
                  // passed to AppUtils.logException without being thrown, so loading continues.
                  temp.setImageRes(R.drawable.logo);
                  temp.setBigImageRes(R.drawable.lageplan);
                  AppUtils.logException(new InvalidParameterException(
                        "Achtung Location fehlt!!! " + temp.getLabel()));
               }

               // Every location row is added, including those that fell back to the generic
               // images.
               schedule.getLocations().add(temp);


            } while (cursor.moveToNext());
         }
         cursor.close();

         db.close();
      } catch (Exception e) {
         AppUtils.logException(e);
      }

      return schedule;
   }

   /**
    * Upserts the row for this id: it updates first and inserts only when no row matched. The
    * boolean is stored as 1 or 0. The update touches only favorit and createdat, so a rating or
    * note already on the row survives; saveRating(4, "x") followed by saveFavorite(true, "x")
    * leaves one row with stimme 4 and favorit 1.
    */
   public final void saveFavorite(boolean favorite, String sessionOrSpeakerId) {
      try {
         SQLiteDatabase db = getWritableDatabase();

         ContentValues values = new ContentValues();
         values.put("favorit", favorite);
         values.put("createdat", new Date().getTime());

         int updated = db.update(TABLE_ZUSATZ, values,
               "sessionOderSpeaker = ?", new String[] { sessionOrSpeakerId });

         // sessionOderSpeaker is added only for the insert, because the update's WHERE clause
         // already fixes it. The table has no unique key, so a single row per id holds only as
         // long as every write uses this update-then-insert pattern.
         if (updated == 0) {
            values.put("sessionOderSpeaker", sessionOrSpeakerId);

            db.insert(TABLE_ZUSATZ, null, values);
         }

         db.close();
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   /**
    * Uses the same update-then-insert as saveFavorite and writes the star count into stimme. The
    * number is stored as given, so zero or negative values are kept as they are.
    */
   public final void saveRating(int stars, String sessionOrSpeakerId) {
      try {
         SQLiteDatabase db = getWritableDatabase();

         ContentValues values = new ContentValues();
         values.put("stimme", stars);
         values.put("createdat", new Date().getTime());

         int updated = db.update(TABLE_ZUSATZ, values,
               "sessionOderSpeaker = ?", new String[] { sessionOrSpeakerId });

         if (updated == 0) {
            values.put("sessionOderSpeaker", sessionOrSpeakerId);

            db.insert(TABLE_ZUSATZ, null, values);
         }

         db.close();
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   /**
    * Uses the same update-then-insert for the note text; a null note writes NULL into the note
    * column of the row.
    */
   public final void saveNote(String note, String sessionOrSpeakerId) {
      try {
         SQLiteDatabase db = getWritableDatabase();

         ContentValues values = new ContentValues();
         values.put("note", note);
         values.put("createdat", new Date().getTime());

         int updated = db.update(TABLE_ZUSATZ, values,
               "sessionOderSpeaker = ?", new String[] { sessionOrSpeakerId });

         if (updated == 0) {
            values.put("sessionOderSpeaker", sessionOrSpeakerId);

            db.insert(TABLE_ZUSATZ, null, values);
         }

         db.close();
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }

   /**
    * Returns true only when the last matching Zusatz row read has favorit equal to 1. With no row
    * for the id, or on any failure, the result is false.
    */
   public final boolean isFavorite(String sessionOrSpeakerId) {
      boolean fav = false;

      try {
         SQLiteDatabase db = getReadableDatabase();
         Cursor cursor;

         cursor = db.query(TABLE_ZUSATZ,
               new String[] { "favorit" }, "sessionOderSpeaker=?",
               new String[] { sessionOrSpeakerId }, null, null, null, null);

         if (cursor.moveToFirst()) {
            do {
               // Each row overwrites fav, so when several rows share one id the last one in scan
               // order decides.
               if (cursor.getShort(0) == 1) {
                  fav = true;
               } else {
                  fav = false;
               }
            } while (cursor.moveToNext());
         }
         cursor.close();

         db.close();

      } catch (Exception e) {
         AppUtils.logException(e);
      }

      return fav;
   }

   /**
    * Returns null for a null or empty day id; otherwise it returns a list, which is empty if
    * nothing matches. schedule must already hold the lookup lists from loadSchedule, since stored
    * ids are resolved against them. Abstract, description, URLs, speakers, day, rating and note
    * are not filled here.
    */
   public final ArrayList<Session> loadSessionsOfDay(Schedule schedule, String id) {
      ArrayList<Session> sessions = null;

      if (id != null && !id.isEmpty()) {
         sessions = new ArrayList<Session>();

         try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor;

            // Sessions auslesen
            cursor = db.query(TABLE_SESSION, new String[] { "dbid", "id",
                  "title", "begin", "end", "location", "track", "format",
                  "level", "language" }, "day=?", new String[] { id }, null,
                  null, null, null);

            // Column indices follow the projection order: 0 dbid, 1 id, 2 title, 3 begin, 4 end, 5
            // location, 6 track, 7 format, 8 level, 9 language.
            if (cursor.moveToFirst()) {
               do {
                  Session temp = new Session();
                  cursor.getLong(0);
                  temp.setId(cursor.getString(1));
                  temp.setTitle(cursor.getString(2));
                  // begin and end are parsed from the stored millisecond text. A NULL value
                  // throws, stops the loop, and returns the sessions read so far.
                  temp.setBegin(new Date(Long.valueOf(cursor.getString(3))
                        .longValue()));
                  temp.setEnd(new Date(Long.valueOf(cursor.getString(4))
                        .longValue()));

                  // Each lookup takes the first case-insensitive id match and stops; with no match
                  // the session field stays unset. The lists are scanned in full for every session
                  // row.
                  for (Location loc : schedule.getLocations()) {
                     if (loc.getId().equalsIgnoreCase(cursor.getString(5))) {
                        temp.setLocation(loc);
                        break;
                     }
                  }

                  for (Track track : schedule.getTracks()) {
                     if (track.getId().equalsIgnoreCase(cursor.getString(6))) {
                        temp.setTrack(track);
                        break;
                     }
                  }

                  for (Category format : schedule.getCategories()) {
                     if (format.getId().equalsIgnoreCase(cursor.getString(7))) {
                        temp.setCategory(format);
                        break;
                     }
                  }

                  for (Level level : schedule.getLevels()) {
                     if (level.getId().equalsIgnoreCase(cursor.getString(8))) {
                        temp.setLevel(level);
                        break;
                     }
                  }

                  for (Language lan : schedule.getLanguages()) {
                     if (lan.getId().equalsIgnoreCase(cursor.getString(9))) {
                        temp.setLanguage(lan);
                        break;
                     }
                  }

                  // Favorit auslesen
                  Cursor cursor2 = db.query(TABLE_ZUSATZ,
                        new String[] { "favorit" }, "sessionOderSpeaker=?",
                        new String[] { temp.getId() }, null, null, null, null);

                  // Zusatz is queried once per session while the outer cursor stays open. As in
                  // isFavorite, the last row read sets the flag, and with no row setFavorite is
                  // not called at all.
                  if (cursor2.moveToFirst()) {
                     do {
                        if (cursor2.getShort(0) == 1) {
                           temp.setFavorite(true);
                        } else {
                           temp.setFavorite(false);
                        }

                     } while (cursor2.moveToNext());
                  }
                  cursor2.close();

                  sessions.add(temp);
               } while (cursor.moveToNext());
            }
            cursor.close();

            db.close();

         } catch (Exception e) {
            AppUtils.logException(e);
         }
      }

      return sessions;
   }

   /**
    * Reads every speaker row but fills only id, name, photo URL, organization and position; URL,
    * biography, organization URL, links and sessions stay unset. On failure the speakers read so
    * far are returned.
    */
   public final ArrayList<Speaker> loadAllSpeakers() {
      ArrayList<Speaker> speakers = new ArrayList<Speaker>();

      try {

         SQLiteDatabase db = getReadableDatabase();

         Cursor cursor = db.query(TABLE_SPEAKER, new String[] { "dbid", "id",
               "name", "fotoUrl", "organization", "position" }, null, null,
               null, null, null, null);

         if (cursor.moveToFirst()) {
            do {
               Speaker temp = new Speaker();
               cursor.getLong(0);
               temp.setId(cursor.getString(1));
               temp.setName(cursor.getString(2));
               temp.setPhotoUrl(cursor.getString(3));
               temp.setOrganization(cursor.getString(4));
               temp.setPosition(cursor.getString(5));

               speakers.add(temp);
            } while (cursor.moveToNext());
         }
         cursor.close();

         db.close();
      } catch (Exception e) {
         AppUtils.logException(e);
      }

      return speakers;
   }

   /**
    * Returns null for a null or empty id; otherwise it returns a Speaker, which stays blank with
    * no id if no row matches. The first matching row fills the full profile, after which the
    * speaker's links and the ids of its sessions are read.
    */
   public final Speaker loadSpeaker(Schedule schedule, String id) {
      Speaker sp = null;

      if (id != null && !id.isEmpty()) {
         sp = new Speaker();

         try {
            ArrayList<String> sessionsStr = new ArrayList<String>();

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(TABLE_SPEAKER, new String[] { "dbid", "id",
                  "name", "fotoUrl", "organization", "position", "url",
                  "biography", "organizationUrl" }, "id=?", new String[] { id },
                  null, null, null, null);

            if (cursor.moveToFirst()) {
               cursor.getLong(0);
               sp.setId(cursor.getString(1));
               sp.setName(cursor.getString(2));
               sp.setPhotoUrl(cursor.getString(3));
               sp.setOrganization(cursor.getString(4));
               sp.setPosition(cursor.getString(5));
               sp.setUrl(cursor.getString(6));
               sp.setBiography(cursor.getString(7));
               sp.setOrganizationUrl(cursor.getString(8));

               // mit den Links füllen
               Cursor cursor2 = db.query(TABLE_LINK, new String[] { "title",
                     "url", "service", "username" }, "id=?", new String[] { sp
                     .getId() }, null, null, null, null);

               if (cursor2.moveToFirst()) {
                  do {
                     SpeakerLink l = new SpeakerLink();
                     l.setTitle(cursor2.getString(0));
                     l.setUrl(cursor2.getString(1));
                     l.setService(cursor2.getString(2));
                     l.setUsername(cursor2.getString(3));
                     sp.getLinks().add(l);
                  } while (cursor2.moveToNext());
               }
               cursor2.close();

               // mit den Sessions IDs fuellen
               Cursor cursor3 = db
                     .query(TABLE_SESSIONSPEAKER, new String[] { "session" },
                           "speaker=?", new String[] { sp.getId() }, null, null,
                           null, null);

               if (cursor3.moveToFirst()) {
                  do {
                     sessionsStr.add(cursor3.getString(0));
                  } while (cursor3.moveToNext());
               }
               cursor3.close();

            }
            cursor.close();
            db.close();

            // mit den Sessions fuellen
            for (String sId : sessionsStr) {
               sp.getSessions().add(loadSession(schedule, sId));
            }

         } catch (Exception e) {
            AppUtils.logException(e);
         }
      }

      return sp;
   }

   /**
    * Returns null for a null or empty id; otherwise it returns a Session that stays blank if no
    * row matches. It fills every stored field, resolves the lookup ids against schedule, and then
    * adds the Zusatz extras and a short profile of each speaker.
    */
   public final Session loadSession(Schedule schedule, String id) {
      Session result = null;

      if (id != null && !id.isEmpty()) {
         result = new Session();

         try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor;

            // Sessions auslesen
            cursor = db.query(TABLE_SESSION, new String[] { "dbid", "id",
                  "title", "begin", "end", "location", "abstractStr",
                  "description", "url", "duration", "language", "day",
                  "track", "format", "level", "thumbnailUrl", "youtubeUrl" },
                  "id=?", new String[] { id }, null, null, null, null);

            if (cursor.moveToFirst()) {
               // Indices follow the projection: 9 duration, 10 language, 11 day, 12 track, 13
               // format, 14 level, 15 thumbnail URL, 16 video URL. This is why language is read
               // from index 10 even though it is resolved after level.
               cursor.getLong(0);
               result.setId(cursor.getString(1));
               result.setTitle(cursor.getString(2));
               result.setBegin(new Date(Long.valueOf(cursor.getString(3))
                     .longValue()));
               result.setEnd(new Date(Long.valueOf(cursor.getString(4))
                     .longValue()));

               for (Location loc : schedule.getLocations()) {
                  if (loc.getId().equalsIgnoreCase(cursor.getString(5))) {
                     result.setLocation(loc);
                     break;
                  }
               }

               result.setAbstractText(cursor.getString(6));
               result.setDescription(cursor.getString(7));
               result.setUrl(cursor.getString(8));
               // duration comes from an INTEGER column and is read directly as a long, unlike
               // begin and end, which are parsed from text.
               result.setDuration(cursor.getLong(9));

               for (Day day : schedule.getDays()) {
                  if (day.getId().equalsIgnoreCase(cursor.getString(11))) {
                     result.setDay(day);
                     break;
                  }
               }

               for (Track track : schedule.getTracks()) {
                  if (track.getId().equalsIgnoreCase(cursor.getString(12))) {
                     result.setTrack(track);
                     break;
                  }
               }

               for (Category category : schedule.getCategories()) {
                  if (category.getId().equalsIgnoreCase(cursor.getString(13))) {
                     result.setCategory(category);
                     break;
                  }
               }

               for (Level level : schedule.getLevels()) {
                  if (level.getId().equalsIgnoreCase(cursor.getString(14))) {
                     result.setLevel(level);
                     break;
                  }
               }

               for (Language lang : schedule.getLanguages()) {
                  if (lang.getId().equalsIgnoreCase(cursor.getString(10))) {
                     result.setLanguage(lang);
                     break;
                  }
               }

               result.setThumbnailUrl(cursor.getString(15));
               result.setYoutubeUrl(cursor.getString(16));

               // Favorit, Note, Stimmen auslesen
               Cursor cursor2 = db.query(TABLE_ZUSATZ, new String[] {
                     "favorit", "note", "stimme", "notification" },
                     "sessionOderSpeaker=?", new String[] { result.getId() },
                     null, null, null, null);

               // Only the first Zusatz row for the id is used. favorit and notification count as
               // true only when equal to 1, and note and rating are copied straight from that row.
               if (cursor2.moveToFirst()) {
                  if (cursor2.getShort(0) == 1) {
                     result.setFavorite(true);
                  } else {
                     result.setFavorite(false);
                  }
                  result.setNote(cursor2.getString(1));
                  result.setRating(cursor2.getInt(2));

                  // Notification is read here, but nothing in the app writes it.
                  if (cursor2.getShort(3) == 1) {
                     result.setNotification(true);
                  } else {
                     result.setNotification(false);
                  }
               }
               cursor2.close();

               Cursor cursor3 = db.query(TABLE_SESSIONSPEAKER,
                     new String[] { "speaker" }, "session=?",
                     new String[] { result.getId() }, null, null, null, null);

               ArrayList<String> sp = new ArrayList<String>();

               if (cursor3.moveToFirst()) {
                  do {
                     sp.add(cursor3.getString(0));
                  } while (cursor3.moveToNext());
               }
               cursor3.close();

               // Each speaker id is looked up separately. An id with no Speaker row adds nothing,
               // while duplicate Speaker rows for one id add one entry per row.
               for (String s_id : sp) {
                  Cursor cursor4 = db.query(
                        TABLE_SPEAKER,
                        new String[] { "name", "fotoUrl", "organization",
                        "position" }, "id=?",
                        new String[] { s_id }, null, null, null, null);
                  if (cursor4.moveToFirst()) {
                     do {
                        Speaker speaker = new Speaker();
                        // The id is taken from the join row, because this projection does not
                        // include Speaker.id.
                        speaker.setId(s_id);
                        speaker.setName(cursor4.getString(0));
                        speaker.setPhotoUrl(cursor4.getString(1));
                        speaker.setOrganization(cursor4.getString(2));
                        speaker.setPosition(cursor4.getString(3));

                        result.getSpeakers().add(speaker);
                     } while (cursor4.moveToNext());
                  }
                  cursor4.close();

               }

            }
            cursor.close();

            db.close();

         } catch (Exception e) {
            AppUtils.logException(e);
         }
      }

      return result;
   }

   /**
    * Fills speaker names for each session whose isSpeakersLoaded() is false, after clearing its
    * current speakers. Only names are set, not ids. A null list throws, and the exception goes to
    * AppUtils.logException.
    */
   public final void loadSpeakersForSessions(List<Session> sessions) {
      try {
         SQLiteDatabase db = getReadableDatabase();

         for (Session session : sessions) {
            // Sessions that report their speakers as loaded are skipped. Nothing here changes that
            // flag, so a second call queries the same sessions again.
            if (!session.isSpeakersLoaded())

            {
               Cursor cursor3 = db.query(TABLE_SESSIONSPEAKER,
                     new String[] { "speaker" }, "session=?",
                     new String[] { session.getId() }, null, null, null, null);

               ArrayList<String> sp = new ArrayList<String>();

               if (cursor3.moveToFirst()) {
                  do {
                     sp.add(cursor3.getString(0));
                  } while (cursor3.moveToNext());
               }
               cursor3.close();

               // The list is cleared only after the join rows have been read, so a failure in the
               // join query leaves the previous speakers in place.
               session.getSpeakers().clear();

               for (String s_id : sp) {
                  // Only the name is read. Each Speaker row matching the id adds one entry, and an
                  // id with no row adds none.
                  Cursor cursor4 = db.query(TABLE_SPEAKER,
                        new String[] { "name" }, "id=?", new String[] { s_id },
                        null, null, null, null);
                  if (cursor4.moveToFirst()) {
                     do {
                        Speaker speaker = new Speaker();
                        speaker.setName(cursor4.getString(0));

                        session.getSpeakers().add(speaker);
                     } while (cursor4.moveToNext());
                  }
                  cursor4.close();

               }

            }
         }

         db.close();
      } catch (Exception e) {
         AppUtils.logException(e);
      }
   }
}
