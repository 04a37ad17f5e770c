/*
 * Runs the full-screen reward-video page for the activity that getActivity returns. onCreate locks
 * the orientation, parses the ad content from the intent, builds the root with its overlays,
 * creates the player, and starts buffering and the show report in the background. The player then
 * drives the page through PlayerListener: onPrepared adds the video and the countdown, progress
 * updates the countdown and decides when close is allowed, and completion or error switches to the
 * end state. The package-private fields are the state that the tasks and listeners share.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.common.AppContext;
import com.ak.torch.base.actbirdge.AbstractActivityBridge;
import com.ak.torch.base.player.PlayerControl;
import com.ak.torch.base.player.PlayerListener;
import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.game.engine.diskcache.ImageLoader;
import com.ak.torch.game.engine.view.listener.MyGestureListener;
import com.ak.torch.game.engine.view.rewardvideo.GameVideoListenerCache;
import com.ak.torch.game.engine.view.rewardvideo.RwdVdViewListener;
import com.ak.torch.player.VideoComponent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>上下文桥接类</p>
 */

public class VideoPageBridge extends AbstractActivityBridge implements PlayerListener {

    private Intent intent;
    private JSONObject content = null;

    /**
     * Holds the "o" extra at first, then the resolved ActivityInfo orientation, which FinishView
     * also uses to choose its layout.
     */
    private int orientation;
    private Display display;

    PlayerControl videoPlayer;
    RwdVdViewListener videoListener;
    GestureDetector gestureDetector;

    RelativeLayout rootLayout;
    CountDownView countDownView;
    SoundView soundView;
    ReplayView replayView;
    FinishView finishView;
    ImageView coverView;

    /**
     * Last down and up touch positions, written by VideoTouchListener and read by AdClickTask on a
     * background thread; each stays null until the root sees such an event.
     */
    Point downPoint;
    Point upPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        //获取intent
        super.onCreate(savedInstanceState);
        intent = getActivity().getIntent();
        display = getActivity().getWindowManager().getDefaultDisplay();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only ORIENTATION_LANDSCAPE selects landscape; every other value, including the default 0
        // when the extra is missing, falls through to portrait.
        orientation = intent.getIntExtra("o", 0);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //根据系统版本选择横屏方向
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }

        //锁定以及强制旋转
        getActivity().setRequestedOrientation(orientation);

        // If parsing fails, the error is only printed and content keeps its initial null.
        try {
            content = new JSONObject(intent.getStringExtra("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rootLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                display.getWidth(),
                display.getHeight()
        );
        rootLayout.setLayoutParams(rootParams);
        getActivity().setContentView(rootLayout);

        gestureDetector = new GestureDetector(AppContext.getContext(), new MyGestureListener(rootLayout));
        // Touches reach the gesture detector first, and the root's click listener runs only for
        // events it does not consume.
        rootLayout.setOnTouchListener(new VideoTouchListener(this));

        //获取对象
        videoListener = (RwdVdViewListener) GameVideoListenerCache.listenerMap.get(intent.getStringExtra("key"));

        rootLayout.setOnClickListener(new BridgeClickListener(this));

        // 初始化播放器
        videoPlayer = new VideoComponent(
                getActivity(),
                content.optString("video", ""),
                display.getWidth(),
                display.getHeight(),
                this
        );

        // 开启线程播放视频
        DefaultExecutorManager.getInstance().forBackground(new PrepareTask(this, "prepare"));

        ImageLoader loader = ImageLoader.getInstance();
        coverView = new ImageView(getActivity());
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The cover fills the root above the video but stays GONE until the end state.
        loader.load(content.optString("contentimg"), coverView);
        coverView.setLayoutParams(rootParams);
        coverView.setVisibility(View.GONE);
        rootLayout.addView(coverView);

        finishView = new FinishView(
                getActivity(),
                orientation,
                content.optString("logo"),
                content.optString("title"),
                content.optString("desc"),
                content.optString("btntext"));
        finishView.setId(finishView.hashCode());
        rootLayout.addView(finishView);

        replayView = new ReplayView(getActivity());
        replayView.setOnClickListener(new ReplayClickListener(this));
        RelativeLayout.LayoutParams replayParams =
                (RelativeLayout.LayoutParams) replayView.getLayoutParams();
        replayParams.addRule(RelativeLayout.ABOVE, finishView.getId());
        replayView.setLayoutParams(replayParams);
        rootLayout.addView(replayView);

        // Created now so that callbacks can reference it, but added to the root only in
        // onPrepared.
        countDownView = new CountDownView(getActivity());
        countDownView.setOnClickListener(new CloseClickListener(this));
        // setOnClickListener makes a view clickable, so clickable is cleared afterwards. This
        // keeps the close tap and the back key inactive until progress or the end state enables
        // them.
        countDownView.setClickable(false);

        soundView = new SoundView(getActivity());
        soundView.setOnClickListener(new SoundClickListener(this));
        rootLayout.addView(soundView);

        DefaultExecutorManager.getInstance().forBackground(new AdShowTask(this, "ad_show"));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // videoListener comes from the cache lookup in onCreate with no null check, so it must be
        // registered under the intent's key before the page starts.
        videoListener.onViewClose();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPrepared(int duration) {
        // Integer division drops the fraction: a duration of 15500 ms shows 15 with the seconds
        // suffix.
        countDownView.refreshText(duration / 1000 + "秒");
        rootLayout.addView(countDownView);

        View videoView = videoPlayer.getView();
        // Index 0 puts the video beneath every overlay already in the root.
        rootLayout.addView(videoView, 0);

        // Playback starts once the video is prepared, and onPlayed sets the playing state.
        videoPlayer.play();

    }

    /**
     * 广告播放结束处理
     *
     * @param completed 是否真的已经播放完成
     */
    private void showEndState(boolean completed) {
        AppContext.post(new EndStateTask(this, completed));
    }

    @Override
    public void onPlayed() {
        // Hides the end-state overlays again, which matters when playback restarts from the replay
        // button.
        showEndState(false);
        videoListener.onVideoChanged(81, 0);
    }

    @Override
    public void onProgressChanged(int progress, int duration) {
        // Example: with duration 30000 and progress 4200, remain is 25, so 25 is shown and close
        // stays disabled. At progress 10000, or with under a second left (duration 9800, progress
        // 9000 gives 0), the close label appears and clicking is enabled.
        final int remain = (duration - progress) / 1000;
        if (progress < 10 * 1000 && remain != 0) {
            countDownView.refreshText(remain + "秒");
            AppContext.post(new CountDownDisableTask(this));
        } else {
            countDownView.refreshText("关闭");
            AppContext.post(new EnableCountDownTask(this));
        }
        videoListener.updateVideoProgress(progress);
    }

    @Override
    public void onPaused(int position) {
        videoListener.onVideoChanged(82, position);
    }

    @Override
    public void onContinued(int position) {
        videoListener.onVideoChanged(83, position);
    }

    @Override
    public void onStopped(int position) {
        videoListener.onVideoChanged(84, position);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void onError(int errType, String errMsg) {
        // The error type goes in as the second argument, then the end state is shown just as it is
        // on completion.
        videoListener.onVideoChanged(84, errType);

        showEndState(true);
    }

    @Override
    public void onCompleted(int duration) {
        videoListener.onVideoChanged(85, duration);

        showEndState(true);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key-up whether or not it closes the page, and it closes only while
        // the countdown view is clickable, the same gate as the close tap; key-down and other keys
        // return false.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (countDownView != null && countDownView.isClickable()) {
                        close();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * 关闭广告
     */
    final void close() {
        // Shared by the close tap and the back key: stops playback, then finishes the activity.
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        getActivity().finish();
    }
}
