/*
 * Loads splash ads for offline use and serves them back from a per-slot cache folder with one
 * subfolder per valid date. saveAds resets the batch's set of cleared dates and hands each ad
 * whose valid date has not passed to OfflineAdSaver, which writes it under cacheDir.
 * queryOfflineAds later reads today's subfolder and rebuilds each file into an ad entity. It
 * returns the first unexpired ad whose creative assets are already local, or a failure result
 * carrying a code and a message.
 */
package com.ak.torch.core.loader.offline;

import com.ak.ad.model.AdSlot;
import com.ak.io.FileOps;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.core.splash.SplashAdHub;
import com.ak.torch.c.request.AdRequest;
import com.ak.common.ActionResult;
import com.ak.common.ResultCode;
import com.ak.base.log.Logger;
import com.ak.common.time.TimeUtil;

import java.io.File;
import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class OfflineAdLoader extends BaseSplashLoader {
    /**
     * Date folder names are appended directly to this path with no separator added, so it is used
     * as a prefix.
     */
    String cacheDir;
    /**
     * Dates whose folder OfflineAdSaver has already emptied in the current saveAds batch. Set.add
     * returning true marks the first ad of that date.
     */
    final Set<String> clearedDates = new HashSet<>();

    public OfflineAdLoader(AdSlot adSlot) {
        super(adSlot);
        cacheDir = DirUtils.getOlDir(adSlot.getKey());
    }

    @Override
    public final AdRequest createRequest() {
        return buildRequest(adSlot.getKey(), 7, 0);
    }

    @Override
    public final int getSourceType() {
        return 2;
    }

    @Override
    public final int getOrder() {
        return 1;
    }

    @Override
    public final boolean saveAds(List ads) {
        // Cleared at the start of each batch so each date folder is emptied once per batch, before
        // its first new ad is written.
        clearedDates.clear();
        for (AdInfo adEntity : (List<AdInfo>) ads) {
            Logger.debug("offline ad save start");
            try {
                // compareDates returns 1 when today is later than the ad's valid date. An ad valid
                // for yesterday is skipped, while one valid for today or a later day is saved.
                if (TimeUtil.compareDates(TimeUtil.formatNow("yyyy-MM-dd"),
                        adEntity.getAdInfo().getValidDate(),
                        "yyyy-MM-dd") != 1) {
                    // The saver does all its work in its constructor, and the instance is not
                    // kept.
                    new OfflineAdSaver(this, adEntity);
                }
            } catch (ParseException pe) {
                // A valid date that does not parse is logged and skips only that ad.
                Logger.error(pe);
            }
        }
        return false;
    }

    public static ActionResult queryOfflineAds(String slotKey) {
        // Only today's folder is read, so ads saved for future dates are not served before their
        // day. listFiles gives null when the folder is absent, which leads to the no-offline-ad
        // branch with code 11070001.
        File[] fileList = new File(DirUtils.getOlDir(slotKey)
                + TimeUtil.formatNow("yyyy-MM-dd") + "/").listFiles();
        ActionResult list = new ActionResult();
        if (fileList != null && fileList.length > 0) {
            // Files are tried in listFiles order, which is unspecified. The first usable ad
            // returns at once. Expired or unreadable files only overwrite the failure fields, so
            // the last one seen is what gets reported.
            for (int i = 0; i < fileList.length; i++)
                try {
                    String fileContent = FileOps.readString(fileList[i]);
                    AdInfo adEntity = SplashAdHub.getInstance()
                            .createAdEntity(1,
                                    new JSONObject(fileContent));
                    if (adEntity != null) {
                        if (!adEntity.getAdInfo().isExpired()) {
                            JSONObject creative = adEntity.getAdInfo()
                                    .getJsonData(false);
                            if (isLocalOrEmpty(creative.optString("video",
                                    ""))) {
                                OfflineScheduler offlineScheduler = OfflineSchedulerRegistry.getInstance()
                                        .getScheduler(slotKey);
                                // When a scheduler is registered for the slot with offline
                                // enabled, any remote URL among contentimg, logo and linkedimg
                                // fails the query. With no scheduler, or with offline disabled,
                                // remote images are accepted.
                                if (offlineScheduler != null
                                        && offlineScheduler.offlineEnabled
                                        && (!isLocalOrEmpty(creative.optString("contentimg",
                                        "")) || !isLocalOrEmpty(creative.optString("logo",
                                        "")) || !isLocalOrEmpty(creative.optString("linkedimg",
                                        "")))) {
                                    list.status = ResultCode.FAILURE;
                                    list.code = 11070003;
                                    list.message = "image not offline";
                                    return list;
                                }
                                list.status = ResultCode.SUCCESS;
                                // Source type 2 is the same value getSourceType returns for this
                                // loader.
                                list.data = SplashAdHub.getInstance()
                                        .newSplashAd(adEntity, 2);
                                return list;
                            } else {
                                list.status = ResultCode.FAILURE;
                                list.code = 11070003;
                                list.message = "video not offline";
                                return list;
                            }
                        } else {
                            // an expired file does not stop the search; later files may still match
                            list.status = ResultCode.FAILURE;
                            list.code = 11070002;
                            list.message = "离线广告过期";
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing a file records code 11070004 with the
                    // exception text, and the loop moves on to the next file.
                    list.status = ResultCode.FAILURE;
                    list.code = 11070004;
                    list.message = e.toString();
                    Logger.error(e);
                }
        } else {
            list.status = ResultCode.FAILURE;
            list.code = 11070001;
            list.message = "没有离线广告";
        }
        return list;
    }

    private static boolean isLocalOrEmpty(String url) {
        return url.equals("") || url.startsWith("file://");
    }
}
