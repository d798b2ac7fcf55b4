/*
 * Singleton that keeps the feed data sources of the subscribe and my-uploaders scenes in step, and
 * also loads uploader tags and recommended uploaders. Each data source it creates is held weakly
 * and reports feed changes back to it, so a change from one source is pushed into every other live
 * source. Uploaders passed to listenUploader push their own changes into all live sources. It also
 * holds a flag that UploaderModelImpl sets after a successful follow or unfollow.
 */
package com.baidu.gif.model.impl;

import com.baidu.gif.MyApplication;
import com.baidu.gif.api.APIRequester;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.bean.UploaderBean;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.model.UploadersModel;
import com.baidu.gif.model.impl.datasource.BaseFeedsDataSourceImpl;
import com.baidu.gif.model.impl.datasource.MyUploadersDataSourceImpl;
import com.baidu.gif.model.impl.datasource.UploadersDataSourceImpl;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadersModelImpl implements UploadersModel, BaseFeedsDataSourceImpl.OnFeedChangeListener {
    /**
     * Built eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final UploadersModel INSTANCE = new UploadersModelImpl();

    /**
     * Weak references keep this set from holding data sources alive; cleared entries are skipped
     * while iterating, but they are never removed here.
     */
    private Set<WeakReference<BaseFeedsDataSourceImpl>> mDataSources;

    private APIRequester mAPIRequester;
    /**
     * Once set to true it stays true until some caller passes false to the setter.
     */
    private boolean mUploaderSubscribedChanged;

    private UploadersModelImpl() {
        mDataSources = new HashSet<WeakReference<BaseFeedsDataSourceImpl>>();
        mAPIRequester = new APIRequester();
        mAPIRequester.setCuid(MyApplication.getCUID());
    }

    public static UploadersModel getInstance() {
        return INSTANCE;
    }

    @Override
    public FeedsDataSource newDataSource(final FeedsScene scene, ChannelBean channel) {
        final Class<?> clazz;

        // Only SUBSCRIBE and MY_UPLOADERS get a data source; any other scene returns null.
        if (FeedsScene.SUBSCRIBE == scene) {
            clazz = UploadersDataSourceImpl.class;
        } else if (FeedsScene.MY_UPLOADERS == scene) {
            clazz = MyUploadersDataSourceImpl.class;
        } else {
            return null;
        }

        BaseFeedsDataSourceImpl impl;

        try {
            // The chosen class needs a public constructor taking a ChannelBean. If the lookup or
            // construction fails, or the instance is not a BaseFeedsDataSourceImpl, the exception
            // is caught and null is returned.
            final Constructor<?> constructor = clazz.getConstructor(ChannelBean.class);
            impl = (BaseFeedsDataSourceImpl) constructor.newInstance(channel);
            impl.setOnFeedChangeListener(this);
            // Listening is switched on so that this singleton hears the source's feed changes
            // through onFeedChange.
            impl.setListenFeedChangeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // A source is added only after construction succeeds, and each call adds a fresh
        // WeakReference, so every source gets its own entry.
        mDataSources.add(new WeakReference<BaseFeedsDataSourceImpl>(impl));

        return impl;
    }

    @Override
    public void listenUploader(UploaderBean uploader) {
        uploader.addOnFeedChangeListener(new BaseFeedBean.OnFeedChangeListener() {
            @Override
            public void onFeedChange(BaseFeedBean feed) {
                // Unlike onFeedChange, this listener skips no source: every live data source
                // receives the bean's change.
                for (WeakReference<BaseFeedsDataSourceImpl> sourceRef : mDataSources) {
                    BaseFeedsDataSourceImpl ds = sourceRef.get();
                    if (null != ds) {
                        ds.synchronizeFeed(feed);
                    }
                }
            }
        });
    }

    @Override
    public void loadUploaderTags(final OnLoadUploaderTagsListener l) {
        mAPIRequester.request(Request.Method.GET, "http://gifapp.example/app/v3/op/tags", null, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A non-zero code or a missing result yields null tags with a null error.
                        List<String> tags = parseTagsResponse(response);
                        l.onLoadUploaderTags(tags, null);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        l.onLoadUploaderTags(null, error);
                    }
                });
    }

    @Override
    public void loadRecommendedUploaders(final OnLoadRecommendedUploadersListener l) {
        mAPIRequester.request(Request.Method.GET, "http://gifapp.example/app/v3/op/uploader", null, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A non-zero code or a missing result yields a null list with a null
                        // error, so the listener must handle null on both arguments.
                        List<UploaderBean> uploaders = parseUploadersResponse(response);
                        l.onLoadRecommendedUploaders(uploaders, null);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        l.onLoadRecommendedUploaders(null, error);
                    }
                });
    }

    @Override
    public void cancelAll() {
        mAPIRequester.cancelAll();
    }

    @Override
    public boolean isUploaderSubscribedChanged() {
        return mUploaderSubscribedChanged;
    }

    @Override
    public void setUploaderSubscribedChanged(boolean changed) {
        mUploaderSubscribedChanged = changed;
    }

    @Override
    public void onFeedChange(BaseFeedsDataSourceImpl from, BaseFeedBean feed) {
        for (WeakReference<BaseFeedsDataSourceImpl> sourceRef : mDataSources) {
            BaseFeedsDataSourceImpl ds = sourceRef.get();
            // The reporting source is skipped because it already holds the change; for example,
            // with three live sources, a change from one is synchronized into the other two.
            if (null != ds && from != ds) {
                ds.synchronizeFeed(feed);
            }
        }
    }

    private List<String> parseTagsResponse(JSONObject response) {
        List<String> tags = null;

        try {
            int code = response.getInt("code");

            if (0 != code) {
                return null;
            }

            JSONArray result = response.getJSONArray("result");
            final Gson gson = new Gson();
            // The raw List.class leaves element types to Gson's default mapping of JSON values, so
            // a JSON array of strings comes back as Strings.
            tags = gson.fromJson(result.toString(), List.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tags;
    }

    private List<UploaderBean> parseUploadersResponse(JSONObject response) {
        List<UploaderBean> uploaders = null;

        try {
            int code = response.getInt("code");

            if (0 != code) {
                return null;
            }

            JSONArray result = response.getJSONArray("result");
            final Gson gson = new Gson();
            // TypeToken keeps the UploaderBean element type, which erasure would lose with a plain
            // List class.
            Type type = new TypeToken<List<UploaderBean>>() {
            }.getType();
            uploaders = gson.fromJson(result.toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return uploaders;
    }
}
