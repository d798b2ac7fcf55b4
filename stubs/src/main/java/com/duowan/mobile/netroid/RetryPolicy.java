// Stand-in for netroid written for this project: timeout and retries of a request.
package com.duowan.mobile.netroid;

public interface RetryPolicy {

    /** Connect and read timeout in milliseconds. */
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Called after a failed attempt: returns to try again, or throws to give up. */
    void retry(NetroidError error) throws NetroidError;
}
