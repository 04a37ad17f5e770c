package com.ak.torch.core.uninstall;

import android.content.SharedPreferences;

import com.ak.common.AppContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The not-installed records, package name -> record JSON.
 */
public final class UninstallStore {

    private static final String NAME = "torch_uninstall_records";

    private UninstallStore() {
    }

    private static SharedPreferences preferences() {
        return AppContext.getSharedPreferences(NAME);
    }

    public static void putRecord(UninstallRecord record) {
        preferences().edit().putString(record.id, record.toJson().toString()).apply();
    }

    public static void removeRecord(String id) {
        preferences().edit().remove(id).apply();
    }

    /**
     * A fresh map; unreadable records are left out.
     */
    public static Map<String, JSONObject> getAll() {
        Map<String, JSONObject> records = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            try {
                records.put(entry.getKey(), new JSONObject(String.valueOf(entry.getValue())));
            } catch (JSONException ignored) {
            }
        }
        return records;
    }

    public static void remove(Collection<?> ids) {
        SharedPreferences.Editor editor = preferences().edit();
        for (Object id : ids) {
            editor.remove(String.valueOf(id));
        }
        editor.apply();
    }
}
