// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served here.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
