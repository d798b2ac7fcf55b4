// Stand-in for netroid written for this project: one HTTP request, run by RequestQueue.
package com.duowan.mobile.netroid;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Listener<T> mListener;
    private final Map<String, String> mHeaders = new HashMap<String, String>();
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    private boolean mForceUpdate;
    private long mCacheExpireTime;
    private Object mTag;
    private volatile boolean mCanceled;

    /** The listener may be null when nobody wants the answer. */
    public Request(int method, String url, Listener<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /** When true the disk cache is not read; a fresh answer is still written to it. */
    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    /** A time above zero makes the queue keep the answer in its disk cache that long. */
    public void setCacheExpireTime(TimeUnit unit, int amount) {
        mCacheExpireTime = unit.toMillis(amount);
    }

    public long getCacheExpireTime() {
        return mCacheExpireTime;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /** After this no callback is delivered. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Body of a POST, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return null;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    void deliver(Response<T> response) {
        if (mListener == null) {
            return;
        }
        if (response.isSuccess()) {
            mListener.onSuccess(response.result);
        } else {
            mListener.onError(response.error);
        }
    }

    /** 2.5 s timeout, one retry. */
    private static class DefaultRetryPolicy implements RetryPolicy {
        private int mRetryCount;

        @Override
        public int getCurrentTimeout() {
            // Here the timeout stays at 2500 ms on the retry, whereas Volley-style default
            // policies grow it by a backoff multiplier.
            return 2500;
        }

        @Override
        public int getCurrentRetryCount() {
            return mRetryCount;
        }

        @Override
        public void retry(NetroidError error) throws NetroidError {
            if (++mRetryCount > 1) {
                throw error;
            }
        }
    }
}
