// Stand-in for the Weibo SDK (a service that is not rebuilt; API as this app calls it): a link to
// share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
    public String title;
    public String description;
    public String actionUrl;
    public String identify;
    /** The thumbnail as JPEG bytes. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap thumb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
