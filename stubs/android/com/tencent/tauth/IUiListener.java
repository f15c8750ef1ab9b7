// Stand-in for the QQ SDK (com.tencent.tauth), which is not served here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
