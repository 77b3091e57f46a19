/*
 * Stores app task records in SQLite across four tables: ad tasks, sign tasks, and two
 * single-column package lists for installs and uninstalls. Every public method is a synchronized
 * static call that opens its own connection through openDatabase, runs one read or write, then
 * closes the cursor and the connection in a finally block. All methods share the class lock, so
 * calls from different threads run one at a time. SQL errors are printed and swallowed, so callers
 * see a default result (null, false or an empty list) or an unchanged table.
 */
package com.dalmetra.miguo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.AppConfig;

import java.io.File;
import java.util.ArrayList;

public class TaskDatabase {

	/**
	 * Returns an open connection that the caller owns and must close. When external storage is
	 * mounted it opens or creates the file at AppConfig.DB_DIR plus the helper's DB_NAME directly,
	 * and it manages the schema itself. Otherwise it falls back to AdTaskDatabaseHelper.
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(AppConfig.DB_DIR);
			if (!dir.exists()) {
				// The directory must exist before openOrCreateDatabase, which creates the file but
				// not its parent folders.
				dir.mkdirs();
			}
			db = SQLiteDatabase.openOrCreateDatabase(AppConfig.DB_DIR + AdTaskDatabaseHelper.DB_NAME, null);
			int version = db.getVersion();
			// A newly created file reports version 0. If that differs from DB_VERSION the block
			// runs, creates the tables and stamps the version, so later opens skip it until
			// DB_VERSION changes.
			if (version != AdTaskDatabaseHelper.DB_VERSION) {
				String cmd = "create table if not exists ad_task (id TEXT,name TEXT,packagename TEXT,taskTime LONG,finishTime LONG,state INTEGER,tips TEXT,installTime LONG,adType INTEGER,startTime LONG)";
				db.execSQL(cmd);
				cmd = "create table if not exists sign_task (id TEXT,name TEXT,packagename TEXT,signMaxCount INTEGER,signCount INTEGER,signDay INTEGER)";
				db.execSQL(cmd);
				cmd = "create table if not exists uninstall (packagename TEXT)";
				db.execSQL(cmd);
				cmd = "create table if not exists install (packagename TEXT)";
				db.execSQL(cmd);
				// Adding a column that already exists fails; that error is only logged
				try {
					cmd = "ALTER TABLE ad_task ADD COLUMN adType INTEGER";
					db.execSQL(cmd);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					cmd = "ALTER TABLE ad_task ADD COLUMN startTime LONG";
					db.execSQL(cmd);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The version is set only after every statement has been tried; without it the
				// schema block would rerun on every open.
				db.setVersion(AdTaskDatabaseHelper.DB_VERSION);
			}
		} else {
			// This path leaves table creation and upgrades to AdTaskDatabaseHelper rather than to
			// the code above.
			db = new AdTaskDatabaseHelper(context).getWritableDatabase();
		}
		return db;
	}

	/**
	 * Upsert keyed on packagename: a lookup decides between update and insert. The update rewrites
	 * every row with that package name.
	 */
	public synchronized static void saveAdTask(Context context, TaskInfo taskInfo) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from ad_task where packagename = ?";
			cursor = db.rawQuery(cmd, new String[] { taskInfo.packageName });
			// A null or empty cursor means no row exists yet, so a new row is inserted with the
			// full column list.
			if (cursor != null && cursor.getCount() > 0) {
				cmd = "update ad_task set id=?,name=?,taskTime=?,finishTime=?,state=?,tips=?,installTime=?,adType=?,startTime=? where packagename=?";
				db.execSQL(cmd, new Object[] { taskInfo.id, taskInfo.name, taskInfo.taskTime, taskInfo.finishTime,
						taskInfo.state, taskInfo.tips, taskInfo.installTime, taskInfo.adType, taskInfo.startTime, taskInfo.packageName });
			} else {
				cmd = "insert into ad_task (id,name,packagename,taskTime,finishTime,state,tips,installTime,adType,startTime) values(?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(cmd, new Object[] { taskInfo.id, taskInfo.name, taskInfo.packageName, taskInfo.taskTime,
						taskInfo.finishTime, taskInfo.state, taskInfo.tips, taskInfo.installTime, taskInfo.adType, taskInfo.startTime });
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

	/**
	 * Changes only finishTime, state and adType. If no row matches the package, nothing happens
	 * and no row is created.
	 */
	public synchronized static void updateAdTaskFinish(Context context, TaskInfo taskInfo) {
		SQLiteDatabase db = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "update ad_task set finishTime=?,state=?,adType=? where packagename=?";
			db.execSQL(cmd, new Object[] { taskInfo.finishTime, taskInfo.state, taskInfo.adType, taskInfo.packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Sets installTime on every ad_task row with this package name. It never inserts.
	 */
	public synchronized static void updateInstallTime(Context context, String packageName, long installTime) {
		SQLiteDatabase db = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "update ad_task set installTime=? where packagename=?";
			db.execSQL(cmd, new Object[] { installTime, packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Overwrites the state of every row for the package; a missing package is a silent no-op.
	 */
	public synchronized static void updateStateByPackage(Context context, String packageName, int state) {
		SQLiteDatabase db = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "update ad_task set state=? where packagename=?";
			db.execSQL(cmd, new Object[] { state, packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same as updateStateByPackage, but it matches rows on the id column instead of packagename.
	 */
	public synchronized static void updateStateById(Context context, String id, int state) {
		SQLiteDatabase db = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "update ad_task set state=? where id=?";
			db.execSQL(cmd, new Object[] { state, id });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the first matching ad task. It returns null when no row matches or an SQL error
	 * occurs. The finally block closes the cursor and the connection before the caller receives
	 * the task.
	 */
	public synchronized static TaskInfo getAdTask(Context context, String packageName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from ad_task where packagename = ?";
			cursor = db.rawQuery(cmd, new String[] { packageName });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				TaskInfo task = new TaskInfo();
				// select * is read by position. Indices 0 to 9 follow the create statement's
				// column order. Indices 8 and 9 also fit a table upgraded by ALTER, because the
				// added columns go at the end.
				task.id = cursor.getString(0);
				task.name = cursor.getString(1);
				task.packageName = cursor.getString(2);
				task.taskTime = cursor.getLong(3);
				task.finishTime = cursor.getLong(4);
				task.state = cursor.getInt(5);
				task.tips = cursor.getString(6);
				task.installTime = cursor.getLong(7);
				task.adType = cursor.getInt(8);
				task.startTime = cursor.getLong(9);
				return task;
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
		return null;
	}

	/**
	 * Returns true if at least one row has the package name. It returns false for no rows and also
	 * when an SQL error is caught.
	 */
	public synchronized static boolean hasAdTask(Context context, String packageName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from ad_task where packagename = ?";
			cursor = db.rawQuery(cmd, new String[] { packageName });
			if (cursor != null && cursor.getCount() > 0) {
				return true;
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
		return false;
	}

	/**
	 * Removes every ad_task row for the package, including duplicates.
	 */
	public synchronized static void deleteAdTask(Context context, String packageName) {
		SQLiteDatabase db = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "delete from ad_task where packagename=?";
			db.execSQL(cmd, new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same select-then-update-or-insert pattern as saveAdTask, applied to the sign_task table and
	 * its count and day fields.
	 */
	public synchronized static void saveSignTask(Context context, TaskInfo taskInfo) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from sign_task where packagename = ?";
			cursor = db.rawQuery(cmd, new String[] { taskInfo.packageName });
			if (cursor != null && cursor.getCount() > 0) {
				cmd = "update sign_task set id=?,name=?,signMaxCount=?,signCount=?,signDay=? where packagename=?";
				db.execSQL(cmd, new Object[] { taskInfo.id, taskInfo.name, taskInfo.signMaxCount, taskInfo.signCount,
						taskInfo.signDay, taskInfo.packageName });
			} else {
				cmd = "insert into sign_task (id,name,packagename,signMaxCount,signCount,signDay) values(?,?,?,?,?,?)";
				db.execSQL(cmd, new Object[] { taskInfo.id, taskInfo.name, taskInfo.packageName, taskInfo.signMaxCount,
						taskInfo.signCount, taskInfo.signDay });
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

	/**
	 * Returns null when no sign_task row has the package name. When several rows match, only the
	 * first is read.
	 */
	public synchronized static TaskInfo getSignTask(Context context, String packageName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from sign_task where packagename = ?";
			cursor = db.rawQuery(cmd, new String[] { packageName });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				TaskInfo task = new TaskInfo();
				// Positions 0 to 5 match the sign_task create statement, so the columns must stay
				// in that order.
				task.id = cursor.getString(0);
				task.name = cursor.getString(1);
				task.packageName = cursor.getString(2);
				task.signMaxCount = cursor.getInt(3);
				task.signCount = cursor.getInt(4);
				task.signDay = cursor.getInt(5);
				return task;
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
		return null;
	}

	/**
	 * Unlike saveSignTask, this never inserts, so a package without a row is left unrecorded.
	 */
	public synchronized static void updateSignTask(Context context, TaskInfo taskInfo) {
		SQLiteDatabase db = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "update sign_task set id=?,name=?,signMaxCount=?,signCount=?,signDay=? where packagename=?";
			db.execSQL(cmd, new Object[] { taskInfo.id, taskInfo.name, taskInfo.signMaxCount, taskInfo.signCount,
					taskInfo.signDay, taskInfo.packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Adds the package only if it is not already listed. Through this method each package name
	 * appears at most once in uninstall.
	 */
	public synchronized static void recordUninstall(Context context, String packageName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from uninstall where packagename = ?";
			cursor = db.rawQuery(cmd, new String[] { packageName });
			if (cursor == null || cursor.getCount() == 0) {
				cmd = "insert into uninstall (packagename) values(?)";
				db.execSQL(cmd, new Object[] { packageName });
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

	/**
	 * Never returns null. The result is an empty list when the table is empty or the query fails.
	 */
	public synchronized static ArrayList<String> getUninstallList(Context context) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from uninstall";
			cursor = db.rawQuery(cmd, null);
			if (cursor != null && cursor.getCount() > 0) {
				// A fresh cursor sits before the first row, so moveToNext visits every row from
				// the first onward.
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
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
		return list;
	}

	public synchronized static void deleteUninstall(Context context, String packageName) {
		SQLiteDatabase db = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "delete from uninstall where packagename=?";
			db.execSQL(cmd, new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same insert-if-absent rule as recordUninstall, applied to the install table.
	 */
	public synchronized static void recordInstall(Context context, String packageName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from install where packagename = ?";
			cursor = db.rawQuery(cmd, new String[] { packageName });
			if (cursor == null || cursor.getCount() == 0) {
				cmd = "insert into install (packagename) values(?)";
				db.execSQL(cmd, new Object[] { packageName });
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

	/**
	 * Mirrors getUninstallList for the install table, returning an empty list rather than null.
	 */
	public synchronized static ArrayList<String> getInstallList(Context context) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			db = TaskDatabase.openDatabase(context);
			String cmd = "select * from install";
			cursor = db.rawQuery(cmd, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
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
		return list;
	}

	/**
	 * Ids of ad tasks under audit (state 8). The state is bound as the text "8". The INTEGER
	 * affinity of the state column converts it, so it matches the stored integer 8.
	 */
	public synchronized static ArrayList<String> getAuditingAdIds(Context context) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			db = TaskDatabase.openDatabase(context);
			// Only the id column is selected, so getString(0) reads the id.
			String cmd = "select id from ad_task where state=?";
			cursor = db.rawQuery(cmd, new String[] { "8" });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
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
		return list;
	}

	/**
	 * Collects package names of ad tasks whose state is 6, 8 or 9. A package with several matching
	 * rows appears once per row.
	 */
	public synchronized static ArrayList<String> getAdPackagesInStates(Context context) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			db = TaskDatabase.openDatabase(context);
			// The state set is written into the SQL, so changing which states count means editing
			// this string.
			String cmd = "select packagename from ad_task where state in(6,8,9)";
			cursor = db.rawQuery(cmd, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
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
		return list;
	}

}
