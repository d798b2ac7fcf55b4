// Stand-in for the WeChat SDK (a service that is not rebuilt): what IWXAPI.handleIntent calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
