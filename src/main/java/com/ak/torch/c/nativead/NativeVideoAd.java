package com.ak.torch.c.nativead;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.common.log.Logger;
import com.ak.torch.cache.AdData;
import com.ak.torch.cache.EventReporter;
import com.ak.torch.apk.download.ApkDownloader;
import com.ak.torch.apk.download.UrlListBuilder;
import com.ak.torch.base.model.AdDetail;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.base.model.VideoTagPoint;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action.AdActionHandler;
import com.ak.torch.core.action2.PackageActions;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.core.report.TaskEventReporter;

import java.util.ArrayList;
import java.util.List;

public class NativeVideoAd extends AdActionHandler {

    private int currentSecond = 0;
    // 上一次上报的进度（秒）
    private int lastReportedSecond = -1;
    // 需要下载的地址，为空时取广告详情中的地址
    String tagValue = "";

    public NativeVideoAd(AdInfo adInfo, int renderType) {
        super(adInfo, renderType);
    }

    @Override
    public void onShown(View view) {
        if (clicked) {
            new EventReporter(11, this.config).report();
        } else {
            new EventReporter(10, this.config).report();
        }
        super.onShown(view);
    }

    @Override
    public final void close() {
        super.close();

        new EventReporter(31, config).report();
    }

    @Override
    public final void dislike(int id, String desc) {
        super.close();

        new EventReporter(31, config).withDislikeTag(id, desc).report();
    }

    @Override
    public final void onClick(final Activity activity, View view, int control, ActionCallBack callBack, Point downPoint, Point
            upPoint) {
        String value = ((AdData) super.adData.getDetail()).getProcessId();

        if (value.equals("0")) {
            switch (adData.getDetail().getClickType()) {
                case 0:
                case 1:
                    AdRegistry.registerClick(adData);
                    break;
            }
            if (!TextUtils.isEmpty(super.adData.getDetail().getPackageName())) {
                AdRegistry.registerPackage(super.adData);
            }
            final TaskEventReporter taskEventReporter = new TaskEventReporter(super.adData, 21,
                    toActionFlag(control))
                    .setAdType(super.adType);
            if (isVideoAd()) {
                taskEventReporter.setVideoSecond(currentSecond);
            }
            taskEventReporter
                    .report();
            if (null != super.adData) {
                AdDetail detail = super.adData.getDetail();
                EventReporter eventReporter = new EventReporter(21, config, control);
                if (null != upPoint) {
                    eventReporter.withOffset(upPoint.x, upPoint.y);
                }
                eventReporter.report();

                if (!PackageActions.handleInstallResult(detail.getTitle(), detail.getPackageName(), detail.getApp().deepLink)) {
                    launchWithFlags(activity, control, callBack);
                }
            }
        } else if (value.equals("203")) {
            super.onClick(activity, view, control, callBack, downPoint, upPoint);
            if (null != super.adData) {
                EventReporter eventReporter = new EventReporter(21, config, control);
                if (null != upPoint) {
                    eventReporter.withOffset(upPoint.x, upPoint.y);
                }
                eventReporter.report();
                List<String> tagList = new ArrayList<>();
                if (TextUtils.isEmpty(tagValue)) {
                    tagValue = super.adData.getDetail().getApp().downloadUrl;
                }
                tagList.add(tagValue);
                List<String> urls = ((UrlListBuilder) new UrlListBuilder().setUrls
                        (tagList)).applyClickInfo(super.adData, view, downPoint, upPoint).build();
                new ApkDownloader(super.adData, urls)
                        .setCallback
                                (new ClickCallback(this, activity, control, callBack)).start();
            }
        }
    }

    @Override
    public final void onVideoChanged(int actionType, int videoPosition) {
        Logger.debug("onVideoChanged,status:" + actionType + " currentPosition:" + videoPosition);
        if (isVideoAd()) {
            this.currentSecond = toSeconds(videoPosition);
            new EventReporter(actionType, config).report();
            new TaskEventReporter(
                    adData, actionType, 0).setVideoSecond(currentSecond).report();
            switch (actionType) {
                case 82:
                    dispatchProgressEvents(videoPosition);
                    break;
                case 84:
                case 85:
                    dispatchProgressEvents(videoPosition);
                    lastReportedSecond = -1;
                    break;
            }
        }
    }

    @Override
    public final void updateVideoProgress(int videoPosition) {
        Logger.debug("updateVideoProgress, currentPosition:" + videoPosition);
        if (isVideoAd()) {
            this.currentSecond = toSeconds(videoPosition);
            dispatchProgressEvents(videoPosition);
        }
    }

    private static int toSeconds(int videoPosition) {
        // 毫秒向上取整为秒
        int temp = videoPosition % 1000;
        // 不是整数秒
        if (temp > 0) {
            videoPosition += 1000;
        }
        return videoPosition / 1000;
    }

    // 尝试分发视频进度事件
    private void dispatchProgressEvents(int currSeconds) {
        // 防止重复上报，拖动到已播放的时间点，不上报已播过的标签点
        if (currSeconds <= lastReportedSecond) {
            return;
        }
        List<VideoTagPoint> tagPoints = config.getVideoTagPoints();
        for (int i = 0; i < tagPoints.size(); i++) {
            VideoTagPoint tagPoint = tagPoints.get(i);
            if (lastReportedSecond < tagPoint.second && tagPoint.second <= currSeconds) {
                EventReporter reporter = new EventReporter(80,
                        config);
                reporter.withTag(tagPoint.tag);
                reporter.report();
            }
        }
        lastReportedSecond = currSeconds;
    }
}
