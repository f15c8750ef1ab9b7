// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served here and not rebuilt.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * All arguments are dropped here; the SDK keeps them for authorisation.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
