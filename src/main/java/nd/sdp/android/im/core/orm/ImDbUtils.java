/*
 * Provides static helpers for the IM databases. getImDb opens and caches a per-user database
 * handle, and on first use copies a file kept under the older plain-uid name to the hashed-uid
 * name. The remaining methods are schema and cursor utilities used by the migration steps. The
 * cached handle is shared by all callers and is replaced when the hashed uid changes. The
 * DB_UPGRADE preference written by getImDb is read by isDbUpgrading, which MessageDbUtils uses to
 * choose between the single messages table and per-conversation tables.
 */
package nd.sdp.android.im.core.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.util.ArrayList;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.im.util.ImConfigPrefs;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.sdk.im.observer.IIMDbUpgradeListener;

/**
 *
 * 操作IM相关数据库
 *
 */
public class ImDbUtils {
	/**
	 * 缓存dbutils类，避免重复创建
	 */
	private static DbUtils dbCache = null;

	/**
	 * Handed to DbUtils.create in getImDb as the upgrade listener, so DatabaseUpgrader receives
	 * the version change.
	 */
	private static DbUtils.DbUpgradeListener upgradeCallback = new DatabaseUpgrader();
	public static IIMDbUpgradeListener upgradeListener;
	/**
	 * -1 means the preference has not been read yet. After isDbUpgrading loads it, the value stays
	 * fixed for the life of the process, so later writes to DB_UPGRADE are not seen here.
	 */
	private static long upgradeFlag = -1;

	/**
	 * 获取IM db
	 * 
	 */
	public static synchronized DbUtils getImDb() {
        // The handle is rebuilt when none is cached or when the cached database name differs from
        // the current hashed uid, for example after a different user logs in.
        String newDbName = SdkContext.getHashedUid();

        if(dbCache == null || !newDbName.equals(dbCache.getDatabaseName())) {
            Context context = SdkContext.getAppContext();
            String prevDbName = SdkContext.getUidString();
            File prevDbPath = context.getDatabasePath(prevDbName);

            if (!prevDbPath.exists()) { // 如果之前Db路径不存在，标记为升级状态
                // This 1 is what isDbUpgrading later treats as upgrading, which sends
                // MessageDbUtils reads and writes to the single messages table.
                ImConfigPrefs.saveLong("DB_UPGRADE", 1L);
            } else if (!context.getDatabasePath(newDbName).exists()) { // 存在以前的db，首先将以前的db拷贝到新路径
                File newDbPath = context.getDatabasePath(newDbName);
                // The copy happens only while no file exists under the new name, so an existing
                // new database is never overwritten. If the copy fails, this open uses the old
                // name, and because that name differs from the hashed uid, later calls repeat the
                // check and the copy.
                if (!AudioFileUtils.copyFile(prevDbPath.getAbsolutePath(), newDbPath)) {
                    //如果文件拷贝失败，继续使用老文件
                    newDbName = prevDbName;
                }
            }

            // Version 23 is one above the last case (22) in DatabaseUpgrader. A database stored at
            // version 22 therefore runs only that final step.
            int currentVersion = 23;
            dbCache = DbUtils.create(context, newDbName, currentVersion, upgradeCallback);

            if (dbCache != null) {
                dbCache.configAllowTransaction(true);
            }
        }

        return dbCache;
	}

	/**
	 * 获取common db
	 * 
	 * @return DbUtils
	 */
	public static synchronized DbUtils getCommonDb() {
		// Unlike getImDb, this creates a new handle for the shared "common" database on every call
		// and caches nothing.
		DbUtils db = DbUtils
				.create(SdkContext.getAppContext(), "common");
		if (db != null) {
			db.configAllowTransaction(true);
		}

		return db;
	}

	/**
	 * 添加字段
	 */
	public static void addColumn(SQLiteDatabase dbUtils, String tableName,
			String columnName, String columnDefine) {
		// Checking first makes a repeated migration harmless: a table that already has the column
		// gets no ALTER statement.
		boolean exist = columnExists(dbUtils, tableName, columnName);
		if (!exist) {
			String sql = buildAlterColumnSql(tableName, columnName, columnDefine);
			Logger.d("IMDbUtils",sql);
			dbUtils.execSQL(sql);
		}
	}

    /**
     * Works like addColumn but appends a quoted default. For example, ("t", "c", "integer", "0")
     * yields the statement: alter table t add c integer default '0'. A null or empty defaultValue
     * adds the column without a default.
     */
    public static void addColumnWithDefault(SQLiteDatabase dbUtils, String tableName, String columnName, String columnDefine, String defaultValue) {
        boolean exist = columnExists(dbUtils, tableName, columnName);
        if (!exist) {
            String alterSQL = buildAlterColumnSql(tableName, columnName, columnDefine);
            if(!TextUtils.isEmpty(defaultValue)) {
                alterSQL = alterSQL + " default '"+defaultValue+"'";
            }
            Log.d("IMDbUtils",alterSQL);
            dbUtils.execSQL(alterSQL);
        }
    }

	public static boolean tableExists(SQLiteDatabase db, String tableName) {
		// The table name is bound as a parameter, so any quotes inside it need no escaping.
		String sqlcmd = "select count(*) as number from sqlite_master where type='table' and name=?";
		Cursor cur = db.rawQuery(sqlcmd, new String[] { tableName });
		try {
			// The count query returns one row, so column 0 of the first row is the number of
			// matching tables; any count above zero means the table exists.
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				return cur.getInt(0) > 0;
			}

			return false;
		} finally {
			if (cur != null) cur.close();

		}
	}

	public static String buildAlterColumnSql(String tableName,
			String columnName, String columnDefine) {
		// The parts are joined without quoting. For example, (messages, draft, text) gives: alter
		// table messages add draft text.
		return "alter table " + tableName + " add " + columnName + " " + columnDefine;
	}

	/**
	 * 检测列是否存在
	 */
	public static boolean columnExists(SQLiteDatabase dbUtils, String tableName,
			String columnName) {
		boolean exist = false;
		// Limit 0 returns no rows, but the cursor still carries the column names, which is all
		// getColumnIndex needs.
		String sql = String.format("select * from %s  limit 0", tableName);
		Cursor cursor = null;
		try {
			cursor = dbUtils.rawQuery(sql, null);

			if (cursor != null) {
				int index = cursor.getColumnIndex(columnName);

				if (index != -1) {
					exist = true;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing table, is only printed, and the method then reports
			// the column as absent.
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return exist;
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 拷贝字段
	 */
	public static void copyColumn(SQLiteDatabase dbUtils, String tableName,
			String srcColumnName, String targetColumnName) {
		// Copies the source column's value into the target column on every row, since the update
		// has no where clause.
		String sql = "update " + tableName + " set " + targetColumnName
				+ " = " + srcColumnName;
		Logger.d("IMDbUtils",sql);
		dbUtils.execSQL(sql);
	}

	/**
	 * 检查数据是否正在升级
	 */
	public static boolean isDbUpgrading() {
		// The preference is loaded lazily with a default of 0, so a value that was never written
		// means not upgrading. Only the exact value 1 counts as upgrading.
		if (upgradeFlag == -1) {
			upgradeFlag = ImConfigPrefs.getLongWithDefault(
					"DB_UPGRADE", 0);
		}

		return upgradeFlag == 1L;
	}

    public static String getStringColumn(Cursor cursor, String colName) {
        // A null cursor, a null name or a column the cursor lacks all yield the empty string
        // instead of throwing.
        if(cursor == null || colName == null) return "";

        int index = cursor.getColumnIndex(colName);

        return index < 0 ? "" : cursor.getString(index);
    }

    public static int getIntColumn(Cursor cursor, String colName) {
        // The same three cases yield 0 here.
        if(cursor == null || colName == null) return 0;

        int index = cursor.getColumnIndex(colName);

        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static long getLongColumn(Cursor cursor, String colName) {
        // The same three cases yield 0L here.
        if(cursor == null || colName == null) return 0;

        int index = cursor.getColumnIndex(colName);

        return index < 0 ? 0 : cursor.getLong(index);
    }


    public static void addColumnsToMessageTables(DbUtils db, ArrayList<String> colNames, ArrayList<String> colTypes) {
        // Null or empty lists do nothing. Names and types are paired by index, so lists of
        // different lengths are rejected.
        if(colNames == null || colTypes == null || colNames.isEmpty() || colTypes.isEmpty()) return;
        if(colNames.size() != colTypes.size()) {
            throw new IllegalArgumentException("columns not matched types");
        }

        SQLiteDatabase sqliteDb = db.getDatabase();
        // Lists every table by name. Each one whose name contains "message", such as messages or a
        // per-conversation table like message123, gets every missing column added through
        // addColumn.
        Cursor cursor = sqliteDb.rawQuery("select name from sqlite_master where type='table' order by name", null);

        if(cursor != null) {
            int len = colNames.size();

            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);

                if(!tableName.contains("message")) {
                    continue;
                }

                for(int i = 0; i < len; i++) {
                    ImDbUtils.addColumn(db.getDatabase(),tableName,colNames.get(i),colTypes.get(i));
                }
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
