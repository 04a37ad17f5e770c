/*
 * Opens an apk link through package actions and reports the click as event 91, with the url added
 * under flag 0.
 */
package com.ak.torch.landing;

import android.text.TextUtils;

import com.ak.base.log.Logger;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.core.action2.PackageActions;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.core.report.TaskEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlClickReporter {


    public static void reportClick(String key, String url){
        // Null or empty urls are ignored. The url is passed as {"path": url}, and a JSON failure
        // is only logged, which skips both the open and the report.
        if(!TextUtils.isEmpty(url)){
            try {
                JSONObject data = new JSONObject();
                data.put("path", url);
                PackageActions.openPathWithPkg(key, data);
                AdInfo adInfo = AdRegistry.get(key);
                TaskEventReporter reporter = new TaskEventReporter(adInfo, 91, 0);
                reporter.addUrl(url, 0);
                reporter.report();
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

}
