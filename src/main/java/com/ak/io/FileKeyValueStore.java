/*
 * Persistent string map stored in a single JSON file. The constructor loads the file once, put
 * changes the in-memory JSONObject, and only save or clear rewrite the file. Puts that are not
 * saved are lost when the process ends. Every method locks on the store instance.
 */
package com.ak.io;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * A string map kept as one JSON file. put changes memory only; save writes the file.
 */
public final class FileKeyValueStore {

    private final File file;
    /**
     * getAll returns this live object, so changes made through it are also written by the next
     * save.
     */
    private JSONObject map;

    public FileKeyValueStore(String dir, String name) {
        file = new File(dir, name);
        map = load(file);
    }

    public synchronized void put(String key, String value) {
        try {
            // With org.json, putting a null value removes the key instead of storing null.
            map.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void save() {
        try {
            FileOps.writeString(file, map.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized JSONObject getAll() {
        return map;
    }

    /**
     * Replaces the map rather than emptying it, so an iterator taken from getAll() stays valid;
     * the empty map is saved.
     */
    public synchronized void clear() {
        map = new JSONObject();
        save();
    }

    private static JSONObject load(File file) {
        // A missing file and unparsable content both give an empty map; the bad file is only
        // replaced at the next save.
        if (file.isFile()) {
            try {
                return new JSONObject(FileOps.readString(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
