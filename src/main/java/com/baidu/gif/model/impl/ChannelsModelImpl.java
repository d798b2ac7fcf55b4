/*
 * Supplies the channel tab lists for each feed scene from a single shared instance. loadChannels
 * fetches the tab list from the server through one APIRequester set up with the app's CUID, parses
 * it with Gson and, when parsing yields a list, caches it in mChannels. getChannels then builds
 * per-scene lists: MAIN and CROSS use that cached list when it has entries and built-in defaults
 * otherwise, while the other scenes always get fixed lists. Calling getChannels before a load
 * finishes yields the defaults, and cancelAll drops pending requests.
 */
package com.baidu.gif.model.impl;

import com.baidu.gif.MyApplication;
import com.baidu.gif.api.APIRequester;
import com.baidu.gif.bean.ChannelBean;
import com.baidu.gif.model.ChannelsModel;
import com.baidu.gif.model.FeedsScene;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsModelImpl implements ChannelsModel {

    /**
     * Created eagerly at class load; the private constructor means every caller shares this
     * instance and its cached channel list.
     */
    private static final ChannelsModel INSTANCE = new ChannelsModelImpl();

    public static ChannelsModel getInstance() {
        return INSTANCE;
    }

    private ChannelsModelImpl() {
        mAPIRequester = new APIRequester();
        mAPIRequester.setCuid(MyApplication.getCUID());
    }

    private APIRequester mAPIRequester;

    /**
     * Last successfully parsed server list; it is null until a load succeeds, and a failed or
     * rejected load leaves the previous list in place.
     */
    private List<ChannelBean> mChannels;

    @Override
    public List<ChannelBean> getChannels(FeedsScene scene) {
        // Stays null for any scene without a case below, so callers may receive null.
        List<ChannelBean> channels = null;
        switch (scene) {
            case MAIN:
                channels = getMainChannels();
                break;
            case CROSS:
                channels = getCrossChannels();
                break;
            case FAVORITE:
                channels = getFavoriteChannels();
                break;
            case SUBSCRIBE:
                channels = getSubscribeChannels();
                break;
            case MY_UPLOADERS:
                channels = getMyUploadersChannels();
                break;
            case UPLOADER:
                channels = getUploaderChannels();
                break;
            default:
                break;
        }

        return channels;
    }

    @Override
    public void loadChannels(final OnLoadChannelsListener l) {
        mAPIRequester.request(Request.Method.GET,
                "http://api.example/app/v3/op/tabs", null, null, new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null result (non-zero code or malformed JSON) is still passed to the
                        // listener with a null error, so the listener must check both arguments to
                        // tell "no data" apart from a network failure.
                        final List<ChannelBean> channels = parseChannelsResponse(response);
                        if (channels != null) {
                            mChannels = channels;
                        }

                        if (l != null) {
                            l.onLoadChannels(channels, null);
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // Network errors never touch mChannels, so earlier cached tabs survive.
                        if (l != null) {
                            l.onLoadChannels(null, error);
                        }
                    }
                });
    }

    @Override
    public void cancelAll() {
        mAPIRequester.cancelAll();
    }

    /**
     * Returns null when code is non-zero or the JSON lacks code or result; e.g.
     * {"code":0,"result":[...]} yields the Gson-mapped list, while {"code":1} yields null without
     * reading result.
     */
    private List<ChannelBean> parseChannelsResponse(JSONObject response) {
        List<ChannelBean> channels = null;
        try {
            int code = response.getInt("code");
            if (code != 0) {
                return null;
            }

            final JSONArray result = response.getJSONArray("result");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<ChannelBean> type, which
            // Gson needs in order to build ChannelBean elements rather than plain maps.
            Type type = new TypeToken<List<ChannelBean>>() {
            }.getType();
            channels = gson.fromJson(result.toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return channels;
    }

    private List<ChannelBean> getMainChannels() {
        List<ChannelBean> channels;
        // An empty server list counts as absent, so the defaults are used instead of showing no
        // tabs.
        if (mChannels != null && !mChannels.isEmpty()) {
            // A copy is returned so callers can reorder or trim their list without changing the
            // cache.
            channels = new ArrayList<>(mChannels);
        } else {
            // Defaults are ids 6, 3, 4 and 5, each URL built from the same template with a
            // different channel segment.
            channels = new ArrayList<>();
            // 精选
            channels.add(new ChannelBean(6, "精选",
                    APIRequester.makeUrl("http://api.example/app/v3/{channel}/", "channel", "prime")));
            //GIF
            channels.add(new ChannelBean(3, "GIF",
                    APIRequester.makeUrl("http://api.example/app/v3/{channel}/", "channel", "gif")));
            //视频
            channels.add(new ChannelBean(4, "视频",
                    APIRequester.makeUrl("http://api.example/app/v3/{channel}/", "channel", "video")));
            //段子
            channels.add(new ChannelBean(5, "段子",
                    APIRequester.makeUrl("http://api.example/app/v3/{channel}/", "channel", "text")));
        }

        return channels;
    }

    private List<ChannelBean> getCrossChannels() {
        List<ChannelBean> channels = new ArrayList<>();
        // Only entries flagged cross are kept, and they are the same ChannelBean objects as in the
        // cache, not copies; without a cache the defaults are the main defaults minus id 6.
        if (mChannels != null && !mChannels.isEmpty()) {
            for (ChannelBean channel : mChannels) {
                if (channel.isCross()) {
                    channels.add(channel);
                }
            }
        } else {
            //GIF
            channels.add(new ChannelBean(3, "GIF",
                    APIRequester.makeUrl("http://api.example/app/v3/{channel}/", "channel", "gif")));
            //视频
            channels.add(new ChannelBean(4, "视频",
                    APIRequester.makeUrl("http://api.example/app/v3/{channel}/", "channel", "video")));
            //段子
            channels.add(new ChannelBean(5, "段子",
                    APIRequester.makeUrl("http://api.example/app/v3/{channel}/", "channel", "text")));
        }

        return channels;
    }

    /**
     * This list and the ones for subscribe, my-uploaders and uploader scenes are fixed and never
     * depend on the server response.
     */
    private List<ChannelBean> getFavoriteChannels() {
        List<ChannelBean> channels = new ArrayList<>();
        channels.add(new ChannelBean(0, "收藏", "http://api.example/app/v2/user/bookmarks"));

        return channels;
    }

    private List<ChannelBean> getSubscribeChannels() {
        List<ChannelBean> channels = new ArrayList<>();
        channels.add(new ChannelBean(101, "动态",
                "http://api.example/app/v3/user/timeline"));
        // The second tab is given the UPLOADERS type, unlike the first, which uses the constructor
        // without a type.
        channels.add(new ChannelBean(102, "UP主", "http://api.example/app/v3/uploaders",
                ChannelBean.ChannelType.UPLOADERS));

        return channels;
    }

    private List<ChannelBean> getMyUploadersChannels() {
        List<ChannelBean> channels = new ArrayList<>();
        channels.add(new ChannelBean(0, "我关注的UP主", "http://api.example/app/v3/user/followed",
                ChannelBean.ChannelType.UPLOADERS));

        return channels;
    }

    private List<ChannelBean> getUploaderChannels() {
        List<ChannelBean> channels = new ArrayList<>();
        // The {id} placeholder is left unfilled here; this list holds only the template.
        channels.add(new ChannelBean(0, "UP主个人页面", "http://api.example/app/v3/uploader/{id}/timeline"));

        return channels;
    }
}
