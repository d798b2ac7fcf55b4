// Stand-in for netroid written for this project: sends a JSONObject as JSON text and parses the
// answer into a JSONObject.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class JsonObjectRequest extends Request<JSONObject> {
    private final String mRequestBody;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Listener<JSONObject> listener) {
        super(method, url, listener);
        mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
    }

    /** GET when jsonRequest is null, POST otherwise. */
    public JsonObjectRequest(String url, JSONObject jsonRequest, Listener<JSONObject> listener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener);
    }

    @Override
    public byte[] getBody() {
        try {
            return mRequestBody == null ? null : mRequestBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always read as UTF-8 here; the library takes the charset from the
            // response headers.
            return Response.success(new JSONObject(new String(response.data, "UTF-8")), response);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
