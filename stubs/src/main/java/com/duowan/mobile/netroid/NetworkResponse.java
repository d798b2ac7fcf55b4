// Stand-in for netroid written for this project: the raw answer to a request.
package com.duowan.mobile.netroid;

public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
