/*
 * Caches downloaded voting results in a local SQLite table named Ergebnisse, storing a text value
 * per type together with its save time in milliseconds. getInstance hands out one shared helper,
 * and its read and write methods are synchronized on that helper so background tasks do not
 * interleave. saveResult replaces the rows of a type, and getLatestResult returns the last
 * matching row as a CacheEntry, or null.
 */
package de.ralravia.c31c3.voting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.android.util.AppUtils;

import de.ralravia.std.a.CacheEntry;

import java.util.Date;

public final class VotingDatabase extends SQLiteOpenHelper
{
	private static VotingDatabase instance = null;

	private VotingDatabase(final Context context){
		super(context, "Voting", null, 1);
	}
	public static synchronized VotingDatabase getInstance(final Context context){
		if (VotingDatabase.instance == null){
			// The first caller's context is kept for the lifetime of the process.
			VotingDatabase.instance = new VotingDatabase(context);
		}
        return VotingDatabase.instance;
    }

	public final synchronized CacheEntry getLatestResult(final String type) {
		CacheEntry cacheEntry = null;
		Cursor cursor = null;
		try {
			final SQLiteDatabase db = this.getReadableDatabase();

			cursor = db.query("Ergebnisse", new String[] { "id", "type", "value", "createdat" }, "type=?", new String[] { type }, null, null, null);
			// moveToLast takes the last row of the query result; the query sets no sort order.
			final boolean hasEntry = cursor != null && cursor.moveToLast();
			if (hasEntry){
				final String data = cursor.getString(2);
				// createdat is stored as text, so it is parsed back into the epoch milliseconds
				// that saveResult wrote.
				final long createdAt = Long.parseLong(cursor.getString(3));
				cacheEntry = new CacheEntry(data, createdAt);
			}

			db.close();
		}
		catch (final Exception ex) { AppUtils.logException(ex); }
		finally { if (cursor != null) { cursor.close(); } }
		return cacheEntry;
	}

	public final synchronized void saveResult(final String type, final String data){
		if (data==null || data.isEmpty()){
			return;
		}
		try {
			final SQLiteDatabase db = this.getWritableDatabase();
			final String[] params = {type};
			// Deleting before inserting keeps at most one row per type after each save.
			db.delete("Ergebnisse", "type = ?", params);
			db.close();

			final SQLiteDatabase db2 = this.getWritableDatabase();
			final ContentValues values = new ContentValues();

			values.put("type", type);
			values.put("value", data);
			values.put("createdat", new Date().getTime());

			db2.insert("Ergebnisse", null, values);
			db2.close();
		}
		catch (final Exception ex) {
			AppUtils.logException(ex);
		}
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Ergebnisse(id INTEGER PRIMARY KEY,type TEXT,value TEXT,createdat TEXT)");
	}
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Any version change drops all cached results and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS Ergebnisse");
		this.onCreate(db);
	}
}
