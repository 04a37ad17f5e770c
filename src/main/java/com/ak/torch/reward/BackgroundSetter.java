/*
 * Runnable that copies the video view's current frame into the background of the overlay layout,
 * so the overlay shows a still image.
 */
package com.ak.torch.reward;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ak.torch.d.view.FixedSizeLayout;
import com.ak.torch.d.view.VideoTextureView;

final class BackgroundSetter implements Runnable {

    private VideoTextureView bitmapSource;
    private FixedSizeLayout targetView;

    BackgroundSetter(VideoTextureView bitmapSource, FixedSizeLayout targetView) {
        this.bitmapSource = bitmapSource;
        this.targetView = targetView;
    }

    @Override
    public final void run() {
        // The frame is read when run executes, not when the task is built; a null bitmap leaves
        // the background as it was.
        Bitmap bitmap = bitmapSource.getBitmap();
        if (bitmap != null) {
            targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
}
