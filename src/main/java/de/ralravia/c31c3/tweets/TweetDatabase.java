/*
 * Caches parsed tweets in SQLite, grouping each saved list under a token string in the Tweets
 * table's ToS column; each tweet's links sit in a URLs table that points back by row id.
 * getInstance hands out one shared helper, and its synchronized methods serialize access to it.
 * saveTweets deletes everything stored under a token before inserting the new list with the
 * current time as createDat. loadTweets rebuilds Tweet objects and their links from those rows,
 * and getCreateDate returns that time stamp.
 */
package de.ralravia.c31c3.tweets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.android.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class TweetDatabase extends SQLiteOpenHelper {

	/**
	 * Created lazily by getInstance; the constructor is public as well, so code that calls it
	 * directly gets a separate helper.
	 */
	private static TweetDatabase instance;

	public TweetDatabase(Context context) {
		super(context, "Twitter", null, 1);
	}

	/**
	 * Singleton Instanz zurueck geben
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized TweetDatabase getInstance(Context context) {
		// Only the context of the first call reaches the helper; contexts passed later are
		// ignored.
		if (instance == null) {
			instance = new TweetDatabase(context);
		}
		return instance;
	}

	/**
	 * Gespeicherte tweets laden. Bei leerem Token wird null
	 * zurueckgegeben.
	 * 
	 * @param tweetsToken
	 * @return
	 */
	public final synchronized ArrayList<Tweet> loadTweets(String tweetsToken) {
		// A null or empty token gives null, while a token with no rows gives an empty list. If
		// reading fails midway, the exception is logged and the tweets read so far are returned.
		if (tweetsToken != null && !tweetsToken.isEmpty()) {
			ArrayList<Tweet> tweets = new ArrayList<Tweet>();
			try {
				SQLiteDatabase db = getReadableDatabase();
				// The indexes read below are positions in this column array, so reordering it
				// means changing every getString and getLong index.
				final Cursor c = db.query("Tweets", new String[] { "id", "name", "screenName",
						"profilImageUrl", "text", "retweetCount", "favoriteCount", "mediaUrl",
						"mediaType", "isRetweet", "publishDat", "createDat" }, "ToS=?",
						new String[] { tweetsToken }, null, null, null);
				if (c.moveToFirst()) {
					do {
						Tweet t = new Tweet();
						t.setName(c.getString(1));
						t.setScreenName(c.getString(2));
						t.setProfileImageUrl(c.getString(3));
						t.setText(c.getString(4));
						t.setRetweetCount(c.getLong(5));
						t.setFavoriteCount(c.getLong(6));
						t.setMediaUrl(c.getString(7));
						t.setMediaType(c.getString(8));
						// Boolean wird von ContentValues als 1/0 gespeichert
						t.setRetweet(c.getInt(9) != 0);
						// publishDat holds epoch milliseconds as text, as saveTweets stores them;
						// a value that isn't a number throws and ends the load early.
						t.setPublishDate(new Date(Long.valueOf(c.getString(10))));
						new Date(Long.valueOf(c.getString(11)));
						// Links come from a second query per tweet, which matches URLs.tweetid
						// against this row's id in column 0.
						final Cursor curl = db.query("URLs", new String[] { "url" }, "tweetid=?",
								new String[] { String.valueOf(c.getLong(0)) }, null, null, null,
								null);
						if (curl.moveToFirst()) {
							do {
								t.getUrls().add(curl.getString(0));
							} while (curl.moveToNext());
						}
						curl.close();
						tweets.add(t);
					} while (c.moveToNext());
				}
				c.close();
				db.close();
			} catch (Exception e) {
				AppUtils.logException(e);
			}
			return tweets;
		} else {
			return null;
		}
	}

	/**
	 * Speichert die Tweets. Mit dem Tokenstring wird dann auch diese
	 * Tweet-Liste wieder geladen.
	 * 
	 * @param tweetsToken
	 *            Der Tokenstring fuer den Tweet Datensatz
	 * @param tweets
	 *            Die Tweets die gespeichert werden sollen
	 */
	public final synchronized void saveTweets(String tweetsToken, ArrayList<Tweet> tweets) {
		if (tweetsToken != null && !tweetsToken.isEmpty()) {
			// Returning here, before the delete, keeps the previously stored list when there is
			// nothing new to store.
			if (tweets == null || tweets.isEmpty()) {
				return;
			}

			try {
				// Alte Tweets loeschen
				SQLiteDatabase db = getWritableDatabase();
				// The old row ids are collected first because URLs rows refer to them only by
				// tweetid. Deleting the Tweets rows first would leave no way to find their links.
				Cursor c = db.query("Tweets", new String[] { "id" }, "ToS=?",
						new String[] { String.valueOf(tweetsToken) }, null, null, null, null);
				if (c.moveToFirst()) {
					do {
						db.delete("URLs", "tweetid = ?", new String[] { String.valueOf(c.getInt(0))
								+ "" });
					} while (c.moveToNext());
				}
				c.close();
				db.delete("Tweets", "ToS = ?", new String[] { tweetsToken });
				db.close();

				// Neue Tweets eintragen
				db = getWritableDatabase();
				for (Tweet twit : tweets) {
					ContentValues cv = new ContentValues();
					cv.put("ToS", tweetsToken);
					cv.put("name", twit.getName());
					cv.put("screenName", twit.getScreenName());
					cv.put("profilImageUrl", twit.getProfileImageUrl());
					cv.put("text", twit.getText());
					cv.put("retweetCount", twit.getRetweetCount());
					cv.put("favoriteCount", twit.getFavoriteCount());
					cv.put("mediaUrl", twit.getMediaUrl());
					cv.put("mediaType", twit.getMediaType());
					cv.put("isRetweet", twit.isRetweet());
					// A tweet without a publish date throws here. By then the old rows are deleted
					// and the earlier tweets of this list are inserted, and the exception is only
					// logged.
					cv.put("publishDat", twit.getPublishDate().getTime());
					// All rows of one save get nearly the same creation time, which getCreateDate
					// reads back.
					cv.put("createDat", new Date().getTime());
					long id = db.insert("Tweets", null, cv);
					// insert returns -1 on failure, and that tweet's links are then skipped
					// because there is no row id to attach them to.
					if (id != -1) {
						for (String url : twit.getUrls()) {
							ContentValues cvurl = new ContentValues();
							cvurl.put("tweetid", id);
							cvurl.put("url", url);
							db.insert("URLs", null, cvurl);
						}
					}
				}
				db.close();
			} catch (Exception e) {
				AppUtils.logException(e);
			}
		}
	}

	/**
	 * Gibt das Erstellungsdatum des Tweet Datensatzes zurueck.
	 * 
	 * @param tweetsToken
	 * @return
	 */
	public final synchronized Date getCreateDate(String tweetsToken) {
		Date createDat = null;
		try {
			// Null comes back for a null or empty token, for a token with no rows, or on any
			// error; otherwise the result is the createDat of the first row the query yields.
			if (tweetsToken != null && !tweetsToken.isEmpty()) {
				SQLiteDatabase mydb = getReadableDatabase();
				Cursor mycursor = mydb.query("Tweets", new String[] { "createDat" }, "ToS=?",
						new String[] { tweetsToken }, null, null, null);
				if (mycursor.moveToFirst()) {
					createDat = new Date(Long.valueOf(mycursor.getString(0)));
				}
				mycursor.close();
				mydb.close();
			}
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return createDat;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Tweets("
				+ "id INTEGER PRIMARY KEY,"
				+ "ToS TEXT,"
				+ "name TEXT,"
				+ "screenName TEXT,"
				+ "profilImageUrl TEXT,"
				+ "text TEXT,"
				+ "retweetCount INTEGER,"
				+ "favoriteCount INTEGER,"
				+ "mediaUrl TEXT,"
				+ "mediaType TEXT,"
				+ "isRetweet INTEGER,"
				+ "publishDat TEXT,"
				+ "createDat TEXT" + ")");
		db.execSQL("CREATE TABLE URLs(" + "id INTEGER PRIMARY KEY," + "tweetid INTEGER,"
				+ "url TEXT" + ")");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards the whole cache and rebuilds both tables empty.
		db.execSQL("DROP TABLE IF EXISTS Tweets");
		db.execSQL("DROP TABLE IF EXISTS URLs");
		onCreate(db);
	}

}
