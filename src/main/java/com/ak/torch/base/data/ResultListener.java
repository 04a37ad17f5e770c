/*
 * Callback that receives a loaded ad list, or an error code and message.
 */
package com.ak.torch.base.data;

import java.util.List;

public interface ResultListener {
    void onLoaded(List ads);

    void onError(int code, String msg);
}
