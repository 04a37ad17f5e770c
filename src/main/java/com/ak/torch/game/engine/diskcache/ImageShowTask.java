/*
 * Main-thread step that finishes a successful load started by ImageLoadTask: it shows the decoded
 * bitmap and then passes the url, as given to load, to every listener.
 */
package com.ak.torch.game.engine.diskcache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ak.torch.game.engine.image.RenderListener;

/**
 * Runs on the main thread: sets the bitmap, then tells the single listener and the added ones.
 */
final class ImageShowTask implements Runnable {

    private final ImageLoader loader;
    private final String url;
    private final ImageView view;
    private final Bitmap bitmap;

    ImageShowTask(ImageLoader loader, String url, ImageView view, Bitmap bitmap) {
        this.loader = loader;
        this.url = url;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        view.setImageBitmap(bitmap);
        // The single listener is read once into a local, so a setListener from another thread
        // cannot null it between the check and the call.
        RenderListener listener = loader.listener;
        if (listener != null) {
            listener.onRender(url);
        }
        for (RenderListener renderListener : loader.renderListeners) {
            renderListener.onRender(url);
        }
    }
}
