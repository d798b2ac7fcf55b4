/*
 * Loads one uploader's profile and follows or unfollows an uploader through APIRequester, handing
 * each result to a listener the caller supplies. A loaded uploader is first registered with the
 * UploadersModelImpl singleton so its feed changes reach the data sources. It is then passed to
 * the listener, and only after that a second POST fetches its subscribed flag and writes it onto
 * that same bean. A successful follow or unfollow sets the singleton's subscribed-changed flag.
 */
package com.baidu.gif.model.impl;

import com.baidu.gif.MyApplication;
import com.baidu.gif.api.APIRequester;
import com.baidu.gif.bean.UploaderBean;
import com.baidu.gif.model.UploaderModel;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploaderModelImpl implements UploaderModel {
    /**
     * cancelAll acts only on this requester; the singleton builds its own separate one.
     */
    private APIRequester mAPIRequester;

    public UploaderModelImpl() {
        mAPIRequester = new APIRequester();
        // The device CUID is set once here, before any request can be made.
        mAPIRequester.setCuid(MyApplication.getCUID());
    }

    @Override
    public void loadUploader(String uploaderId, final OnLoadUploaderListener l) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The id travels in params, and the URL below carries an {id} placeholder for it.
        params.put("id", uploaderId);

        mAPIRequester.request(Request.Method.GET, "http://gifapp.example/app/v3/uploader/{id}", params, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The result is null for a non-zero code or a missing code or result, so
                        // the listener can receive a null uploader together with a null error.
                        final UploaderBean uploader = parseUploaderResponse(response);

                        // Registering before the listener call means any change the listener makes
                        // to the bean already reaches the data sources.
                        if (null != uploader)
                            UploadersModelImpl.getInstance().listenUploader(uploader);

                        l.onLoadUploader(uploader, null);
                        // The subscribed status arrives later on the same bean the listener
                        // already holds, so it is not yet known when onLoadUploader runs.
                        if (null != uploader)
                            loadSubscribedStatus(uploader);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        l.onLoadUploader(null, error);
                    }
                });
    }

    @Override
    public void subscribeUploader(final String uploaderId, final boolean subscribe,
                                  final OnSubscribeUploaderListener l) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", uploaderId);

        String url = subscribe ? "http://gifapp.example/app/v3/uploader/{id}/follow"
                : "http://gifapp.example/app/v3/uploader/{id}/unfollow";

        mAPIRequester.request(Request.Method.GET, url, params, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Stays false if code is missing or not an integer, because the exception skips
                // the assignment.
                boolean success = false;

                try {
                    int code = response.getInt("code");

                    // Codes 0 and 2 both count as success; every other code is a failure.
                    if (0 == code || 2 == code) {
                        success = true;
                    } else {
                        success = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                l.onSubscribeUploader(uploaderId, subscribe, success, null);

                if (success) {
                    // Only a success sets the shared flag to true; nothing in this class clears
                    // it.
                    UploadersModelImpl.getInstance().setUploaderSubscribedChanged(true);
                }
            }

            @Override
            public void onError(NetroidError error) {
                l.onSubscribeUploader(uploaderId, subscribe, false, error);
            }
        });
    }

    @Override
    public void cancelAll() {
        mAPIRequester.cancelAll();
    }

    /**
     * Returns null when code is non-zero, or when code or result is missing; otherwise returns the
     * result object mapped onto UploaderBean by Gson.
     */
    private UploaderBean parseUploaderResponse(JSONObject response) {
        UploaderBean uploader = null;

        try {
            int code = response.getInt("code");

            if (0 != code) {
                return null;
            }

            JSONObject result = response.getJSONObject("result");
            final Gson gson = new Gson();
            uploader = gson.fromJson(result.toString(), UploaderBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return uploader;
    }

    private void loadSubscribedStatus(final UploaderBean uploader) {
        // The request body is {"uploader": [id]}, a one-element array holding this uploader's id.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(uploader.getId());

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uploader", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, no request is sent and the bean keeps whatever
            // subscribed value it was parsed with.
            return;
        }

        mAPIRequester.request(Request.Method.POST, "http://gifapp.example/app/v3/user/follow_stat", null,
                jsonObject, new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            final int code = response.getInt("code");
                            if (0 == code) {
                                final JSONObject result = response.getJSONObject("result");
                                if (null != result) {
                                    // The result object is keyed by uploader id; a missing key
                                    // throws, and the exception is caught, so the bean's flag
                                    // stays unchanged.
                                    boolean subscribed = result.getBoolean(uploader.getId());
                                    uploader.setSubscribed(subscribed);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
