/*
 * Drives the recommended-uploaders page. It wraps a FeedsPresenter of uploader feeds and loads a
 * tag list, with the "all" label put first. Selecting a tag clears the feeds, sets a "tags" filter
 * on the data source and starts a header refresh. Tag switching stays disabled until the next
 * new-feeds load reports back. If the feeds presenter is already refreshing, the refresh start is
 * retried every 100 ms on mHandler. setView must be called before onCreateView.
 */
package com.baidu.gif.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.gif.bean.BaseFeedBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.FeedsDataSource;
import com.baidu.gif.model.FeedsScene;
import com.baidu.gif.model.UploadersModel;
import com.baidu.gif.model.impl.UploadersModelImpl;
import com.baidu.gif.view.UploadersView;
import com.baidu.sw.library.network.Reporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门UP主Presenter
 *
 */
public class UploadersPresenter implements FeedsPresenter.OnLoadFeedsListener {

    /**
     * The first tag label; choosing it sends no "tags" param, so the list is unfiltered.
     */
    private static final String TAG_NAME_ALL = "全部";

    /**
     * Null or empty until tags load; while it stays that way, each new-feeds load start requests
     * the tags again.
     */
    private List<String> mTags;
    private UploadersView mView;
    private FeedsPresenter mFeedsPresenter;
    private UploadersModel mUploadersModel;
    private Handler mHandler;

    public UploadersPresenter(FeedsScene scene, int channelId, FeedsDataSource feedsDataSource) {
        mFeedsPresenter = new FeedsPresenter(scene, channelId, feedsDataSource);
        mUploadersModel = UploadersModelImpl.getInstance();
        // new Handler() binds to the looper of the thread running the constructor, and the delayed
        // retries run there.
        mHandler = new Handler();
        mFeedsPresenter.addOnLoadFeedsListener(this);
    }

    /**
     * Must be set before onCreateView and before any load callback touches mView.
     */
    public void setView(UploadersView view) {
        mView = view;
    }

    public void onCreateView() {
        mView.addFeedsFragment(mFeedsPresenter);
        loadUploaderTags();
    }

    public void onDestroyView() {
        mFeedsPresenter.removeOnLoadFeedsListener(this);
        mUploadersModel.cancelAll();
        // Drops a pending refresh retry; it no longer has a view to refresh.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Old loads are cancelled, refreshing ended and the list emptied before the new params are set
     * and the refresh starts.
     */
    public void selectTag(String tagName) {
        FeedsDataSource feedsDataSource = mFeedsPresenter.getDataSource();
        // 停止正在加载的翻页加载
        mFeedsPresenter.cancelAllLoadFeeds();
        // 关闭刷新中状态
        mFeedsPresenter.endHeaderRefreshing();
        // 关闭空视图
        mFeedsPresenter.setEmptyViewEnabled(false);
        // 删除所有feed
        mFeedsPresenter.removeAllFeeds();

        Map<String, String> params = new HashMap<String, String>(1);
        // e.g. the all label gives an empty map and an unfiltered list, while any other tag gives
        // {"tags": tagName}; a null tagName throws NullPointerException.
        if (!tagName.equals(TAG_NAME_ALL)) {
            params.put("tags", tagName);
        }
        feedsDataSource.setParams(params);
        // 不能进行tag切换
        mView.setTagsEnabled(false);
        // 下拉刷新
        startFeedsHeaderRefreshing();
        Reporter.report(ReportCmds.kReportCmdIDUse, 41,
                tagName,
                42, 1);
    }

    public void setActive(boolean active) {
        mFeedsPresenter.setActive(active);
    }

    @Override
    public void onLoadNewFeedsStart(FeedsPresenter feedsPresenter) {
        // Retries loading the tags on every new load start until a non-empty list has been stored.
        if (mTags == null || mTags.isEmpty()) {
            loadUploaderTags();
        }
    }

    @Override
    public void onPreLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds,
            FeedsDataSource.LoadMethod loadMethod, Bundle params, Throwable e) {

    }

    @Override
    public void onLoadNewFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds,
            FeedsDataSource.LoadMethod loadMethod, Bundle params, Throwable e) {
        // 可以进行tag切换
        mView.setTagsEnabled(true);
    }

    @Override
    public void onLoadMoreFeedsStart(FeedsPresenter feedsPresenter) {

    }

    @Override
    public void onPreLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds,
            FeedsDataSource.LoadMethod loadMethod, Throwable e) {

    }

    @Override
    public void onLoadMoreFeeds(FeedsPresenter feedsPresenter, List<BaseFeedBean> feeds,
            FeedsDataSource.LoadMethod loadMethod, Throwable e) {

    }

    /**
     * onCreateView and onLoadNewFeedsStart can both start a load; the guard in the callback
     * applies only the first non-empty result.
     */
    private void loadUploaderTags() {
        mUploadersModel.loadUploaderTags(new UploadersModel.OnLoadUploaderTagsListener() {
            @Override
            public void onLoadUploaderTags(List<String> tags, Throwable e) {
                // 尚未加载到tags
                if (mTags == null || mTags.isEmpty()) {
                    // A null or empty result hides the tag strip.
                    if (tags != null && !tags.isEmpty()) {
                        // 在第一个tag显示“全部”
                        tags.add(0, TAG_NAME_ALL);
                        mView.setTagsViewPagerVisible(true);
                        mView.setTags(tags);
                    } else {
                        mView.setTagsViewPagerVisible(false);
                    }
                    // A null or empty result is stored too, which leaves the guard open for the
                    // next attempt.
                    mTags = tags;
                }
            }
        });
    }

    private void startFeedsHeaderRefreshing() {
        // Starts at once only when neither header nor footer is refreshing; otherwise it reposts
        // itself every 100 ms until both are idle, and onDestroyView removes any pending retry.
        if (!mFeedsPresenter.isHeaderRefreshing() && !mFeedsPresenter.isFooterRefreshing()) {
            mFeedsPresenter.startHeaderRefreshing();
        } else {
            // mFeedsPresenter正在刷新，延迟100毫秒后再次启动刷新
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFeedsHeaderRefreshing();
                }
            }, 100);
        }
    }

}
