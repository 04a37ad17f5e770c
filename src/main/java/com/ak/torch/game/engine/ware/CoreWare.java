/*
 * Holds the state every ware shares: the space id, a lazily built loader and a destroyed flag.
 * Subclasses handle their own codes and then call invoke here, which sends the load, key and
 * destroy codes to the loader. After the destroy code, every later call through this method only
 * logs and returns null.
 */
package com.ak.torch.game.engine.ware;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.game.engine.ware.loader.ILoader;
import com.ak.base.log.Logger;

abstract class CoreWare implements BridgeObject {

    private final String spaceId;
    private ILoader loader;
    private boolean destroyed;

    public CoreWare(String spaceId) {
        this.spaceId = spaceId;
    }

    @Override
    public Object invoke(int methodCode, Object... objs) {
        if (destroyed) {
            Logger.log("CoreWare has been destroyed");
            return null;
        }
        switch (methodCode) {
            case 2103001:
                getLoader().loadAds();
                break;
            case 2103003:
                return getLoader().getKey();
            case 2103002:
                // Set before the loader is torn down, so any later invoke through here returns
                // early.
                destroyed = true;
                getLoader().destroy();
                break;
            default:
                break;
        }
        return null;
    }

    protected final ILoader getLoader() {
        // Built on first use, so the subclass fields that buildLoader reads are already set by
        // then; later calls reuse the same loader.
        loader = loader == null ? buildLoader() : loader;
        return loader;
    }

    protected abstract ILoader buildLoader();

    public String getSpaceId() {
        return spaceId;
    }
}
