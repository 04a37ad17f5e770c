/*
 * Contract for the object that drives user interaction with one ad. It is configured with an
 * action type, size and message, then bound or attached to the ad view. Actions start on clicks or
 * touches, optionally at down and up points. It receives video progress and is released when done.
 */
package com.ak.torch.base.action;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.config.AdInfo;
import com.ak.torch.common.base.ActionCallBack;

import org.json.JSONObject;

public interface AdInteraction {
    void setActionType(int type);

    void setSize(int w, int h);

    void setMessage(int reasonId, String reason);

    void bindView(Activity activity, View adView);

    void startAction(Activity act, View adView, int type, ActionCallBack callBack);

    void startActionAtPoints(Activity act, View adView, int type, ActionCallBack callBack, Point downPoint, Point upPoint);

    void startTouchAction(Activity act, View adView, Point downPoint, Point upPoint);

    void attachView(View adView);

    void release();

    String getSource();

    JSONObject getExtras();

    int getAdType();

    String getTitle();

    int getState();

    JSONObject getConfig();

    boolean isEnabled();

    AdInfo getAdItem();

    void onVideoChanged(int actionType, int videoPosition);

    void updateVideoProgress(int videoPosition);
}
