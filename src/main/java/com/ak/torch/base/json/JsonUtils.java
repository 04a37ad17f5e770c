/*
 * Static helpers for org.json that never return null containers and never throw on writes. When
 * the key is missing or holds another type, the getters return a fresh empty JSONObject or
 * JSONArray that is not attached to the parent, so anything written into it does not reach the
 * parent.
 */
package com.ak.torch.base.json;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * 返回ak标识的json节点，不存在时返回空节点
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String ak) {
        final JSONObject jsonObj = jsonObject.optJSONObject(ak);
        if (null == jsonObj) {
            return new JSONObject();
        }
        return jsonObj;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String ak) {
        final JSONArray jsonArray = jsonObject.optJSONArray(ak);
        if (null == jsonArray) {
            return new JSONArray();
        }
        return jsonArray;
    }

    public static boolean putSafely(JSONObject jsonObject, String ak, Object object) {
        try {
            if (!TextUtils.isEmpty(ak)) {
                // A null key or an empty key returns false without writing. Any exception is
                // swallowed and also returns false; this includes a null target or a value that
                // put rejects, such as a non-finite double.
                jsonObject.put(ak, object);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
