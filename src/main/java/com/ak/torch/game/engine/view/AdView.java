/*
 * Base layout for ad views that lazily builds one GestureDetector, backed by a MyGestureListener,
 * to handle touch events.
 */
package com.ak.torch.game.engine.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.ak.common.AppContext;
import com.ak.torch.game.engine.view.listener.MyGestureListener;

public abstract class AdView extends RelativeLayout {
    public AdView(Context context) {
        super(context);
    }

    private GestureDetector gestureDetector;

    /**
     * 获取手势监听对象
     */
    public final GestureDetector getGestureDetector(View child) {
        // The detector is created on the first call only; later calls reuse it and ignore their
        // child argument.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(AppContext.getContext(),
                    new MyGestureListener(child));
        }
        return gestureDetector;
    }
}
