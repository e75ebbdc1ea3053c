/*
 * Stores videos per channel in the single SQLite table Videos and reads them back. getInstance
 * hands out one shared helper, and every data method is synchronized on it, so reads and the
 * delete-then-insert in saveVideos do not interleave through that object. Each method opens the
 * database, runs its query or transaction and closes it again. Dates are stored as epoch
 * milliseconds and durations as seconds, and the read methods parse them back from strings with
 * Long.valueOf.
 */
package de.ralravia.c31c3.feed.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.android.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class VideoDatabase extends SQLiteOpenHelper {

	private static VideoDatabase instance;

	/**
	 * Baut Objekt SQLiteOpenHelper
	 * 
	 * @param context
	 */
	public VideoDatabase(Context context) {
		// Uses the database file "Youtube" at schema version 1. Raising the version runs
		// onUpgrade, which discards every stored video.
		super(context, "Youtube", null, 1);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @param context
	 */
	public synchronized static VideoDatabase getInstance(Context context) {
		// Only the first call creates the helper, and later calls ignore their context.
		if (instance == null) {
			instance = new VideoDatabase(context);
		}
		return instance;
	}

	/**
	 * Daten zu id aus db holen
	 * 
	 * @param id
	 */
	public final synchronized Video getVideo(long id) {
		// Returns null when no row has this id or when any step throws, in which case the
		// exception is logged.
		Video result = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// get video from local database
			Cursor cursor = db.query("Videos", new String[] { "id",
					"channelName", "title", "publishedDat", "duration",
					"viewCount", "imageUrl", "createdat", "idUrl",
					"description", "favoriteCount" }, "id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			boolean isEntryAvailable = cursor.moveToFirst();
			if (isEntryAvailable) {
				result = new Video();
				result.setId(cursor.getLong(0));
				result.setChannelName(cursor.getString(1));
				result.setTitle(cursor.getString(2));
				// publishedDat holds epoch milliseconds written by saveVideos, read back as a
				// string and parsed.
				result.setPublishedDate(new Date(Long
						.valueOf(cursor.getString(3))));
				// setDuration rebuilds durationText from the stored seconds, so the text itself is
				// never stored.
				result.setDuration(Long.valueOf(cursor.getString(4)));
				result.setViewCount(Long.valueOf(cursor.getString(5)));
				result.setImageUrl(cursor.getString(6));
				new Date(Long.valueOf(cursor.getString(7)));
				result.setIdUrl(cursor.getString(8));
				result.setDescription(cursor.getString(9));
				result.setFavoriteCount(Long.valueOf(cursor.getString(10)));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return result;
	}

	/**
	 * 
	 * @param channelName
	 */
	public final synchronized ArrayList<Video> getVideosByChannel(String channelName) {
		// Returns null for a null or empty channel name, and an empty list when the channel has no
		// rows. If a row fails to parse, the videos added before it are still returned.
		ArrayList<Video> result = null;
		if (channelName != null && !channelName.isEmpty()) {
			result = new ArrayList<Video>();
			try {
				SQLiteDatabase db = getReadableDatabase();
				// get videos from local database
				Cursor cursor = db.query("Videos", new String[] { "id",
						"channelName", "title", "publishedDat", "duration",
						"viewCount", "imageUrl", "idUrl", "createdat" },
						"channelName=?", new String[] { channelName }, null,
						null, null);
				boolean isEntryAvailable = cursor.moveToFirst();
				if (isEntryAvailable) {
					do {
						Video video = new Video();
						video.setId(cursor.getLong(0));
						video.setTitle(cursor.getString(2));
						video.setPublishedDate(new Date(Long.valueOf(cursor
								.getString(3))));
						video.setDuration(Long.valueOf(cursor.getString(4)));
						video.setViewCount(Long.valueOf(cursor.getString(5)));
						video.setImageUrl(cursor.getString(6));
						video.setIdUrl(cursor.getString(7));
						new Date(Long.valueOf(cursor.getString(8)));
						video.setChannelName(channelName);
						result.add(video);
					} while (cursor.moveToNext());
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
	 * Does nothing for an empty name or an empty list. Unlike the read methods, it rethrows after
	 * logging, so ChannelSyncTask sees the failure and reports false.
	 */
	public final synchronized void saveVideos(String channelName, ArrayList<Video> videos) {
		if (channelName != null && !channelName.isEmpty() && videos != null
				&& !videos.isEmpty()) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				db.beginTransaction();
				try {
					// All rows for the channel are deleted before the new ones are inserted, in the
					// same transaction. If an insert step throws, the channel keeps its old rows.
					db.delete("Videos", "channelName = ?",
							new String[] { channelName });
					ContentValues cv;
					for (Video m : videos) {
						cv = new ContentValues();
						cv.put("channelName", channelName);
						cv.put("idUrl", m.getIdUrl());
						// A null published date throws NullPointerException here, which rolls back
						// the whole transaction.
						cv.put("publishedDat", m.getPublishedDate().getTime());
						cv.put("title", m.getTitle());
						cv.put("description", m.getDescription());
						cv.put("imageUrl", m.getImageUrl());
						cv.put("duration", m.getDurationSeconds());
						cv.put("favoriteCount", m.getFavoriteCount());
						cv.put("viewCount", m.getViewCount());
						// createdat records when this save ran, in epoch milliseconds.
						cv.put("createdat", new Date().getTime());
						// id is not put, so SQLite assigns a new row id on each insert. After
						// every resync a video's id changes, and ids kept from before no longer
						// match.
						db.insert("Videos", null, cv);
					}
					db.setTransactionSuccessful();
				} finally {
					// endTransaction commits only because setTransactionSuccessful ran first; after
					// an exception it rolls back.
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				throw e;
			}
		}
	}

	/**
	 * get id of the video whose idUrl contains url
	 * 
	 * @param url
	 */
	public final synchronized long findIdByUrl(String url) {
		// Scans every row for an idUrl containing url. If several rows match, the last one in
		// cursor order wins. Returns -1 when none matches or on any exception.
		long result = -1;
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query("Videos", new String[] { "id", "idUrl" },
					null, null, null, null, null);
			boolean isEntryAvailable = cursor.moveToFirst();
			if (isEntryAvailable) {
				do {
					if (cursor.getString(1).contains(url)) {
						result = cursor.getLong(0);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return result;
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// id INTEGER PRIMARY KEY is SQLite's rowid alias, which is why inserts that leave it out
		// get an id assigned.
		database.execSQL("CREATE TABLE Videos("
				+ "id INTEGER PRIMARY KEY,"
				+ "channelName TEXT,"
				+ "idUrl TEXT,"
				+ "publishedDat TEXT,"
				+ "title TEXT,"
				+ "description TEXT,"
				+ "imageUrl TEXT,"
				+ "duration TEXT,"
				+ "favoriteCount INTEGER,"
				+ "viewCount INTEGER,"
				+ "createdat TEXT" + ")");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// All stored videos are dropped, and they come back only with the next channel sync.
		database.execSQL("DROP TABLE IF EXISTS Videos");
		onCreate(database);
	}
}
