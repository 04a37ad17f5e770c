/*
 * Callback interface with start, pause, resume and destroy hooks.
 */
package com.ak.torch.d.host;

public interface LifecycleCallback {
    void onStart();

    void onPause();

    void onResume();

    void destroy();
}
