package com.ak.io;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A string map kept as one JSON file. put changes memory only; save writes the file.
 */
public final class FileKeyValueStore {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File file;
    private JSONObject map;

    public FileKeyValueStore(String dir, String name) {
        file = new File(dir, name);
        map = load(file);
    }

    public synchronized void put(String key, String value) {
        try {
            map.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void save() {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(map.toString().getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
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
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return new JSONObject(new String(out.toByteArray(), UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return new JSONObject();
    }
}
