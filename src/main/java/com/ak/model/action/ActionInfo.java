/*
 * Plain holder for one ad action with no behaviour. All fields are public and mutable, appVc stays
 * 0 until it is set, and nothing here validates them.
 */
package com.ak.model.action;

import org.json.JSONObject;

/**
 * The "action" object of an ad: where a click leads and, for app ads, which package it installs.
 * Filled by AdData.getAction(); raw is the whole action JSON handed to host callbacks.
 */
public final class ActionInfo {
    // landing URL, APK URL or intent
    public String path;
    public String appPkg;
    public String appName;
    // APK MD5, also the download tag
    public String appMd5;
    // lowest installed version code that may be launched directly
    public int appVc;
    public JSONObject raw;
}
