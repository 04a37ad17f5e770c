/*
 * Persists DownloadEntry rows in one SQLite table; the DB file and table name are given once to
 * init. DownloadService loads all rows at startup, inserts new tasks and rewrites a row after
 * every state change. Every access method locks the helper, so calls from the service and its
 * workers are serialized. toValues is the only mapping from entry fields to columns, and loadAll
 * reverses it by column position.
 */
package com.ak.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ak.common.AppContext;
import com.ak.download.model.DownloadEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of APK download tasks, one row per task; the row id is the download id. Rows are never
 * deleted: a canceled task keeps its row.
 */
public final class DownloadDatabase extends SQLiteOpenHelper {
    /**
     * The order must match the indices that loadAll reads: id at 0 through total_bytes at 12.
     */
    private static final String[] COLUMNS = {"id", "url", "dl_key", "dir", "file_name", "pkg_name", "title",
            "channel", "tag", "icon_url", "status", "current_bytes", "total_bytes"};
    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static DownloadDatabase instance;

    /**
     * Goes into the SQL text unquoted, so it has to be a plain identifier.
     */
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
            // Opening the DB here runs onCreate at init time, so a failure to create the table
            // shows up then and not at the first insert.
            db.getWritableDatabase();
            instance = db;
        }
    }

    public static synchronized DownloadDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, dl_key TEXT,"
                + " dir TEXT, file_name TEXT, pkg_name TEXT, title TEXT, channel TEXT, tag TEXT, icon_url TEXT,"
                + " status INTEGER, current_bytes INTEGER, total_bytes INTEGER)");
    }

    /**
     * Does nothing. The schema version passed to super is 1, so changing the schema needs a higher
     * version and handling here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public synchronized int insert(DownloadEntry entry) {
        // SQLiteDatabase.insert returns a long row id, or -1 on error; it is cast to int here.
        return (int) getWritableDatabase().insert(table, null, toValues(entry));
    }

    public synchronized void update(DownloadEntry entry) {
        // An entry whose id is -1 matches no row, so its changes are not stored.
        getWritableDatabase().update(table, toValues(entry), "id = ?", new String[]{String.valueOf(entry.id)});
    }

    /**
     * All tasks in id order.
     */
    public synchronized List<DownloadEntry> loadAll() {
        List<DownloadEntry> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(table, COLUMNS, null, null, null, null, "id ASC");
        try {
            while (c.moveToNext()) {
                DownloadEntry entry = new DownloadEntry();
                entry.id = c.getInt(0);
                entry.url = c.getString(1);
                entry.key = c.getString(2);
                entry.dir = c.getString(3);
                entry.fileName = c.getString(4);
                entry.pkgName = c.getString(5);
                entry.title = c.getString(6);
                entry.channel = c.getString(7);
                entry.tag = c.getString(8);
                entry.iconUrl = c.getString(9);
                entry.status = c.getInt(10);
                entry.currentBytes = c.getLong(11);
                entry.totalBytes = c.getLong(12);
                list.add(entry);
            }
        } finally {
            // Closed in finally so that a failure while reading a row does not leak the cursor.
            c.close();
        }
        return list;
    }

    /**
     * id is left out: insert lets AUTOINCREMENT assign it, and update keeps it as the WHERE key.
     */
    private static ContentValues toValues(DownloadEntry entry) {
        ContentValues values = new ContentValues();
        values.put("url", entry.url);
        values.put("dl_key", entry.key);
        values.put("dir", entry.dir);
        values.put("file_name", entry.fileName);
        values.put("pkg_name", entry.pkgName);
        values.put("title", entry.title);
        values.put("channel", entry.channel);
        values.put("tag", entry.tag);
        values.put("icon_url", entry.iconUrl);
        values.put("status", entry.status);
        values.put("current_bytes", entry.currentBytes);
        values.put("total_bytes", entry.totalBytes);
        return values;
    }
}
