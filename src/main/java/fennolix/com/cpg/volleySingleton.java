/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader built on it, both created on the
 * first getInstance call. The queue is made from the application context, so it does not keep the
 * first caller's activity alive.
 */
package fennolix.com.cpg;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

//one request queue and one image loader for the app
public class volleySingleton {
    private static volleySingleton mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private volleySingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache with the default sizeOf counts entries, not bytes, so it keeps at most 20
            // bitmaps and evicts the least recently used one.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two first calls on different threads build only one instance. Calls
     * after the first ignore their context.
     */
    public static synchronized volleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new volleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
