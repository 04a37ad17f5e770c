/*
 * Holds the values that CoreUpdateTask.onSuccess reads from the cloud response: the switch object
 * and its DEFAULTCORE flag, plus the update package's URL, MD5 and version.
 */
package com.ak.torch.core.task.cloud;

import org.json.JSONObject;

public final class CloudConfig {

    private JSONObject switchJson;
    /**
     * Stays false unless the switch object is present and DEFAULTCORE is true.
     */
    private boolean defaultCoreEnabled;
    /**
     * Stays 0 when the response has no update object, which keeps CoreUpdateTask from downloading.
     */
    private int version;
    private String sdkUrl;
    private String md5;

    public final JSONObject getSwitchJson() {
        return switchJson;
    }

    public final void setSwitchJson(JSONObject switchJson) {
        this.switchJson = switchJson;
    }

    public final boolean isDefaultCoreEnabled() {
        return defaultCoreEnabled;
    }

    public final void setDefaultCoreEnabled(boolean defaultCoreEnabled) {
        this.defaultCoreEnabled = defaultCoreEnabled;
    }

    public final int getVersion() {
        return version;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final String getSdkUrl() {
        return sdkUrl;
    }

    public final void setSdkUrl(String sdkUrl) {
        this.sdkUrl = sdkUrl;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

}
