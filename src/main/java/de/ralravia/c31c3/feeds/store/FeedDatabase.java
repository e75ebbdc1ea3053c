/*
 * Stores downloaded feed items in one SQLite table, grouping rows per source by the source URL
 * string in the Feedname column. One process-wide instance serves all callers, and its query
 * methods are synchronized, so reads and the replacing write never overlap. saveFeeds replaces a
 * source's rows in one transaction, listFeeds returns light rows without url or content, and
 * findFeed returns one full row by id. Raising the schema version drops the table, and stored
 * items are lost.
 */
package de.ralravia.c31c3.feeds.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.android.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Internal Feed Database
 */
public final class FeedDatabase extends SQLiteOpenHelper {
	private static FeedDatabase instance;
	
	private FeedDatabase( Context context ) {
		// The database file is "RSS" at version 1; a higher version runs onUpgrade.
		super(context, "RSS", null, 1 );
	}
	
	/**
	 * Only the first call's context builds the helper; the context passed in later calls is
	 * ignored.
	 */
	public synchronized static FeedDatabase getInstance( Context context ) {
		if (instance == null ) {
			instance = new FeedDatabase( context );
		}
		
		return instance;
	}

	/**
	 * Returns null when no row has this id or when the query fails; the failure is only logged.
	 */
	public synchronized FeedItem findFeed( long id ) {
		FeedItem item = null;

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cursor = db.query("Feeds",  // a. table
					new String[] {"id", "Feedname", "title", "url", "content", "imageUrl", "position", "publishedDat", "createdat" }, // b. column names
					"id=?", // c. selections
					new String[] { String.valueOf(id) }, null, null, null);


			if ( cursor.moveToFirst() ) {
				item = new FeedItem();
				item.setId( cursor.getLong(0));
				item.setTitle(cursor.getString(2));
				item.setUrl( cursor.getString(3) );
				item.setContent( cursor.getString(4) );
				item.setImageUrl( cursor.getString(5) );
				item.setPosition( cursor.getInt(6) );
				// saveFeeds stores publishedDat as epoch milliseconds in a TEXT column, so
				// Long.valueOf turns it back into a number.
				item.setDate( new Date( Long.valueOf(cursor.getString(7) ) ));
			}
			cursor.close();

			// Each call closes the database, and the next call reopens it through
			// getReadableDatabase.
			db.close();
		} catch (Exception e) {
			AppUtils.logException( e );
		}
		
		return item;
	}
	
	/**
	 * List the stored feeds of a feed source
	 * @param tag
	 */
	public synchronized ArrayList<FeedItem> listFeeds( final String tag ) {
		ArrayList<FeedItem> result = null;
		
		// Returns null for a null or empty tag; otherwise it returns a list, which is empty when
		// no rows match or the query fails.
		if ( tag != null && ! tag.isEmpty() ) {
			result = new ArrayList<FeedItem>();
			
			try {
				SQLiteDatabase db = this.getReadableDatabase();
	
				Cursor cursor = db.query("Feeds",  // a. table
						new String[] {"id", "title", "imageUrl", "position", "publishedDat", "createdat"}, // b. column names
						"Feedname=?", // c. selections
						new String[] { tag }, // d. selections args
						null, // e. group by
						null, // f. having
						null);
	
				// No ORDER BY is given, so rows come back in the table's natural order rather than
				// sorted by position.
				if ( cursor.moveToFirst() ) {
					do {
						FeedItem item = new FeedItem();
						item.setId( cursor.getLong(0));
						item.setTitle(cursor.getString(1));
						item.setImageUrl( cursor.getString(2) );
						item.setPosition( cursor.getInt(3) );
						item.setDate( new Date( Long.valueOf(cursor.getString(4) ) ));
						
						@SuppressWarnings("unused")
						Date date = new Date ( Long.valueOf(cursor.getString(5) ) );
						
						result.add(item);
					} while ( cursor.moveToNext() );
				}
				cursor.close();
		
				db.close();
			} catch (Exception e) {
				AppUtils.logException( e );
			}

		}
		
		return result;
	}
	
	/**
	 * Init Database with new Feeds
	 * @param feeds
	 */
	public synchronized void saveFeeds( final String tag, final ArrayList<FeedItem> feeds ) {
		
		// Does nothing for a null or empty tag or feed list, so an empty parse never clears a
		// source's stored rows.
		if ( tag != null && ! tag.isEmpty() && feeds != null && ! feeds.isEmpty() ) {
			
			try {
				
				SQLiteDatabase db = this.getWritableDatabase();
				db.beginTransaction();
				try {
					// The old items are deleted in the inserting transaction, so a failure during
					// inserts keeps them.
					db.delete("Feeds", "Feedname = ?", new String[] { tag });
					
					for ( FeedItem item : feeds ) {
						ContentValues data = new ContentValues();
						data.put("Feedname", tag);
						data.put("title", item.getTitle());	
						data.put("url", item.getUrl());	
						data.put("content", item.getContent());	
						data.put("imageUrl", item.getImageUrl() );
						data.put("position", item.getPosition() );
						// getDate must be non-null here; a null date throws before
						// setTransactionSuccessful, so the delete and the earlier inserts roll
						// back.
						data.put("publishedDat", item.getDate().getTime() );
						data.put("createdat", new Date().getTime() );
						
						db.insert("Feeds", null, data);
					}
					
					// Without this call, endTransaction rolls back both the delete and the
					// inserts.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
				
			} catch (Exception e) {
				AppUtils.logException( e );
				// The exception is logged and then passed on to the caller.
				throw e;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db ) {
		// id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; saveFeeds never sets it.
		String sql = "CREATE TABLE " + "Feeds" + "(id INTEGER PRIMARY KEY," + 
				"Feedname TEXT," + 
				"title TEXT," + 
				"url TEXT," + 
				"publishedDat TEXT," +
				"content TEXT," + 
				"imageUrl TEXT," + 
				"position INTEGER," +
				"createdat TEXT" + ")";
		
		db.execSQL( sql );

	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Any upgrade drops all stored items, and they come back only after the next download.
		db.execSQL("DROP TABLE IF EXISTS " + "Feeds");
		onCreate(db);
	}
	
}
