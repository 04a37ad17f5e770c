/*
 * Receives the outcome of a click report: either the destination link or plain completion.
 */
package com.ak.torch.click;

public interface ClickListener {

	public void onJump(String uLink);

	public void onComplete();
}
