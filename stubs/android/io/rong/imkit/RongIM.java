// Stand-in for RongCloud IM (io.rong.imkit), which is not served here and not rebuilt: connect answers
// a non-empty token with success (the user id is the token) and an empty one with an error, the
// unread count stays 0, and startPrivateChat only asks the UserInfoProvider for the partner's info.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, where the SDK sets up the IM client.
     */
    public static void init(Context context) {
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onError(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /**
     * The listener is dropped, so no message ever reaches it.
     */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        observer.onCountChanged(0);
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
    }

    /**
     * Only fills this map, which startPrivateChat checks before the provider; the SDK also
     * refreshes the name and portrait it shows.
     */
    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        if (!userInfoCache.containsKey(targetUserId) && userInfoProvider != null) {
            UserInfo info = userInfoProvider.getUserInfo(targetUserId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(targetUserId, info);
            }
        }
    }
}
