// Stand-in for netroid written for this project: runs requests over HttpURLConnection on worker
// threads, with a disk cache, and delivers the results on the main thread.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {
    private final DiskCache mCache;
    private final ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    /** The cache may be null. */
    public RequestQueue(DiskCache cache, int threadPoolSize) {
        mCache = cache;
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "netroid");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                process(request);
            }
        });
        return request;
    }

    /** Cancels every request whose tag is this object. */
    public void cancelAll(Object tag) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (request.getTag() == tag) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void process(final Request<T> request) {
        Response<T> response = null;
        if (!request.isCanceled()) {
            boolean cacheable = mCache != null && request.getCacheExpireTime() > 0;
            try {
                byte[] cached = cacheable && !request.isForceUpdate()
                        ? mCache.get(request.getUrl()) : null;
                if (cached != null) {
                    response = request.parseNetworkResponse(new NetworkResponse(200, cached));
                } else {
                    NetworkResponse networkResponse = perform(request);
                    response = request.parseNetworkResponse(networkResponse);
                    // Written before delivery, so a listener can open the cache file.
                    if (cacheable && response.isSuccess()) {
                        mCache.put(request.getUrl(), networkResponse.data,
                                System.currentTimeMillis() + request.getCacheExpireTime());
                    }
                }
            } catch (NetroidError e) {
                response = Response.error(e);
            }
        }
        final Response<T> result = response;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mCurrentRequests) {
                    mCurrentRequests.remove(request);
                }
                if (!request.isCanceled()) {
                    request.deliver(result);
                }
            }
        });
    }

    private NetworkResponse perform(Request<?> request) throws NetroidError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        while (true) {
            try {
                return execute(request, retryPolicy.getCurrentTimeout());
            } catch (IOException e) {
                // Every IOException is retried here while the policy allows, whereas Volley-style
                // networks retry only timeouts and auth failures and fail at once when there is no
                // connection.
                retryPolicy.retry(new NetroidError(e));
            }
        }
    }

    private NetworkResponse execute(Request<?> request, int timeout)
            throws IOException, NetroidError {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (request.getBodyContentType() != null) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                byte[] body = request.getBody();
                OutputStream out = connection.getOutputStream();
                out.write(body != null ? body : new byte[0]);
                out.close();
            }
            int statusCode = connection.getResponseCode();
            boolean ok = statusCode >= 200 && statusCode < 300;
            byte[] data = readFully(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                throw new NetroidError("HTTP " + statusCode + " for " + request.getUrl());
            }
            return new NetworkResponse(statusCode, data);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }
}
