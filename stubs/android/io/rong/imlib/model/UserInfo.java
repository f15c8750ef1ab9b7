// Stand-in for RongCloud IM (io.rong.imlib), which is not served here.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private final String name;

    /**
     * Drops portraitUri, and name has no getter here, unlike the SDK.
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }
}
