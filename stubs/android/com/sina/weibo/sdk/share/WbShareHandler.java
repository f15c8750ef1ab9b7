// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served here and not rebuilt: there is
// no Weibo client, so a share fails (reported to the activity when it is a WbShareCallback) and no
// result intent ever arrives.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (activity instanceof WbShareCallback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((WbShareCallback) activity).onWbShareFail();
                }
            });
        }
    }

    /**
     * Empty here; the SDK reads the share result from this intent and calls the matching callback
     * method.
     */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
