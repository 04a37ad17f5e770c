package com.ak.torch.base.action;

/**
 * Single-method contract for asking whether something is ready.
 */
public interface Availability {
    boolean isReady();
}
