package com.ak.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ak.common.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of APK download tasks: one JSON record per tag. The row id is the download id.
 */
public final class DownloadDatabase extends SQLiteOpenHelper {
    private static DownloadDatabase instance;

    private final String table;

    private DownloadDatabase(String dbName, String table) {
        super(AppContext.getContext(), dbName, null, 1);
        this.table = table;
    }

    /**
     * Creates the helper and opens the DB; later calls do nothing.
     */
    public static synchronized void init(String dbName, String table) {
        if (instance == null) {
            DownloadDatabase db = new DownloadDatabase(dbName, table);
            db.getWritableDatabase();
            instance = db;
        }
    }

    public static synchronized DownloadDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT UNIQUE, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the record, or replaces the one with the same tag (which keeps its id). Returns the
     * row id, or -1 on failure.
     */
    public synchronized long put(String tag, JSONObject data) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("tag", tag);
            values.put("data", data.toString());
            String[] args = new String[]{tag};
            if (db.update(table, values, "tag = ?", args) > 0) {
                Cursor c = db.query(table, new String[]{"_id"}, "tag = ?", args, null, null, null);
                try {
                    return c.moveToFirst() ? c.getLong(0) : -1;
                } finally {
                    c.close();
                }
            }
            return db.insert(table, null, values);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * All records in id order, each with "_id" added.
     */
    public synchronized List<JSONObject> findAll() {
        List<JSONObject> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(table, new String[]{"_id", "data"}, null, null, null, null, "_id ASC");
        try {
            while (c.moveToNext()) {
                try {
                    JSONObject record = new JSONObject(c.getString(1));
                    record.put("_id", c.getLong(0));
                    list.add(record);
                } catch (JSONException ignored) {
                }
            }
        } finally {
            c.close();
        }
        return list;
    }
}
