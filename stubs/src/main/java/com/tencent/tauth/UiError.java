// Stand-in for the QQ SDK (a service that is not rebuilt): a failed share or sign-in.
package com.tencent.tauth;

public class UiError {
}
