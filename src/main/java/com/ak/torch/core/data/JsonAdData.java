/*
 * Keeps the ad JSON for subclasses, which implement the AdDataSource methods by reading it.
 */
package com.ak.torch.core.data;

import com.ak.torch.base.config.AdDataSource;

import org.json.JSONObject;

/**
 * Base for data sources read from one ad JSON object.
 */
public abstract class JsonAdData implements AdDataSource {
    protected final JSONObject data;

    protected JsonAdData(JSONObject data) {
        this.data = data;
    }
}
