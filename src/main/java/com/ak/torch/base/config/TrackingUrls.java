/*
 * Parses one tracking entry: its type from "t", default -1, and its URL strings from the "url"
 * array.
 */
package com.ak.torch.base.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingUrls {
    public int type = -1;
    public List urls = new ArrayList();

    public TrackingUrls(JSONObject obj){
        type = obj.optInt("t", -1);
        try {
            // If "url" is missing or is not an array, the exception is swallowed and urls stays
            // empty.
            JSONArray arr = obj.getJSONArray("url");
            for(int i=0; i<arr.length(); i++){
                urls.add(arr.getString(i));
            }
        } catch (JSONException e) {
        }
    }
}
