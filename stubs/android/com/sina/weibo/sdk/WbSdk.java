// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served here and not rebuilt.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    /**
     * Does nothing here; the real SDK registers the app's auth info.
     */
    public static void install(Context context, AuthInfo authInfo) {
    }
}
