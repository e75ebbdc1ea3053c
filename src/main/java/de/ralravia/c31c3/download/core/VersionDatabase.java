/*
 * Keeps one row per DownloadType in the SQLite table Versionen, holding the latest version number
 * and the time it was saved. getVersion returns 0 when no row exists or the query fails, which the
 * rest of the code treats as nothing stored yet. saveVersion updates the type's row and inserts
 * one only if the update touched no rows. Both methods open the database and close it again on
 * every call.
 */
package de.ralravia.c31c3.download.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.android.util.AppUtils;

import java.util.Date;

/**
 * Speichert die lokalen Versionen der Download-Typen.
 */
public final class VersionDatabase extends SQLiteOpenHelper {

    public VersionDatabase(final Context context) {
        // Database file Download at schema version 1; raising that number makes onUpgrade drop the
        // table, losing every stored version.
        super(context, "Download", null, 1);
    }

    public long getVersion(final DownloadType key) {
        long version = 0;

        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cResults = db.query("Versionen", new String[]{"version"}, "type=?",
                    new String[]{key.name()}, null, null, null);

            // Only the first matching row is read.
            if (cResults != null && cResults.moveToFirst()) {
                version = cResults.getLong(0);
            }
            cResults.close();

            //Close database
            db.close();
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return version;
    }

    public void saveVersion(final DownloadType type, final Long version) {

        try { // Get the database. If it does not exist, this is where it will also be created.
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("version", version);
            // The save time is stored as milliseconds since the epoch.
            values.put("createdat", (new Date()).getTime());

            int rows = db.update("Versionen", values, "type = ?", new String[]{type.name()});

            // For example, the first save for RSS updates 0 rows, so a row with type RSS is
            // inserted; later saves update that row.
            if (rows == 0) {
                values.put("type", type.name());
                db.insert("Versionen", null, values);
            }

            //Close database
            db.close();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Create Tables and initial column names
        StringBuilder tableSQL = new StringBuilder("CREATE TABLE Versionen");
        tableSQL.append("(id INTEGER PRIMARY KEY,");
        tableSQL.append("type TEXT,");
        tableSQL.append("version INTEGER,");
        tableSQL.append("createdat TEXT");
        tableSQL.append(")");

        db.execSQL(tableSQL.toString());
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Versionen");
        onCreate(db);
    }
}
