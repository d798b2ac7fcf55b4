// Stand-in for netroid written for this project: the callbacks of a request or download.
package com.duowan.mobile.netroid;

/**
 * Callbacks of a request, delivered on the main thread. Only onSuccess must be written.
 */
public abstract class Listener<T> {

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    /** Download progress: bytes received so far of fileSize (-1 when the server gives no size). */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
