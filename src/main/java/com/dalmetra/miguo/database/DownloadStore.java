/*
 * Saves and reads download progress for each id in download.db. Each call opens its own writable
 * database and closes it in finally. Both methods are static synchronized, so a save and a read
 * never interleave.
 */
package com.dalmetra.miguo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DownloadStore {

    /**
     * The caller owns the returned database and must close it, as both methods here do.
     */
    public static synchronized SQLiteDatabase openDatabase(Context context) {
        DownloadDatabaseHelper dbHelper = new DownloadDatabaseHelper(context);
        return dbHelper.getWritableDatabase();
    }

    public static synchronized void saveProgress(Context context, String id, int progress) {

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = openDatabase(context);

            // The table has no key on id, so this lookup is the only thing that chooses between
            // update and insert. Only writes made through this method keep one row per id.
            cursor = db.rawQuery("select * from download where id = ?", new String[]{id});

            if (cursor != null && cursor.getCount() > 0) {
                db.execSQL("update download set progress=? where id = ?", new Object[]{progress, id});
            } else {
                db.execSQL("insert into download (id,progress) values(?,?)", new Object[]{id, progress});
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }
    }

    public static synchronized int getProgress(Context context, String id) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Returned unchanged when no row matches or a SQLException is caught. A missing id
        // therefore reads as 0.
        int progress = 0;

        try {
            db = openDatabase(context);

            cursor = db.rawQuery("select progress from download where id = ?", new String[]{id});

            if (cursor != null && cursor.getCount() > 0) {
                // If duplicate rows for the id exist, only the first row is read.
                cursor.moveToFirst();
                progress = cursor.getInt(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return progress;
    }

}
