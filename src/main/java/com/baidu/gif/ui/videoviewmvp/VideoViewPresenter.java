/*
 * Loads one video for a view. startDownloadVideo stores the position and bean, then hands a new
 * VideoCache.Task to the cache check. That task reports back through onFinish. onFinish drops
 * reports from replaced tasks and reports that arrive after a pause. For a cached file it gives
 * the stored path to the view; otherwise it resumes the previous download for the same source, or
 * discards it and starts a new one through Networker. The shared state field tells
 * pauseDownloadVideo whether to cancel the cache check or pause the download.
 */
package com.baidu.gif.ui.videoviewmvp;

import com.baidu.gif.bean.VideoBean;
import com.baidu.sw.library.network.Networker;
import com.baidu.sw.library.utils.LogUtils;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

import java.util.Objects;

public class VideoViewPresenter implements VideoViewContract.Presenter {

    private String TAG = "VideoViewPresenter";
    private VideoViewContract.View mView;
    private int mVideoType;
    private int mPosition;
    private VideoBean mOldVideoBean;
    private VideoBean mVideoBean;
    /**
     * The most recent task; onFinish compares incoming tasks against it, so a callback from an
     * earlier task is ignored.
     */
    private VideoCache.Task mVideoCacheTask;
    private FileDownloader.DownloadController mDownloadController;
    /**
     * Stays null until startDownloadVideo runs; in that case pauseDownloadVideo only sets
     * STATE_PAUSED.
     */
    private STATE state;

    public VideoViewPresenter(VideoViewContract.View view, int videoType) {
        mView = view;
        mVideoType = videoType;
    }

    @Override
    public void startDownloadVideo(int position, VideoBean videoBean) {
        LogUtils.d(TAG, String.format("startDownloadVideo start,%d-%d,%d/%s)", mVideoType, mPosition, position,
                videoBean.getMp4Hash()));
        this.mPosition = position;
        this.mVideoBean = videoBean;

        // The inner Task is created on the cache instance and forwards its own completion to
        // onFinish; assigning it here makes any earlier task stale.
        mVideoCacheTask = Objects.requireNonNull(VideoCache.getInstance()).new Task(mVideoBean.getMp4Hash(), mVideoType, position) {
            @Override
            void onFinish() {
                VideoViewPresenter.this.onFinish(this);
            }
        };

        VideoCache.getInstance().checkCache(mVideoCacheTask);
        state = STATE.STATE_STARTED_CHECK_CACHE;
    }

    enum STATE {
        STATE_STARTED_CHECK_CACHE, STATE_STARTED_DOWNLOAD, STATE_PAUSED, STATE_DOWNLOADED,
    }

    @Override
    public void pauseDownloadVideo() {
        // Only the step in progress is stopped: a pending cache check is cancelled, and a running
        // download is paused.
        if (state == STATE.STATE_STARTED_CHECK_CACHE) {
            VideoCache.getInstance().cancelCheck(mVideoCacheTask);
        } else if (state == STATE.STATE_STARTED_DOWNLOAD) {
            if (mDownloadController != null) {
                LogUtils.d(TAG, String.format("pauseDownloadVideo, %d-%d,status=%d", mVideoType, mPosition, mDownloadController.getStatus()));
                // A download that cannot be paused is discarded instead. A later onFinish will
                // then fail to resume it and will start a fresh download.
                if (mDownloadController.pause()) {
                    LogUtils.d(TAG, "pause success");
                } else {
                    mDownloadController.discard();
                    LogUtils.d(TAG, "not pausing, discard");
                }
            }
        }
        // Set whatever the previous state was, so a later onFinish for the current task returns
        // early; work resumes only through a new startDownloadVideo call.
        state = STATE.STATE_PAUSED;
    }

    public void onFinish(VideoCache.Task task) {
        LogUtils.d(TAG, String.format("videodownloader onFinish,%d-%d)", mVideoType, mPosition));
        // Matching uses equals against the latest task, so results for an earlier position or bean
        // are dropped.
        if (!task.equals(mVideoCacheTask)) {
            LogUtils.d(TAG, String.format("have gone, %s",
                    task.printLog()));
            return;
        }
        if (this.state == STATE.STATE_PAUSED) {
            LogUtils.d(TAG, String.format("have paused, %s",
                    mVideoCacheTask.printLog()));
            return;
        }
        if (task.cached) {
            LogUtils.d(TAG, "cached");
            mView.videoResourceReady(task.getStorePath());
            this.state = STATE.STATE_DOWNLOADED;
        } else {
            final String filePath = mVideoCacheTask.getStorePath();
            // mOldVideoBean is the bean whose download mDownloadController holds; that download is
            // resumed only when the same mp4 source is requested again.
            if (mDownloadController != null
                    && mOldVideoBean != null
                    && mOldVideoBean.getMp4Src().equals(mVideoBean.getMp4Src())) {
                LogUtils.d(TAG, String.format("same task,status=%d,%s,%s",
                        mDownloadController.getStatus(), mVideoBean.get_id(), mVideoBean.getMp4Hash()));
                // On success the existing listener stays attached, and it still reports to the
                // file path captured when that download began.
                if (mDownloadController.resume()) {
                    LogUtils.d(TAG, String.format("resume success"));
                    this.state = STATE.STATE_STARTED_DOWNLOAD;
                    return;
                }
            }
            // Reached when there is no earlier download, the source differs, or resume failed; any
            // old controller is discarded before a new one replaces it.
            if (mDownloadController != null) {
                int status = mDownloadController.getStatus();
                boolean ret = mDownloadController.discard();
                LogUtils.d(TAG, String.format("cancelDownloadVideo,status=%d,ret=%b, %s,%s,%s",
                        status, ret, mVideoBean.getDesc(), mVideoBean.get_id(), mVideoBean.getMp4Hash()));
            }
            LogUtils.d(TAG, String.format("download start:%s,%s", mVideoBean.getMp4Src(), filePath));
            // Set before starting so a fast completion callback is not overwritten
            this.state = STATE.STATE_STARTED_DOWNLOAD;
            // Keeps the bean of this download so a later onFinish can detect a repeated source.
            this.mOldVideoBean = mVideoBean;
            mDownloadController = Networker.addFileDownload(filePath, mVideoBean.getMp4Src(),
                    new Listener<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            LogUtils.d(TAG, String.format("download complete:%d-%d,%s,%s", mVideoType, mPosition, mVideoBean.getMp4Src(), filePath));
                            mView.videoResourceReady(filePath);
                            VideoViewPresenter.this.state = STATE.STATE_DOWNLOADED;
                        }

                        @Override
                        public void onProgressChange(long fileSize, long downloadedSize) {
                            // Multiplying by 100.0 forces floating-point division: 512 of 2048
                            // bytes gives 25.0, which is cast to 25.
                            mView.setVideoDownloadProgress((int) (downloadedSize * 100.0 / fileSize));
                        }
                    });
            LogUtils.d(TAG, String.format("startDownloadVideo end,%d-%d)", mVideoType, mPosition));
        }
    }
}
