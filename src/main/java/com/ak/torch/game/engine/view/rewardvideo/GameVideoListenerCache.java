/*
 * Process-wide map from placement key to reward video listener, filled and cleared by
 * RwdVdViewImpl.
 */
package com.ak.torch.game.engine.view.rewardvideo;

import java.util.HashMap;
import java.util.Map;

public class GameVideoListenerCache {

    public static Map listenerMap = new HashMap();
}
