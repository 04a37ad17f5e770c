package com.ak.torch.game.engine.image;

/**
 * 图片渲染完成回调，在主线程中于图片设置到视图之后调用
 */
public interface RenderListener {

    /**
     * @param url 传给 load 的同一个 url 实例，调用方可用 == 比较
     */
    void onRender(String url);
}
