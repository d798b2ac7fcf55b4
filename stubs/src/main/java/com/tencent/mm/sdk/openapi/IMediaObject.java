// Stand-in for the WeChat SDK (a service that is not rebuilt): the content of a message.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
