/*
 * Runnable that refreshText posts through AppContext, so the countdown text is set when the posted
 * task runs rather than at the call site.
 */
package com.ak.torch.game.engine.view.rewardvideo.video;

final class CountDownTextTask implements Runnable {

    private CountDownView countDownView;

    private String text;

    CountDownTextTask(CountDownView view, String text) {
        this.countDownView = view;
        this.text = text;
    }

    @Override
    public final void run() {
        countDownView.setText(text);
    }
}
