/*
 * Loads the player page's button and sound icons once, when the class is first used, by decoding
 * PNG files that sit next to this class on the classpath into BitmapDrawables kept in static
 * fields.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放页图片资源，PNG 文件与本类同包放在 jar 中
 */
final class PlayerRes {

    //结束页按钮背景
    static final BitmapDrawable BITMAP_BTN = load("player_btn.png");
    //重播
    static final BitmapDrawable BITMAP_REPLAY = load("player_replay.png");
    //声音打开
    static final BitmapDrawable BITMAP_SOUND_OPEN = load("player_sound_open.png");
    //声音关闭
    static final BitmapDrawable BITMAP_SOUND_CLOSE = load("player_sound_close.png");

    private PlayerRes() {
    }

    private static BitmapDrawable load(String name) {
        // A relative resource name resolves against this class's package; the stream is closed in
        // finally, and a failure to close is ignored because decoding has already finished.
        InputStream in = PlayerRes.class.getResourceAsStream(name);
        try {
            return new BitmapDrawable(BitmapFactory.decodeStream(in));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
