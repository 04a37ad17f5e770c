/*
 * Contract for an ad view: render an AdResponse, take an AdViewListener for callbacks, and release
 * itself on destroy.
 */
package com.ak.torch.game.engine.view;

import com.ak.torch.base.config.AdResponse;
import com.ak.torch.game.common.listeners.AdViewListener;

public interface IView {
    /**
     * 视图渲染
     */
    void rendering(AdResponse adData);

    /**
     * 设置监听器
     */
    void setAdListener(AdViewListener adListener);

    /**
     * 释放
     */
    void destroy();
}
