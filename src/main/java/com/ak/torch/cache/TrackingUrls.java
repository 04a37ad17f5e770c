/*
 * Exposes an ad's tracking URL lists, with one getter per event, each reading a string array from
 * the inherited data object on first call and keeping the result. Getter names do not always match
 * their keys: the download button uses "tk_dl_btn", and deep-link success and failure use
 * "tk_dp_suc" and "tk_dp_fail". Play, skip and end use "tk_v_conti", "tk_v_exit" and "tk_v_comp".
 * getReportUrls differs by holding objects rather than strings.
 */
package com.ak.torch.cache;

import com.ak.torch.base.json.JsonUtils;
import com.ak.torch.core.data.JsonAdData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracking URL lists, each parsed lazily from its "tk_*" array and then cached.
 */
public final class TrackingUrls extends JsonAdData {

    /**
     * Each list stays null until its getter first runs. An empty result is cached too, so a
     * missing array is looked up only once.
     */
    private List impUrls = null;
    private List impSlideUrls = null;
    private List clickUrls = null;
    private List adCloseUrls = null;

    private List dlBtnUrls = null;
    private List dlBeginUrls = null;
    private List dlDoneUrls = null;
    private List installUrls = null;
    private List activeUrls = null;

    private List openUrls = null;
    private List dpSuccUrls = null;
    private List dpFailUrls = null;

    /**
     * Holds TrackingUrls objects from the config package, built from "tk_v_imp", not URL strings.
     */
    private List vImpList = null;
    private List vStartUrls = null;
    private List vPauseUrls = null;
    private List vContiUrls = null;
    private List vExitUrls = null;
    private List vCompUrls = null;

    public TrackingUrls(JSONObject source) {
        super(source);
    }

    private List loadTrackUrls(String nodeName) {
        // Builds a fresh list in array order, keeping duplicates, and reads each element with
        // optString(i).
        List urls = new ArrayList();
        JSONArray nodeData = JsonUtils.getJsonArray(this.data, nodeName);
        for (int i = 0; i < nodeData.length(); i++) {
            urls.add(nodeData.optString(i));
        }
        return urls;
    }

    @Override
    public final List getShowUrls() {
        if (impUrls == null) {
            impUrls = loadTrackUrls("tk_imp");
        }
        // The cached list itself is returned, so changes a caller makes to it are seen by every
        // later call.
        return impUrls;
    }

    @Override
    public final List getShowSlideUrls() {
        if (impSlideUrls == null) {
            impSlideUrls = loadTrackUrls("tk_imp_slide");
        }
        return impSlideUrls;
    }

    @Override
    public final List getClickUrls() {
        if (clickUrls == null) {
            clickUrls = loadTrackUrls("tk_clk");
        }
        return clickUrls;
    }

    @Override
    public final List getCloseUrls() {
        if (adCloseUrls == null) {
            adCloseUrls = loadTrackUrls("tk_ad_close");
        }
        return adCloseUrls;
    }

    @Override
    public final List getDownloadUrls() {
        if (dlBtnUrls == null) {
            dlBtnUrls = loadTrackUrls("tk_dl_btn");
        }
        return dlBtnUrls;
    }

    @Override
    public final List getDownloadBeginUrls() {
        if (dlBeginUrls == null) {
            dlBeginUrls = loadTrackUrls("tk_dl_begin");
        }
        return dlBeginUrls;
    }

    @Override
    public final List getDownloadDoneUrls() {
        if (dlDoneUrls == null) {
            dlDoneUrls = loadTrackUrls("tk_dl_done");
        }
        return dlDoneUrls;
    }

    @Override
    public final List getInstallUrls() {
        if (installUrls == null) {
            installUrls = loadTrackUrls("tk_ins");
        }
        return installUrls;
    }

    @Override
    public final List getActiveUrls() {
        if (activeUrls == null) {
            activeUrls = loadTrackUrls("tk_act");
        }
        return activeUrls;
    }

    @Override
    public final List getOpenUrls() {
        if (openUrls == null) {
            openUrls = loadTrackUrls("tk_open");
        }
        return openUrls;
    }

    @Override
    public final List getDeepLinkUrls() {
        if (dpSuccUrls == null) {
            dpSuccUrls = loadTrackUrls("tk_dp_suc");
        }
        return dpSuccUrls;
    }

    @Override
    public final List getErrorUrls() {
        if (dpFailUrls == null) {
            dpFailUrls = loadTrackUrls("tk_dp_fail");
        }
        return dpFailUrls;
    }

    @Override
    public final List getStartUrls() {
        if (vStartUrls == null) {
            vStartUrls = loadTrackUrls("tk_v_start");
        }
        return vStartUrls;
    }

    @Override
    public final List getPauseUrls() {
        if (vPauseUrls == null) {
            vPauseUrls = loadTrackUrls("tk_v_pause");
        }
        return vPauseUrls;
    }

    @Override
    public final List getPlayUrls() {
        if (vContiUrls == null) {
            vContiUrls = loadTrackUrls("tk_v_conti");
        }
        return vContiUrls;
    }

    @Override
    public final List getSkipUrls() {
        if (vExitUrls == null) {
            vExitUrls = loadTrackUrls("tk_v_exit");
        }
        return vExitUrls;
    }

    @Override
    public final List getEndUrls() {
        if (vCompUrls == null) {
            vCompUrls = loadTrackUrls("tk_v_comp");
        }
        return vCompUrls;
    }

    @Override
    public final List getReportUrls() {
        if (vImpList == null) {
            vImpList = new ArrayList();
            JSONArray nodeData = JsonUtils.getJsonArray(data, "tk_v_imp");
            for (int i = 0; i < nodeData.length(); i++) {
                JSONObject trackItem = nodeData.optJSONObject(i);
                // A non-object entry becomes an empty JSONObject, so the list keeps one item per
                // array slot and its indices match "tk_v_imp".
                if (trackItem == null) {
                    trackItem = new JSONObject();
                }
                // The name is fully qualified because this class shares the simple name
                // TrackingUrls.
                vImpList.add(new com.ak.torch.base.config.TrackingUrls(trackItem));
            }
        }
        return vImpList;
    }

}
