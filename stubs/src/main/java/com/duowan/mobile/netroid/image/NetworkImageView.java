// Stand-in for netroid written for this project: an ImageView that shows an image from a URL.
package com.duowan.mobile.netroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {
    private int mDefaultImageId;
    private Request<Bitmap> mRequest;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shown while an image loads, when it fails, and for an empty URL. */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /** Replaces any load still running for an earlier URL. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        mRequest = imageLoader.get(url, new Listener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                mRequest = null;
                setImageBitmap(bitmap);
            }
        });
    }
}
