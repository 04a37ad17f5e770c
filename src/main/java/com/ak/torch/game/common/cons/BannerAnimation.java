package com.ak.torch.game.common.cons;

/**
 * Banner动画类型
 */
public enum BannerAnimation {
    /**
     * 从右到左
     */
    RIGHT_TO_LEFT,
    /**
     * 从左到右
     */
    LEFT_TO_RIGHT,
    /**
     * 从上到下
     */
    UP_TO_DOWN,
    /**
     * 从下到上
     */
    DOWN_TO_UP,
    /**
     * 渐显、渐隐
     */
    FADE
}
