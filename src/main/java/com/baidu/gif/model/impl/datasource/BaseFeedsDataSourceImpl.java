/*
 * Keeps one channel's feed list, plus a separate set of extra (ad) feeds and banner image ads, in
 * step with server responses. Subclasses send page requests through the shared mAPIRequester and
 * pass each JSON answer to parseResponse. They then call replaceFeeds, prependFeeds or
 * appendFeeds, and updateExtraFeeds. These register this object as a change listener on every
 * added feed and, while listening is enabled, index the feeds by id in mFeedMap. loadUserStatus
 * then asks the server which per-user statuses hold for content feeds and sets the matching
 * boolean fields by reflection. synchronizeFeed copies an outside feed's state into the indexed
 * copy without forwarding the change callback.
 */
package com.baidu.gif.model.impl.datasource;

import com.baidu.gif.MyApplication;
import com.baidu.gif.api.APIRequester;
import com.baidu.gif.bean.BaseContentFeedBean;
import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.bean.BeanUtils;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.bean.FeedDisplayConfigBean;
import com.baidu.gif.bean.FeedType;
import com.baidu.gif.bean.GifAdBean;
import com.baidu.gif.bean.GifFeedBean;
import com.baidu.gif.bean.ImageAdBean;
import com.baidu.gif.bean.TextFeedBean;
import com.baidu.gif.bean.UploaderBean;
import com.baidu.gif.bean.VideoAdBean;
import com.baidu.gif.bean.VideoFeedBean;
import com.baidu.gif.model.FeedsDataSource;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFeedsDataSourceImpl implements FeedsDataSource, BaseFeedBean.OnFeedChangeListener {
    /**
     * Page size asked of the server; subclasses send it as the "n" parameter.
     */
    protected static final int LOAD_FEEDS_SIZE = 20;

    protected OnFeedChangeListener mOnFeedChangeListener;

    protected ChannelBean mChannel;

    protected APIRequester mAPIRequester;

    protected Map<String, ?> mParams;

    protected List<BaseFeedBean> mFeeds = new ArrayList<BaseFeedBean>();

    protected List<ImageAdBean> mBannerImageAds;

    protected List<BaseFeedBean> mExtraFeeds;

    /**
     * Ad version last accepted by updateExtraFeeds, sent back with each page request; it stays 0
     * until the first accepted version.
     */
    protected int mExtraVersion;

    /**
     * While true, mFeedMap is non-null and holds every feed in mFeeds and mExtraFeeds by id; while
     * false it is null.
     */
    protected boolean mListenFeedChangeEnabled;

    protected Map<String, BaseFeedBean> mFeedMap;

    /**
     * Set only for the duration of synchronizeFeed so that onFeedChange forwards nothing while a
     * feed is being assigned.
     */
    protected boolean mSynchronizingFeed;

    public BaseFeedsDataSourceImpl(ChannelBean channel) {
        mAPIRequester = new APIRequester();

        mChannel = channel;
        // Every request made through this requester carries the application's CUID.
        mAPIRequester.setCuid(MyApplication.getCUID());
    }

    @Override
    public void setListenFeedChangeEnabled(boolean enable) {
        // Acts only on a real change, so enabling twice does not rebuild the index and disabling
        // drops it in one step.
        if (mListenFeedChangeEnabled != enable) {
            if (enable) {
                mFeedMap = new HashMap<String, BaseFeedBean>();

                for (BaseFeedBean feed : mFeeds) {
                    mFeedMap.put(feed.getId(), feed);
                }
                if (mExtraFeeds != null) {
                    // Extra feeds are put after the main feeds, so when both share an id the index
                    // points at the extra feed.
                    for (BaseFeedBean feed : mExtraFeeds) {
                        mFeedMap.put(feed.getId(), feed);
                    }
                }
            } else {
                mFeedMap = null;
            }

            mListenFeedChangeEnabled = enable;
        }
    }

    @Override
    public void cancelAllLoadFeeds() {
        mAPIRequester.cancelAll();
    }

    public List<BaseFeedBean> getFeeds() {
        return mFeeds;
    }

    @Override
    public void removeFeed(BaseFeedBean feed) {
        // Detaches first so the removed feed can no longer reach mOnFeedChangeListener through
        // this object.
        feed.removeOnFeedChangeListener(this);

        mFeeds.remove(feed);
        if (mFeedMap != null) {
            // Removal is by id, so an extra feed with the same id also leaves the index.
            mFeedMap.remove(feed.getId());
        }
    }

    @Override
    public void removeAllFeeds() {
        for (BaseFeedBean feed : mFeeds) {
            feed.removeOnFeedChangeListener(this);
        }

        mFeeds.clear();
        if (mFeedMap != null) {
            // Main feeds leave the index here; the extras are re-added just below.
            mFeedMap.clear();

            // 把APP广告保留在索引中
            if (mExtraFeeds != null) {
                for (BaseFeedBean feed : mExtraFeeds) {
                    mFeedMap.put(feed.getId(), feed);
                }
            }
        }
    }

    @Override
    public List<BaseFeedBean> getExtraFeeds() {
        return mExtraFeeds;
    }

    public List<ImageAdBean> getBannerImageAds() {
        return mBannerImageAds;
    }

    @Override
    public void setParams(Map<String, ?> params) {
        mParams = params;
    }

    /**
     * Receives feed changes forwarded from any feed this data source is registered on, together
     * with the data source they came from.
     */
    public interface OnFeedChangeListener {
        public void onFeedChange(BaseFeedsDataSourceImpl dataSource, BaseFeedBean feed);
    }

    @Override
    public void onFeedChange(BaseFeedBean feed) {
        // Changes raised while synchronizeFeed runs are swallowed, so copying state in does not
        // echo back to the listener.
        if (!mSynchronizingFeed && mOnFeedChangeListener != null) {
            mOnFeedChangeListener.onFeedChange(this, feed);
        }
    }

    public void setOnFeedChangeListener(OnFeedChangeListener listener) {
        mOnFeedChangeListener = listener;
    }

    /**
     * Does nothing unless listening is enabled, and only updates a feed already indexed under the
     * same id; a feed that is not indexed is ignored.
     */
    public void synchronizeFeed(BaseFeedBean feed) {
        if (mListenFeedChangeEnabled) {
            mSynchronizingFeed = true;

            BaseFeedBean f = mFeedMap.get(feed.getId());
            if (f != null) {
                f.assign(feed);
            }

            mSynchronizingFeed = false;
        }
    }

    /**
     * Only content feeds are sent; if none are present no request is made. The body is
     * {"_id":[ids]}, and on code 0 each feed's status object is read from "result" under its own
     * id.
     */
    protected void loadUserStatus(final List<BaseFeedBean> feeds) {
        JSONArray jsonArray = new JSONArray();
        for (BaseFeedBean feed : feeds) {
            if (feed instanceof BaseContentFeedBean) {
                jsonArray.put(feed.getId());
            }
        }

        if (jsonArray.length() == 0) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_id", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        mAPIRequester.request(Request.Method.POST, "http://feeds.example/app/v2/user/check", null, jsonObject,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                JSONObject result = response.getJSONObject("result");
                                if (result != null) {
                                    for (BaseFeedBean feed : feeds) {
                                        // Only content feeds were asked about.
                                        if (!(feed instanceof BaseContentFeedBean)) {
                                            continue;
                                        }
                                        // If the result lacks an id, getJSONObject throws, which
                                        // ends the loop, so later feeds in the list get no status.
                                        JSONObject status = result.getJSONObject(feed.getId());
                                        setFeedStatus(feed, status);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns {feeds, extraFeeds, bannerImageAds, extraVersion}, or null when "code" is not 0 or
     * the JSON is malformed. Each list may be null when its key is absent. For example,
     * {"code":0,"result":{"data":[...]}} gives {list, null, null, -1}.
     */
    protected Object[] parseResponse(JSONObject response) {
        Object[] parsed = null;

        try {
            int code = response.getInt("code");
            if (code == 0) {
                JSONObject result = response.getJSONObject("result");

                List<BaseFeedBean> feeds = null;
                List<BaseFeedBean> extraFeeds = null;
                List<ImageAdBean> bannerImageAds = null;
                // -1 marks a response without an ad version; updateExtraFeeds ignores any negative
                // version.
                int extraVersion = -1;

                if (!result.isNull("data")) {
                    JSONArray data = result.getJSONArray("data");
                    feeds = parseFeedsJson(data);
                }

                if (!result.isNull("adv")) {
                    JSONObject adv = result.getJSONObject("adv");

                    if (!adv.isNull("data")) {
                        JSONArray data = adv.getJSONArray("data");
                        extraFeeds = parseFeedsJson(data);
                    }
                    if (!adv.isNull("banner")) {
                        JSONArray banner = adv.getJSONArray("banner");
                        bannerImageAds = parseImageAdsJson(banner);
                    }
                    if (!adv.isNull("version")) {
                        extraVersion = adv.getInt("version");
                    }
                }

                parsed = new Object[]{feeds, extraFeeds, bannerImageAds, extraVersion};
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsed;
    }

    /**
     * The bean class comes from the channel type. FEEDS channels pick it by each item's "type"
     * string and skip unknown types. UPLOADERS channels map every item to UploaderBean. Any other
     * channel type yields an empty list. A JSONException, such as an item without "type", makes
     * the whole result null.
     */
    private List<BaseFeedBean> parseFeedsJson(JSONArray jsonArray) {
        Gson gson;
        List<BaseFeedBean> feeds = null;

        try {
            // Date fields in the feed JSON are parsed with this pattern.
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            feeds = new ArrayList<BaseFeedBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                BaseFeedBean feed = null;

                JSONObject item = jsonArray.getJSONObject(i);
                if (ChannelBean.ChannelType.FEEDS == mChannel.getType()) {
                    switch (item.getString("type")) {
                        case "gif":
                            feed = gson.fromJson(item.toString(), GifFeedBean.class);
                            // The feed kind is set after Gson builds the bean, from the matched
                            // type string.
                            feed.seteType(FeedType.GIF);
                            break;

                        case "video":
                            feed = gson.fromJson(item.toString(), VideoFeedBean.class);
                            feed.seteType(FeedType.VIDEO);
                            break;

                        case "text":
                            feed = gson.fromJson(item.toString(), TextFeedBean.class);
                            feed.seteType(FeedType.TEXT);
                            break;

                        case "gif_ad":
                            feed = gson.fromJson(item.toString(), GifAdBean.class);
                            feed.seteType(FeedType.GIF_AD);
                            break;

                        case "video_ad":
                            feed = gson.fromJson(item.toString(), VideoAdBean.class);
                            feed.seteType(FeedType.VIDEO_AD);
                            break;

                        case "image_ad":
                            feed = gson.fromJson(item.toString(), ImageAdBean.class);
                            feed.seteType(FeedType.IMAGE_AD);
                            break;
                    }
                } else if (ChannelBean.ChannelType.UPLOADERS == mChannel.getType()) {
                    feed = gson.fromJson(item.toString(), UploaderBean.class);
                    feed.seteType(FeedType.UPLOADER);
                }

                if (feed != null) {
                    feeds.add(feed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            feeds = null;
        }

        return feeds;
    }

    /**
     * Keeps only items of type "image_ad", and only for FEEDS channels; anything else gives an
     * empty list. A JSONException makes the result null.
     */
    private List<ImageAdBean> parseImageAdsJson(JSONArray jsonArray) {
        Gson gson;
        List<ImageAdBean> imageAds = null;

        try {
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            imageAds = new ArrayList<ImageAdBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (ChannelBean.ChannelType.FEEDS == mChannel.getType() && "image_ad".equals(item.getString("type"))) {
                    ImageAdBean imageAd = gson.fromJson(item.toString(), ImageAdBean.class);
                    imageAd.seteType(FeedType.IMAGE_AD);
                    imageAds.add(imageAd);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            imageAds = null;
        }

        return imageAds;
    }

    /**
     * Reads a string from the response's "result" object; returns null if either one is missing.
     */
    protected String getStringResult(JSONObject response, String name) {
        String ret = null;

        try {
            JSONObject result = response.getJSONObject("result");
            ret = result.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Same as getStringResult for ints, but it returns 0 when the value is missing, so 0 cannot be
     * told apart from absence.
     */
    protected int getIntResult(JSONObject response, String name) {
        int ret = 0;

        try {
            JSONObject result = response.getJSONObject("result");
            ret = result.getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private void setFeedStatus(BaseFeedBean feed, JSONObject status) {
        try {
            Iterator<String> it = status.keys();
            while (it.hasNext()) {
                String key = it.next();
                // A non-boolean value throws here, which stops processing of the remaining keys.
                boolean value = status.getBoolean(key);
                if (value) {
                    key += "Status";
                    String propertyName = null;

                    Class clazz = feed.getClass();
                    searchClass: while (clazz != null) {
                        Field[] fields = clazz.getDeclaredFields();
                        for (Field field : fields) {
                            SerializedName serializeName = field.getAnnotation(SerializedName.class);
                            if (serializeName != null) {
                                if (key.equals(serializeName.value())) {
                                    propertyName = field.getName();
                                    break searchClass;
                                }
                            } else {
                                if (key.equals(field.getName())) {
                                    propertyName = key;
                                    break searchClass;
                                }
                            }
                        }
                        clazz = clazz.getSuperclass();
                    }

                    if (propertyName != null) {
                        try {
                            BeanUtils.setBoolean(feed, propertyName,
                                    true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the contents of the same mFeeds list, so any reference obtained from getFeeds sees the
     * new feeds. The index is rebuilt with the extras first and the new feeds after. On a shared
     * id, the main feed wins here.
     */
    protected void replaceFeeds(List<BaseFeedBean> feeds) {
        for (BaseFeedBean feed : mFeeds) {
            feed.removeOnFeedChangeListener(this);
        }

        mFeeds.clear();
        mFeeds.addAll(feeds);

        if (mFeedMap != null) {
            mFeedMap.clear();

            // 把APP广告保留在索引中
            if (mExtraFeeds != null) {
                for (BaseFeedBean feed : mExtraFeeds) {
                    mFeedMap.put(feed.getId(), feed);
                }
            }
        }

        for (BaseFeedBean feed : feeds) {
            if (mListenFeedChangeEnabled) {
                // mFeedMap is non-null whenever the flag is true, so no null check is needed.
                mFeedMap.put(feed.getId(), feed);
            }
            feed.addOnFeedChangeListener(this);
        }
    }

    /**
     * New feeds go in front in their given order, with no de-duplication against feeds already
     * held. On a repeated id, the index points at the new feed.
     */
    protected void prependFeeds(List<BaseFeedBean> feeds) {
        mFeeds.addAll(0, feeds);

        for (BaseFeedBean feed : feeds) {
            if (mListenFeedChangeEnabled) {
                mFeedMap.put(feed.getId(), feed);
            }
            feed.addOnFeedChangeListener(this);
        }
    }

    /**
     * Adds to the end, with the same listener and index handling as prependFeeds.
     */
    protected void appendFeeds(List<BaseFeedBean> feeds) {
        mFeeds.addAll(feeds);

        for (BaseFeedBean feed : feeds) {
            if (mListenFeedChangeEnabled) {
                mFeedMap.put(feed.getId(), feed);
            }
            feed.addOnFeedChangeListener(this);
        }
    }

    /**
     * A negative version means the response had no ad version, so the current extras and banners
     * stay. A version without extras (no "data") leaves no extra feeds.
     */
    protected void updateExtraFeeds(List<BaseFeedBean> extraFeeds, List<ImageAdBean> bannerImageAds, int version) {
        if (version >= 0) {
            if (extraFeeds == null) {
                extraFeeds = new ArrayList<>();
            }
            // A display record moves from an old extra feed to a new one only when both the feed
            // id and the display config id match. For example, old ad "a" with config "c1" passes
            // its record to new ad "a" with config "c1", but not to one with "c2".
            if (mExtraFeeds != null) {
                for (BaseFeedBean oldFeed : mExtraFeeds) {
                    FeedDisplayConfigBean oldDisplayConfig = oldFeed.getDisplayConfig();
                    if (oldDisplayConfig != null) {
                        for (BaseFeedBean newFeed : extraFeeds) {
                            FeedDisplayConfigBean newDisplayConfig = newFeed.getDisplayConfig();
                            if (newDisplayConfig != null
                                    && oldFeed.getId().equals(newFeed.getId())
                                    && oldDisplayConfig.getId().equals(newDisplayConfig.getId())) {
                                newFeed.setDisplayRecord(oldFeed.getDisplayRecord());
                                break;
                            }
                        }
                    }

                    // Every old extra is detached and unindexed, whether or not its record was
                    // carried over.
                    oldFeed.removeOnFeedChangeListener(this);
                    if (mFeedMap != null) {
                        mFeedMap.remove(oldFeed.getId());
                    }
                }
            }

            for (BaseFeedBean feed : extraFeeds) {
                if (mListenFeedChangeEnabled) {
                    mFeedMap.put(feed.getId(), feed);
                }
                feed.addOnFeedChangeListener(this);
            }

            // The new extras get their user statuses just like main feeds.
            loadUserStatus(extraFeeds);

            mExtraFeeds = extraFeeds;
            // Banners are replaced together with the extras, even with null when the response had
            // none.
            mBannerImageAds = bannerImageAds;
            mExtraVersion = version;
        }
    }
}
