package de.ralravia.std.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Verzeichnet (registriert) Bilder welche schon aus dem Netz geladen wurden
 * (ihr Dateiname ist daraus errechenbar)
 * 
 */
public final class CacheDatabase extends SQLiteOpenHelper {

	private static CacheDatabase instance;
	private static final String DATABASE_NAME = "AxxGCache";
	private static final int DATABASE_VERSION = 1;

	private CacheDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized CacheDatabase getInstance(Context context) {
		if (instance == null)
			instance = new CacheDatabase(context);
		return instance;
	}

	/**
	 * Liefert die ID eines Caches-Eintrags wenn die URL gefunden wurde
	 * 
	 * @param url
	 *            Adresse des Bilds
	 * @return Nummer mit der sich d Bilddatei ermitteln lÃ¤sst oder -1
	 */
	public final synchronized int findIdByUrl(String url) {
		int id = -1;
		if (url != null && !url.isEmpty()) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query("CacheFiles", new String[] { "id", "url", "size" }, "url=?", new String[] { url }, null, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() == 0)
				id = -1;
			else
				id = cursor.getInt(0);
			cursor.close();
		}
		return id;
	}

	/**
	 * FÃ¼gt einen neuen Eintrag in der Tabelle ein
	 * 
	 * @param url
	 *            Adresse der Datei
	 * @param fileSize
	 *            GrÃ¶sse der Datei
	 * @return Datensatz-ID oder -1
	 */
	public final synchronized long insertEntry(String url, int fileSize) {
		long id = -1;
		if (url != null && !url.isEmpty()) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("size", 0);
			id = db.insert("CacheFiles", null, values);
			db.close(); // Verbindung beenden
		}
		return id;
	}

	/**
	 * Entfernt einen Eintrag aus der Tabelle
	 * 
	 * @param id
	 *            die Datensatz-ID welche entfernt werden soll
	 */
	public final synchronized void deleteEntry(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("CacheFiles", "id = ?", new String[] { String.valueOf(id) });
		db.close(); // Verbindung beenden
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Neu anlegen
		String CREATE_CACHE_TABLE = "CREATE TABLE CacheFiles(" + "id INTEGER PRIMARY KEY," + "url TEXT," + "size INTEGER" + ")";
		db.execSQL(CREATE_CACHE_TABLE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS CacheFiles");
		onCreate(db);
	}

}
