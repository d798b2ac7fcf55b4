// Stand-in for netroid written for this project: loads images through the queue, with a memory
// cache in front of the queue's disk cache.
package com.duowan.mobile.netroid.toolbox;

import android.graphics.Bitmap;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.LruCache;
import com.duowan.mobile.netroid.request.ImageRequest;

import java.util.concurrent.TimeUnit;

public class ImageLoader {
    private final RequestQueue mRequestQueue;
    private final LruCache<String, Bitmap> mCache;

    /** cacheSize is in bytes of bitmap memory. */
    public ImageLoader(RequestQueue requestQueue, int cacheSize) {
        mRequestQueue = requestQueue;
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * A cached image goes to the listener at once and null is returned; otherwise the returned
     * request delivers it later and can be cancelled.
     */
    public Request<Bitmap> get(final String url, final Listener<Bitmap> listener) {
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            listener.onSuccess(cached);
            return null;
        }
        Request<Bitmap> request = new ImageRequest(url, new Listener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                mCache.put(url, bitmap);
                listener.onSuccess(bitmap);
            }

            @Override
            public void onError(NetroidError error) {
                listener.onError(error);
            }
        });
        request.setCacheExpireTime(TimeUnit.DAYS, 7);
        return mRequestQueue.add(request);
    }
}
