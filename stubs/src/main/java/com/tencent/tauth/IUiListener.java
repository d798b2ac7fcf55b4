// Stand-in for the QQ SDK (a service that is not rebuilt; API as this app calls it): the outcome
// of a share or a sign-in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
