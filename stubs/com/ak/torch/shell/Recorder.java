/*
 * Stand-in for the host's callback objects: a BridgeObject the host hands to the plug-in (ad load listener target
 * 73101/73102, APK download listener 78001-78008). It records every call; a test or the host example waits on it.
 */
package com.ak.torch.shell;

import com.ak.torch.common.bridge.BridgeObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Recorder implements BridgeObject {

    /** One recorded call. */
    public record Call(int code, Object[] args) {
    }

    public final BlockingQueue<Call> calls = new LinkedBlockingQueue<>();

    @Override
    public Object invoke(int code, Object... args) {
        calls.add(new Call(code, args));
        return null;
    }

    /** The next recorded call, or null when none came within the timeout. */
    public Call next(long timeoutMs) throws InterruptedException {
        return calls.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
