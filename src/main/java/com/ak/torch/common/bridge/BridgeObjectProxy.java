/*
 * Subclasses add typed methods that call invoke with fixed codes. A null target throws
 * NullPointerException on the first call.
 */
package com.ak.torch.common.bridge;

/**
 * Host contract: forwards every call to the wrapped target.
 */
public class BridgeObjectProxy implements BridgeObject {
    private final BridgeObject target;

    public BridgeObjectProxy(BridgeObject target) {
        this.target = target;
    }

    @Override
    public Object invoke(int code, Object... args) {
        return target.invoke(code, args);
    }
}
