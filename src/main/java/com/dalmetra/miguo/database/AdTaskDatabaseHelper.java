/*
 * Creates and upgrades ad_task.db with four tables: ad tasks, sign tasks, and two lists of package
 * names. Every create statement uses "if not exists", so running onCreate again leaves existing
 * tables and rows in place. The two ALTER statements give adType and startTime columns to an
 * ad_task table built by an older schema.
 */
package com.dalmetra.miguo.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdTaskDatabaseHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 6;
    public static final String DB_NAME = "ad_task.db";

    public AdTaskDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists ad_task (id TEXT,name TEXT,packagename TEXT,taskTime LONG,finishTime LONG" +
                ",state INTEGER,tips TEXT,installTime LONG,adType INTEGER,startTime LONG)");

        db.execSQL("create table if not exists sign_task (id TEXT,name TEXT,packagename TEXT,signMaxCount INTEGER," +
                "signCount INTEGER,signDay INTEGER)");
        db.execSQL("create table if not exists uninstall (packagename TEXT)");
        db.execSQL("create table if not exists install (packagename TEXT)");

        try {
            // On a fresh database the create statement above already includes this column, so this
            // ALTER throws and the exception is caught. The same happens for startTime below.
            db.execSQL("ALTER TABLE ad_task ADD COLUMN adType INTEGER");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE ad_task ADD COLUMN startTime LONG");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops no tables, so stored rows survive any version change and older ad_task tables only
        // gain the missing columns.
        onCreate(db);
    }


}
