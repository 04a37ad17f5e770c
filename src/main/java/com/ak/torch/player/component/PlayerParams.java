/*
 * Plain mutable holder for a video's source, size, aspect ratio, position and scale. Nothing is
 * checked on set: the source starts empty, every number starts at zero, and whatever a setter
 * receives, null or negative included, is returned as-is by its getter.
 */
package com.ak.torch.player.component;

/**
 * 播放器参数
 */
public final class PlayerParams {
    /***配置视频的来源*/
    private String source = "";
    /***配置视频的宽*/
    private int width = 0;
    /***配置视频的高*/
    private int height = 0;
    /***配置视频比例*/
    private float ratio = 0;
    /***配置视频的left*/
    private int left = 0;
    /***配置视频的top*/
    private int top = 0;
    /***缩放的比例参数*/
    private float scale = 0;

    /**
     * Replaces the empty default; a null source is stored unchanged.
     */
    public final void setSource(String source) {
        this.source = source;
    }

    public final String getSource() {
        return source;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final float getRatio() {
        return ratio;
    }

    /**
     * Stored as given; a ratio of zero is the default and is not derived from width and height.
     */
    public final void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public final int getLeft() {
        return left;
    }

    public final void setLeft(int left) {
        this.left = left;
    }

    public final int getTop() {
        return top;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }
}
