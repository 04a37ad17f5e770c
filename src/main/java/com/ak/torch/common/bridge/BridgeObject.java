/*
 * Arguments and result are untyped Object values whose meaning depends on code, so callers cast
 * them.
 */
package com.ak.torch.common.bridge;

/**
 * Host contract: every object the host and the plug-in hand each other is called through one
 * numbered method. The host ships the same interface.
 */
public interface BridgeObject {
    Object invoke(int code, Object... args);
}
