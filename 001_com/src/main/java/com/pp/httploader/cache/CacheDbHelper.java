/*
 * Stores HTTP response bytes in one SQLite table, keyed by a command id plus a unique id, with an
 * expiry period counted from the time the row was written. A single process-wide instance opens
 * the writable database once in its constructor, and the query methods reuse that handle.
 * insertCache overwrites the row for an existing key or adds a new one. getCache returns the
 * content and drops the row lazily once it has expired, while deleteExpired purges all expired
 * rows at once. trimTo, trimToDefault and clearAll cap the row count; trimToDefault keeps at most
 * CacheConfig.MAX_CACHE_COUNT rows.
 */
package com.pp.httploader.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pp.httploader.PPHttpLoader;

public class CacheDbHelper extends SQLiteOpenHelper {

    /**
     * Opened once in the constructor and null if opening failed; in that case each method's call
     * on it throws inside its try block, and the method returns its failure value.
     */
    private SQLiteDatabase database;
    private static CacheDbHelper instance;
    private static final String TABLE_NAME = "pp_http_cache";

    private CacheDbHelper(Context context) {
        super(context, CacheConfig.DB_NAME, null, CacheConfig.VERSION);
        try {
            // The first getWritableDatabase call runs onCreate, so the table exists before any
            // other method uses the handle.
            database = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked lazy creation: the first caller's context is the one kept, and later calls
     * get the same instance whatever context they pass.
     */
    public static CacheDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheDbHelper.class) {
                if (instance == null) {
                    instance = new CacheDbHelper(context);
                }
            }
        }
        return instance;
    }

    // 删除过期
    public synchronized int deleteExpired() {
        int cnt = 0;
        try {
            // A row is expired when access_time + expires is earlier than now, and rows with
            // expires -1 never expire. E.g. access_time 1000, expires 500: the row goes once the
            // clock passes 1500. Returns 0 if the delete throws.
            cnt = database.delete(TABLE_NAME, "expires != -1 and expires + access_time <" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt;
    }

    public synchronized boolean deleteById(int id) {
        int cnt = -1;
        try {
            // True only if a row with this _id existed and was removed; if delete throws, cnt
            // stays -1 and the result is false.
            cnt = database.delete(TABLE_NAME, "_id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt > 0;
    }

    public boolean removeCache(int commandId, String uniqueId) {
        if (PPHttpLoader.debug) Log.d("PPHttpConfig", "removeCache commandId=" + commandId + ",uniqueId=" + uniqueId);
        int cnt = -1;
        try {
            // Removes the row for this key whether or not it has expired; false when nothing
            // matched or the delete threw.
            cnt = database.delete(TABLE_NAME, "command_id=? and unique_id=?", new String[]{ Integer.toString(commandId), uniqueId });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cnt > 0;
    }

    public boolean insertCache(int commandId, String uniqueId, long expires, byte[] content) {
        PPHttpCacheRecord record = new PPHttpCacheRecord();
        record.commandId = commandId;
        record.uniqueId = uniqueId;
        record.expires = expires;
        // access_time is stamped at write time and getCache never updates it, so the expiry window
        // runs from the last insert, not the last read.
        record.accessTime = System.currentTimeMillis();
        record.content = content;
        return insertCache(record);
    }

    public synchronized boolean insertCache(PPHttpCacheRecord record) {
        boolean isSuccess = false;
        if (record == null) {
            throw new NullPointerException("record can't be null");
        }
        // expires must be -1 (keep forever) or at least 1 ms; 0 or any other negative value
        // returns false without touching the table.
        if (record.expires < 1 && record.expires != -1) {
            if (PPHttpLoader.debug) Log.w("PPHttpConfig", "insertCache error, the expires low than 1, needn't cache");
            return isSuccess;
        }
        if (record.content == null || record.content.length == 0) {
            if (PPHttpLoader.debug) Log.w("PPHttpConfig", "insertCache error, the content is null, needn't cache");
            return isSuccess;
        }

        if (PPHttpLoader.debug) Log.d("PPHttpConfig", "insertCache command:" + record.commandId + ",content length:" + record.content.length);

        ContentValues value = new ContentValues();
        value.put("command_id", record.commandId);
        value.put("unique_id", record.uniqueId);
        value.put("expires", record.expires);
        value.put("access_time", record.accessTime);
        value.put("content", record.content);
        Cursor cursor = null;
        try {
            // Upsert by key: look up an existing _id for this command/unique id pair, then update
            // that row or insert a new one, so writes made through here keep one row per key.
            cursor = database.query(TABLE_NAME, new String[]{ "_id" }, "command_id =? and unique_id =?", new String[]{ Integer.toString
                    (record.commandId), record.uniqueId }, null, null, null);
            if (cursor.moveToNext()) {
                int _id = cursor.getInt(0);
                database.update(TABLE_NAME, value, "_id = ?", new String[]{ Integer.toString(_id) });
                // Success here means only that a row id was found, not that update changed a row.
                isSuccess = _id > -1;
            } else {
                long newRowId = database.insert(TABLE_NAME, null, value);
                // insert returns -1 on failure.
                isSuccess = newRowId > -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isSuccess;
    }

    public int count() {
        int cnt = 0;
        Cursor c = null;
        try {
            // Returns 0 if the query throws; moveToFirst is safe afterwards because count(*)
            // always yields one row.
            c = database.rawQuery("select count(*) from " + TABLE_NAME, null);
        } catch (Exception e) {
            e.printStackTrace();
            return cnt;
        }
        c.moveToFirst();
        cnt = c.getInt(0);
        c.close();
        return cnt;
    }

    synchronized
    public int trimTo(int minCount) {
        // A negative target is treated as 0, which deletes every row.
        if(minCount < 0)
            minCount = 0;

        // Rows to drop, e.g. 130 rows with minCount 100 gives 30; zero or a negative result
        // deletes nothing.
        int count = count() - minCount;
        int result = 0;
        try {
            // The subquery picks that many _id values with no ORDER BY, so which rows go depends
            // on SQLite's scan order.
            if(count >= 1)
                result = database.delete(TABLE_NAME, "_id in ( select _id from " + TABLE_NAME + " limit + " + count + ")  ", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public byte[] getCache(int commandId, String uniqueId) {
        if (PPHttpLoader.debug) Log.d("PPHttpConfig", "getCache commandId=" + commandId + ",uniqueId=" + uniqueId);
        byte[] data = null;
        Cursor c = null;
        try {
            // Column indexes below follow the CREATE TABLE order: 0 _id, 3 expires, 4 access_time,
            // 5 content.
            c = database.rawQuery("select * from " + TABLE_NAME + " where command_id=? and unique_id=?", new String[]{ Integer.toString(commandId), uniqueId });
            if (c.moveToNext()) {
                long nowTime = System.currentTimeMillis();
                long expires = c.getLong(3);
                long accessTime = c.getLong(4);
                // The same rule as deleteExpired, written the other way round: access_time 1000,
                // expires 500, now 1600 gives 600 > 500, so the row is deleted and null is
                // returned.
                if (expires != -1 && nowTime - accessTime > expires) {// 过期了
                    deleteById(c.getInt(0));
                } else {
                    data = c.getBlob(5);
                }
            }
            if (PPHttpLoader.debug) {
                Log.d("PPHttpConfig", "getCache content length:" + (data == null ? "not cache": data.length));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    public int trimToDefault() {
        return trimTo(CacheConfig.MAX_CACHE_COUNT);
    }

    /**
     * trimTo(0) deletes every row.
     */
    public int clearAll() {
        return trimTo(0);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (PPHttpLoader.debug) Log.v("PPHttpConfig", "cache db onCreate");
        try {
            // The column order here fixes the positional indexes that getCache reads.
            db.execSQL("Create TABLE IF NOT EXISTS " + TABLE_NAME + "([_id] integer PRIMARY KEY AUTOINCREMENT, [command_id] integer, " +
                    "[unique_id] text, " + "[expires] long, [access_time] long, [content] BLOB)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; the schema is left as it is when the version changes.
        if (PPHttpLoader.debug) Log.v("PPHttpConfig", "cache db onUpgrade newVersion:" + newVersion + ",oldVersion:" + oldVersion);

    }
}
