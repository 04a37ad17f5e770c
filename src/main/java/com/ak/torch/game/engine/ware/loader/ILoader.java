/*
 * The contract every ware uses to drive its loader: set the space id and listener, load, read the
 * current ad's source as its key, and destroy.
 */
package com.ak.torch.game.engine.ware.loader;

import com.ak.torch.game.common.listeners.AdListener;

public interface ILoader {
    int getDisplayType();
    ILoader setSpaceId(String spaceId);
    ILoader setAdListener(AdListener adListener);
    ILoader loadAds();
    String getKey();
    void destroy();
}
