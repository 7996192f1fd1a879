/*
 * Keeps one writable SQLiteDatabase, opened through the nested SQLiteOpenHelper that creates or
 * migrates Bell.db. onCreate builds tb_device and tb_call_log, and onUpgrade chains the
 * upgradeToVn steps according to the old and new versions. queryToList runs a raw query and turns
 * each tb_call_log row into a map through readCallLog. close releases the database and helper and
 * nulls both.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltalia.qvlib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps Bell.db at schema version 5; the database opens writable when constructed.
 */
public class BellDatabase {

    /**
     * Becomes null after close; execSql, execSqlWithArgs and rawQuery dereference it, so they need
     * the instance to be open.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;

    public BellDatabase(Context ctx) {
        helper = new DatabaseHelper(ctx);
        // Opening a writable database runs onCreate or onUpgrade first, so the schema is at
        // version 5 when the constructor returns.
        database = helper.getWritableDatabase();
    }

    /**
     * Copies 14 tb_call_log columns into the map; _alarm_id is not copied. getColumnIndexOrThrow
     * throws IllegalArgumentException when a column is absent, so the query given to queryToList
     * must select all of these columns, for example "select * from tb_call_log". _id, _is_call_in
     * and _is_refuse are boxed as Integer; every other column, including the INTEGER columns
     * _channelId and _reserve3, is read as a String.
     */
    private void readCallLog(HashMap<String, Object> map, Cursor cursor) {
        map.put("_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id"))));
        map.put("_name", cursor.getString(cursor.getColumnIndexOrThrow("_name")));
        map.put("_gid", cursor.getString(cursor.getColumnIndexOrThrow("_gid")));
        map.put("_date", cursor.getString(cursor.getColumnIndexOrThrow("_date")));
        map.put("_is_call_in", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_is_call_in"))));
        map.put("_is_refuse", Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_is_refuse"))));
        map.put("_file_name", cursor.getString(cursor.getColumnIndexOrThrow("_file_name")));
        map.put("_channelId", cursor.getString(cursor.getColumnIndexOrThrow("_channelId")));
        map.put("_accept_or_refuse_time", cursor.getString(cursor.getColumnIndexOrThrow("_accept_or_refuse_time")));
        map.put("_username", cursor.getString(cursor.getColumnIndexOrThrow("_username")));
        map.put("_passwd", cursor.getString(cursor.getColumnIndexOrThrow("_passwd")));
        map.put("_reserve1", cursor.getString(cursor.getColumnIndexOrThrow("_reserve1")));
        map.put("_reserve2", cursor.getString(cursor.getColumnIndexOrThrow("_reserve2")));
        map.put("_reserve3", cursor.getString(cursor.getColumnIndexOrThrow("_reserve3")));

    }

    /**
     * The SQLException is caught and logged, so a failed ALTER, such as a column that already
     * exists, does not abort the rest of onUpgrade.
     */
    private void upgradeToV2(SQLiteDatabase db) {
        try {
            LogUtil.i("onUpgrade()");
            db.execSQL("alter table tb_call_log add column _channelId integer;");
        } catch (SQLException e) {
            LogUtil.e("Exception upgrading from version 1 to version 2");
        }
    }

    private void upgradeToV3(SQLiteDatabase db) {
        try {
            LogUtil.i("onUpgrade()");
            db.execSQL("alter table tb_call_log add column _accept_or_refuse_time varchar2(32);");
        } catch (SQLException e) {
            LogUtil.e("Exception upgrading from version 2 to version 3");
        }
    }

    /**
     * Both fields are nulled after closing, so a second call, including the one from finalize,
     * does nothing.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public void execSql(String sql) {
        database.execSQL(sql);
    }

    public void execSqlWithArgs(String sql, Object bindArgs[]) {
        database.execSQL(sql, bindArgs);
    }

    /**
     * The returned Cursor belongs to the caller, who must close it.
     */
    public Cursor rawQuery(String sql, String selectionArgs[]) {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Closes the database at garbage collection if the caller never called close.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Clears the list first, then adds one map per row; the cursor is closed when the rows run
     * out or reading a row fails.
     */
    public void queryToList(ArrayList<HashMap<String, Object>> list, String sql, String selectionArgs[]) {
        Cursor cursor = rawQuery(sql, selectionArgs);
        // The list is cleared only after rawQuery succeeds; if the query throws, the list keeps
        // its previous content.
        list.clear();
        try {
            do {
                if (!cursor.moveToNext()) {
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on normal exit.
                    return;
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                readCallLog(map, cursor);
                list.add(map);
            } while (true);
        } finally {
            cursor.close();
        }
    }

    /**
     * Has no catch of its own; onUpgrade wraps it and logs a failure. Columns added before a
     * failing statement stay in place.
     */
    public void upgradeToV4(SQLiteDatabase db) {
        db.execSQL("alter table tb_call_log add column _username varchar2(32);");
        db.execSQL("alter table tb_call_log add column _passwd varchar2(32);");
        db.execSQL("alter table tb_call_log add column _reserve1 varchar2(32);");
        db.execSQL("alter table tb_call_log add column _reserve2 varchar2(32);");
        db.execSQL("alter table tb_call_log add column _reserve3 integer;");
    }

    /**
     * Door delay columns of tb_device, which DoorDelayActivity updates by _gid.
     */
    private void upgradeToV5(SQLiteDatabase db) {
        // Any SQLException here propagates to onCreate or onUpgrade, unlike the version 2 and 3
        // steps.
        db.execSQL("alter table tb_device add column _gid varchar2(32);");
        db.execSQL("alter table tb_device add column _delay_time varchar2(32);");
        db.execSQL("alter table tb_device add column _seekbar_position integer;");
    }

    /**
     * Non-static inner class so that onCreate and onUpgrade can call the outer upgradeToVn
     * methods.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public void onCreate(SQLiteDatabase db) {
            //tb_device 设备表 存设备所有信息
            db.execSQL((new StringBuilder()).append(
                    "CREATE TABLE IF NOT EXISTS [tb_device] ( ").append(
                    "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                    "[_name] VARCHAR2(32),").append(
                    "[_umid] VARCHAR2(32),").append(
                    "[_dev_id] VARCHAR2(32),").append(
                    "[_ip] VARCHAR2(64),").append(
                    "[_port] INTEGER,").append(
                    "[_username] VARCHAR2(32),").append(
                    "[_passwd] VARCHAR2(32),").append(
                    "[_channels] INTEGER,").append(
                    "[_alarmSW] INTEGER,").append(
                    "[_reserve4] INTEGER,").append(
                    "[_alarmCount] INTEGER,").append(
                    "[_validation] VARCHAR2(8),").append(
                    "[_status] VARCHAR2(8),").append(
                    "[_version] VARCHAR2(8),").append(
                    "[_type] VARCHAR2(8),").append(
                    "[_descrip] VARCHAR2(128),").append(
                    "[_last_preview_channel] INTEGER,").append(
                    "[_is_sup_ability] INTEGER,").append(
                    "[_dev_ability] INTEGER ").append(")").toString());
            //tb_call_log 呼叫记录表
            db.execSQL("CREATE TABLE IF NOT EXISTS [tb_call_log] ("
                    + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "[_alarm_id] VARCHAR2(32),"
                    + "[_name] VARCHAR2(32),"
                    + "[_gid] VARCHAR2(32),"
                    + "[_date] VARCHAR2(32),"
                    + "[_is_call_in] INTEGER, "
                    + "[_is_refuse] INTEGER,"
                    + "[_file_name] VARCHAR2(32), "
                    + "[_channelId] INTEGER, "
                    + "[_accept_or_refuse_time] VARCHAR2(32), "
                    + "[_username] VARCHAR2(32), "
                    + "[_passwd] VARCHAR2(32), "
                    + "[_reserve1] VARCHAR2(32), "
                    + "[_reserve2] VARCHAR2(32), "
                    + "[_reserve3] INTEGER" + ")");
            // The tb_device table created above lacks the version 5 columns, so this call adds
            // them and makes a fresh install match an upgraded database; tb_call_log is already
            // created with every column up to version 4.
            upgradeToV5(db);
        }

        //老版本数据库升级到新版本数据库
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Chooses a branch by target version. Since the helper is built with version 5,
            // SQLiteOpenHelper calls this with newVersion 5, and the lower branches run through
            // the recursive call. Trace: from 2, onUpgrade(db, 2, 4) runs V3 then V4, and V5
            // follows. From 3, only V4 runs, then V5. From 4, only V5 runs.
            if (2 == newVersion) {
                //添加字段 channelId
                upgradeToV2(db);
            } else if (3 == newVersion) {
                if (1 == oldVersion) {
                    upgradeToV2(db);
                }
                // 添加字段 _accept_or_refuse_time
                upgradeToV3(db);
            } else if (4 == newVersion) {
                if (1 == oldVersion) {
                    upgradeToV2(db);
                    upgradeToV3(db);
                } else if (2 == oldVersion) {
                    upgradeToV3(db);
                }
                try {
                    LogUtil.i("onUpgrade()");
                    upgradeToV4(db);
                } catch (SQLException e) {
                    LogUtil.e("Exception upgrading from version 3 to version 4");
                }
            } else if (5 == newVersion) {
                // Older versions first take the version 4 path above.
                if (oldVersion < 4) {
                    onUpgrade(db, oldVersion, 4);
                }
                upgradeToV5(db);
            }
        }

        public DatabaseHelper(Context context) {
            // When the stored version is below 5, SQLiteOpenHelper calls onUpgrade. Raising this
            // number needs a matching branch in onUpgrade.
            super(context, "Bell.db", null, 5);
        }
    }
}
