// Stand-in for netroid written for this project: fetches and decodes an image.
package com.duowan.mobile.netroid.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;

public class ImageRequest extends Request<Bitmap> {

    public ImageRequest(String url, Listener<Bitmap> listener) {
        super(Method.GET, url, listener);
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // The image is decoded at full size here; the library's request can scale it to a maximum
        // width and height.
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        }
        return Response.success(bitmap, response);
    }
}
