/*
 * Native ad that reports attach, release, click and video events and tracks playback progress. A
 * click branches on the ad's process id: one branch opens a deep link or launches directly, the
 * other runs click tracking and lets ClickCallback finish the launch. Video callbacks convert
 * millisecond positions to whole seconds and store them in currentSecond for click reports. They
 * also fire the configured per-second tag point URLs at most once per pass, using
 * lastReportedSecond as a watermark.
 */
package com.ak.torch.c.nativead;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.ak.base.log.Logger;
import com.ak.torch.cache.AdData;
import com.ak.torch.cache.EventReporter;
import com.ak.torch.click.ClickTracker;
import com.ak.torch.click.ClickMacroBuilder;
import com.ak.torch.base.config.AdDetail;
import com.ak.torch.base.config.AdInfo;
import com.ak.torch.base.config.TrackingUrls;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.action.AdActionHandler;
import com.ak.torch.core.action2.PackageActions;
import com.ak.torch.core.registry.AdRegistry;
import com.ak.torch.core.report.TaskEventReporter;

import java.util.ArrayList;
import java.util.List;

public class NativeVideoAd extends AdActionHandler {

    /**
     * Last known playback position in whole seconds; it is attached to click task reports while
     * video is enabled.
     */
    private int currentSecond = 0;
    // 上一次上报的进度（秒）
    private int lastReportedSecond = -1;
    // 需要下载的地址，为空时取广告详情中的地址
    String downloadUrl = "";

    public NativeVideoAd(AdInfo adInfo, int renderType) {
        super(adInfo, renderType);
    }

    @Override
    public void attachView(View view) {
        // Event 11 is sent when the ad was already shown and 10 otherwise, before super.attachView
        // runs.
        if (shown) {
            new EventReporter(11, this.config).report();
        } else {
            new EventReporter(10, this.config).report();
        }
        super.attachView(view);
    }

    @Override
    public final void release() {
        super.release();

        new EventReporter(31, config).report();
    }

    @Override
    public final void setMessage(int id, String desc) {
        // Releases the ad like release() does, but sends event 31 with the dislike id and text
        // attached.
        super.release();

        new EventReporter(31, config).withDislikeTag(id, desc).report();
    }

    @Override
    public final void startActionAtPoints(final Activity activity, View view, int control, ActionCallBack callBack, Point downPoint, Point
            upPoint) {
        String value = ((AdData) super.adData.getAdInfo()).getProcessId();

        // Only process ids "0" and "203" act; any other value makes the click do nothing.
        if (value.equals("0")) {
            switch (adData.getAdInfo().getActionType()) {
                case 0:
                case 1:
                    // The ad data is registered for action types 0 and 1, and again whenever the
                    // action names an app package, so it can be registered twice.
                    AdRegistry.register(adData);
                    break;
            }
            if (!TextUtils.isEmpty(super.adData.getAdInfo().getAction().appPkg)) {
                AdRegistry.register(super.adData);
            }
            final TaskEventReporter taskEventReporter = new TaskEventReporter(super.adData, 21,
                    toActionFlag(control))
                    .setAdType(super.adType);
            if (isEnabled()) {
                taskEventReporter.setVideoSecond(currentSecond);
            }
            taskEventReporter
                    .report();
            if (null != super.adData) {
                AdDetail detail = super.adData.getAdInfo();
                EventReporter eventReporter = new EventReporter(21, config, control);
                if (null != upPoint) {
                    eventReporter.withOffset(upPoint.x, upPoint.y);
                }
                eventReporter.report();

                // The deep link is tried first; launchWithFlags runs only when openDeepLink
                // returns false.
                if (!PackageActions.openDeepLink(detail.getKey(), detail.getAction().appPkg, detail.getDeepLink())) {
                    launchWithFlags(activity, control, callBack);
                }
            }
        } else if (value.equals("203")) {
            super.startActionAtPoints(activity, view, control, callBack, downPoint, upPoint);
            if (null != super.adData) {
                EventReporter eventReporter = new EventReporter(21, config, control);
                if (null != upPoint) {
                    eventReporter.withOffset(upPoint.x, upPoint.y);
                }
                eventReporter.report();
                List<String> tagList = new ArrayList<>();
                // downloadUrl defaults to the action path once and then keeps its value across
                // clicks. It is expanded with click macros for the view and touch points. The
                // tracker's ClickCallback then performs the launch, possibly with the resolved
                // URL.
                if (TextUtils.isEmpty(downloadUrl)) {
                    downloadUrl = super.adData.getAdInfo().getAction().path;
                }
                tagList.add(downloadUrl);
                List<String> urls = ((ClickMacroBuilder) new ClickMacroBuilder().setUrls
                        (tagList)).buildMacros(super.adData, view, downPoint, upPoint).build();
                new ClickTracker(super.adData, urls)
                        .setListener
                                (new ClickCallback(this, activity, control, callBack)).clickUp();
            }
        }
    }

    @Override
    public final void onVideoChanged(int actionType, int videoPosition) {
        Logger.debug("onVideoChanged,status:" + actionType + " currentPosition:" + videoPosition);
        if (isEnabled()) {
            this.currentSecond = toSeconds(videoPosition);
            new EventReporter(actionType, config).report();
            new TaskEventReporter(
                    adData, actionType, 0).setVideoSecond(currentSecond).report();
            switch (actionType) {
                case 82:
                    dispatchProgressEvents(currentSecond);
                    break;
                case 84:
                case 85:
                    dispatchProgressEvents(currentSecond);
                    // After dispatching, the watermark returns to -1 so that a later pass over the
                    // video fires every tag point again.
                    lastReportedSecond = -1;
                    break;
            }
        }
    }

    @Override
    public final void updateVideoProgress(int videoPosition) {
        Logger.debug("updateVideoProgress, currentPosition:" + videoPosition);
        if (isEnabled()) {
            this.currentSecond = toSeconds(videoPosition);
            dispatchProgressEvents(currentSecond);
        }
    }

    private static int toSeconds(int videoPosition) {
        // 毫秒向上取整为秒
        int temp = videoPosition % 1000;
        // 不是整数秒
        if (temp > 0) {
            // Rounds up: 1500 ms has remainder 500 and becomes 2500, giving 2 seconds; 2000 ms
            // stays at 2, and 0 gives 0.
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
        List<TrackingUrls> tagPoints = config.getReportUrls();
        for (int i = 0; i < tagPoints.size(); i++) {
            TrackingUrls tagPoint = tagPoints.get(i);
            // A tag point fires when its type value, read as a second, falls in the range
            // (lastReportedSecond, currSeconds]. For example, with last 3, current 7 and points at
            // 5 and 10, only 5 fires. The initial -1 lets a point at second 0 fire on the first
            // call.
            if (lastReportedSecond < tagPoint.type && tagPoint.type <= currSeconds) {
                EventReporter reporter = new EventReporter(80,
                        config);
                reporter.setUrls(tagPoint.urls);
                reporter.report();
            }
        }
        lastReportedSecond = currSeconds;
    }
}
