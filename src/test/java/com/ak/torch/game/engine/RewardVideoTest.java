/*
 * Runs a rewarded video ad for slot "video1" from preload to its full-screen page, with playback
 * simulated by Robolectric's ShadowMediaPlayer. ware() starts the host and engine and attaches a
 * recording listener. openPage then preloads, checks readiness, shows, and builds TorchActivity
 * from the intent the show started, so the page under test is the one the SDK asked for. Media
 * info must be registered for the cached file's path before that page is built. Tests advance the
 * simulated clock with playFor and read results from the listener, the page's child views and the
 * server's tracking hits.
 */
package com.ak.torch.game.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ak.torch.TestHost;
import com.ak.torch.base.player.PlayerControl;
import com.ak.torch.base.util.DirUtils;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.game.common.listeners.RwdVdAdListener;
import com.ak.torch.game.engine.view.rewardvideo.video.CountDownView;
import com.ak.torch.game.engine.view.rewardvideo.video.FinishView;
import com.ak.torch.game.engine.view.rewardvideo.video.ReplayView;
import com.ak.torch.game.engine.view.rewardvideo.video.SoundView;
import com.ak.torch.reward.RewardedPlayer;
import com.ak.torch.shell.landingpage.TorchActivity;
import com.ak.torch.shell.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Reward video through Engine 2105004: preload, ready, show, and the video page under ShadowMediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private BridgeObject ware;
    private ViewGroup root;
    /**
     * Written by the media player's create listener and read from await lambdas; volatile so the
     * reads see the write on whichever thread it was made.
     */
    private volatile ShadowMediaPlayer media;

    private BridgeObject ware() {
        server = TestHost.setUp();
        Engine engine = new Engine();
        engine.invoke(2001002);
        engine.invoke(2001001);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The trailing true is passed as given; ware is kept in a field so later steps can ask it
        // for readiness again.
        ware = (BridgeObject) engine.invoke(2105004, "video1", activity, true);
        ware.invoke(2105003, new RwdVdAdListener() {
            @Override public void onAdClose() { calls.add("close"); }
            @Override public void onAdVideoPlay() { calls.add("play"); }
            @Override public void onAdVideoStop() { calls.add("stop"); }
            @Override public void onAdClick() { calls.add("click"); }
            @Override public void onAdLoadSuccess() { calls.add("loaded"); }
            @Override public void onAdLoadFailed(int code, String msg) { calls.add("failed " + code); }
        });
        return ware;
    }

    /** Preloads "video1", shows it and builds the page from the started intent; returns once the video plays. */
    private ActivityController<TorchActivity> openPage() throws Exception {
        return openPage(0);
    }

    /**
     * As {@link #openPage()}, with the video's preparation delay; -1: the video is never prepared, the page
     * returns at once, and the media player throws on calls that a device refuses in its state.
     */
    private ActivityController<TorchActivity> openPage(int preparationDelay) throws Exception {
        ware();
        // 2105002 reports readiness: false before 2105001 preloads, true once "loaded" has
        // arrived.
        assertEquals(Boolean.FALSE, ware.invoke(2105002));
        ware.invoke(2105001);
        assertTrue(calls.toString(), TestHost.await(() -> calls.contains("loaded"), 20000));
        assertEquals(Boolean.TRUE, ware.invoke(2105002));

        ware.invoke(2103001);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TorchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));
        // The whole flag set is compared, so the page must be started with exactly these two
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION, intent.getFlags());
        // The intent's "key" equals what 2103003 returns for this ad object.
        assertEquals(ware.invoke(2103003), intent.getStringExtra("key"));
        String path = new JSONObject(intent.getStringExtra("content")).getString("video");
        assertTrue(path, path.startsWith(DirUtils.getRewardDir()));
        // The video must be cached under the reward directory with content identical to the served
        // v.mp4, compared by md5.
        assertEquals(StandInServer.md5(server.files.get("v.mp4")), StandInServer.md5(Files.readAllBytes(new File(path).toPath())));

        // 15000 ms is the video length, which is why the countdown starts at 15 seconds; the
        // second value is the preparation delay passed in.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(15000, preparationDelay));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Each player created for the page reports a 1280x720 video; the fields are set on the
            // shadow by name.
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
            if (preparationDelay < 0) {
                // With ASSERT, a call the player's current state does not allow throws instead of
                // being ignored, so leaving the page mid-preparation may only make calls valid in
                // PREPARING.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            }
            media = shadow;
        });
        ActivityController<TorchActivity> page = Robolectric.buildActivity(TorchActivity.class, intent).setup();
        // With delay -1 the video never prepares, so there is no play callback to wait for.
        assertTrue(calls.toString(), preparationDelay < 0 || TestHost.await(() -> calls.contains("play"), 20000));
        // Child 0 of the page's content is the root whose direct children find() searches.
        root = (ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        return page;
    }

    /**
     * Returns the first direct child of root with the given type; nested views are not searched,
     * and a missing one fails with the type's simple name.
     */
    private <T extends View> T find(Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static String label(SoundView view) {
        // The sound control's text is the TextView at its first child.
        return ((TextView) view.getChildAt(0)).getText().toString();
    }

    /** Moves the (simulated) media clock on; the player's 500 ms progress timer then reports it. */
    private void playFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean hit(String path) throws InterruptedException {
        // True only if exactly one hit to the path was recorded, so a duplicated track event fails
        // the check.
        return server.awaitHits(path, 1, 10000).size() == 1;
    }

    private void backUp(Activity page) {
        // Sends only an UP; the reward page acts on this alone, as the two backUp calls in the
        // first test show by their different outcomes.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestHost.idle();
    }

    @Test
    public void rewardVideoPlaysTogglesSoundPausesAndClosesAfterTenSeconds() throws Exception {
        ActivityController<TorchActivity> page = openPage();
        TorchActivity activity = page.get();
        CountDownView countDown = find(CountDownView.class);
        assertEquals("15秒", countDown.getText().toString());
        // The rewarded player sits at child 0, under the controls.
        assertTrue(root.getChildAt(0) instanceof RewardedPlayer);
        assertTrue(hit("/track/v_start"));

        SoundView sound = find(SoundView.class);
        // The page bridge's private videoPlayer field is read to check that the sound state
        // matches the label.
        PlayerControl player = ReflectionHelpers.getField(activity.getBridge(), "videoPlayer");
        assertEquals("关闭声音", label(sound));
        // Each click changes the label at once and the player's sound state soon after.
        sound.performClick();
        assertEquals("播放声音", label(sound));
        assertTrue(TestHost.await(() -> !player.isSoundEnabled(), 10000));
        sound.performClick();
        assertEquals("关闭声音", label(sound));
        assertTrue(TestHost.await(player::isSoundEnabled, 10000));

        // Pausing and resuming the page pauses and continues playback, each tracked once.
        page.pause();
        assertTrue(hit("/track/v_pause"));
        page.resume();
        assertTrue(hit("/track/v_conti"));

        long t = SystemClock.uptimeMillis();
        // A tap anywhere on the root counts as an ad click.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 60, 0));
        assertTrue(TestHost.await(() -> calls.contains("click"), 10000));
        assertTrue(hit("/track/clk"));

        // Locked during the first 10 s: back does nothing.
        backUp(activity);
        assertFalse(activity.isFinishing());
        // 11 s passes the 10 s lock: the countdown turns into a clickable close control and the
        // v_imp track fires.
        playFor(11);
        assertTrue(TestHost.await(() -> countDown.isClickable(), 10000));
        assertEquals("关闭", countDown.getText().toString());
        assertTrue(hit("/track/v_imp"));

        backUp(activity);
        // Now back finishes the page and stops the video; close and ad_close come only once the
        // page is destroyed.
        assertTrue(activity.isFinishing());
        assertTrue(TestHost.await(() -> calls.contains("stop"), 10000));
        assertTrue(hit("/track/v_exit"));
        page.pause().stop().destroy();
        assertTrue(TestHost.await(() -> calls.contains("close"), 10000));
        assertTrue(hit("/track/ad_close"));

        // the closed ad leaves the ready set: the next show plays the next preloaded ad
        assertEquals(Boolean.FALSE, ware.invoke(2105002));
        // The next preload answers with a new ad id and an apk link with "?2" added, so it is a
        // different ad from the one just closed.
        server.slots.put("video1", server.slots.get("video1").replace("video1-a1", "video1-a2")
                .replace("/files/app.apk\"", "/files/app.apk?2\""));
        ware.invoke(2105001);
        // Waits for the second "loaded", the one for the new ad.
        assertTrue(TestHost.await(() -> calls.stream().filter("loaded"::equals).count() == 2, 20000));
        ware.invoke(2103001);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String path = new JSONObject(next.getStringExtra("content")).getString("video");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(15000, 0));
        page = Robolectric.buildActivity(TorchActivity.class, next).setup();
        // The second page's start track names the new ad, video1-a2.
        assertEquals("adid=video1-a2", server.awaitHits("/track/v_start", 2, 10000).get(1).query());
        page.pause().stop().destroy();
    }

    @Test
    public void videoFailingItsMd5CheckIsNotReady() throws Exception {
        BridgeObject ware = ware();
        // The md5 placeholder in the slot is replaced by a wrong value, so the downloaded video
        // fails its check; the test expects failure code 30030003 and the ad to stay not ready.
        server.slots.put("video1", server.slots.get("video1").replace("${MD5:/files/v.mp4}", "0123456789abcdef"));
        ware.invoke(2105001);
        assertTrue(calls.toString(), TestHost.await(() -> calls.contains("failed 30030003"), 20000));
        assertEquals(Boolean.FALSE, ware.invoke(2105002));
        File[] cached = new File(DirUtils.getRewardDir()).listFiles(File::isDirectory);
        // The failed file is removed, leaving the first cache subdirectory of the reward directory
        // empty; at least one such subdirectory must exist.
        assertEquals(0, cached[0].list().length);
    }

    /** Leaving the page while the video is still being prepared releases the media player all the same. */
    @Test
    public void pageLeftBeforeTheVideoIsPreparedReleasesThePlayer() throws Exception {
        ActivityController<TorchActivity> page = openPage(-1);
        // The page waits in PREPARING because the video never finishes preparing.
        assertTrue(TestHost.await(() -> media != null && media.getState() == ShadowMediaPlayer.State.PREPARING, 10000));
        page.pause().stop().destroy();
        // Destroying the page must still release the player, which the shadow shows as END.
        assertTrue(String.valueOf(media.getState()), TestHost.await(() -> media.getState() == ShadowMediaPlayer.State.END, 10000));
    }

    @Test
    public void completionShowsEndCardAndReplayPlaysAgain() throws Exception {
        ActivityController<TorchActivity> page = openPage();
        // 16 s passes the 15 s video length, so playback completes.
        playFor(16);
        assertTrue(TestHost.await(() -> calls.contains("stop"), 10000));
        assertTrue(hit("/track/v_comp"));
        ReplayView replay = find(ReplayView.class);
        assertEquals(View.VISIBLE, replay.getVisibility());
        // The end card shows the replay and finish views, hides the sound control and leaves the
        // countdown as a clickable close.
        assertEquals(View.VISIBLE, find(FinishView.class).getVisibility());
        assertEquals(View.GONE, find(SoundView.class).getVisibility());
        assertTrue(find(CountDownView.class).isClickable());
        assertEquals("关闭", find(CountDownView.class).getText().toString());

        replay.performClick();
        // Replay starts the video again: a second play callback and a second v_start, and the
        // replay view hides.
        assertTrue(TestHost.await(() -> calls.stream().filter("play"::equals).count() == 2, 10000));
        assertEquals(View.GONE, replay.getVisibility());
        assertEquals(2, server.awaitHits("/track/v_start", 2, 10000).size());
        // the page's lifecycle hook is process-wide: leave it unregistered for the next test
        page.pause().stop().destroy();
    }
}
