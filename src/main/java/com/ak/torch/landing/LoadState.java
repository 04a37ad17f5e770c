/*
 * Mutable load status shared by the landing page's clients and listeners; pending marks a
 * page-finished report that is still owed.
 */
package com.ak.torch.landing;

final class LoadState {

    static final int LOAD_ERROR = 4;
    static final int LOAD_FINISHED = 3;
    static final int LOAD_START = 6;
    static final int LOAD_DEFAULT = 1;
    static final int LOAD_RELOAD = 5;
    boolean pending = true;
    int state = LOAD_DEFAULT;

    public void reset() {
        state = LOAD_DEFAULT;
        pending = true;
    }

}
