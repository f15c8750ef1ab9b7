/*
 * Hosts the main screen: a four-page Pager with a BottomLayout tab bar, plus the RongIM chat
 * connection. onCreate stores the instance in homeInstance, inflates the layout and calls
 * initView. initView builds the pages and tabs, then calls RYCreate with the ry_token of the user
 * kept in DataSource. RYCreate registers this activity as the unread-count observer and connects.
 * After a successful connect, the user info provider answers lookups through getusermessage, which
 * fetches name and avatar over HTTP and pushes them into RongIM's cache. onDestroy clears the
 * static instance and unregisters the callbacks.
 */
package com.lanlelia.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.Untils.ActivityUtil;
import com.lanlelia.adapter.HomeAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.fragment.HomeCircleFragment;
import com.lanlelia.fragment.HomeFragment;
import com.lanlelia.fragment.MessageFragment;
import com.lanlelia.fragment.MineFragment;
import com.lanlelia.widget.BottomLayout;
import com.lanlelia.widget.Pager;
import com.lanlelia.widget.TabBean;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity implements IUnReadMessageObserver {
    /**
     * Static handle to the live activity; set in onCreate and reset to null in onDestroy, so
     * callers must check for null.
     */
    public static HomeActivity homeInstance;
    private Pager vp;
    private View view;
    private BottomLayout bl;
    private static final String TAG = "HomeActivity";
    private HomeFragment hf;
    private HomeCircleFragment cf;
    private MessageFragment mf;
    private MineFragment uf;
    /**
     * Tab labels and icons, filled in the same order as fragments, with four entries each.
     */
    ArrayList<TabBean> tabBeens = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeInstance = this;
        setContentView(R.layout.activity_home);
        initView();
    }

    private void RYCreate(String token) {
        // Unread counts are reported for these five conversation types only; other types do not
        // affect onCountChanged.
        Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE
        };
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, conversationTypes);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Toast.makeText(HomeActivity.this, "token失效", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String s) {
                // The provider is set only after a successful connect; the true flag asks RongIM
                // to cache the user info it gets.
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String userId) {
                        // Ids are expected in the form type_id, so "1_42" splits into type "1" and
                        // id "42"; strings[1] is read, so the id needs at least one underscore.
                        String[] strings = userId.split("_");
                        return getusermessage(strings[0], strings[1]);
                    }
                },true);
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(HomeActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Starts an asynchronous lookup and returns at once; the result reaches RongIM only through
     * refreshUserInfoCache in the callback. Type "1" selects the Getuserhead endpoint, and any
     * other type, null included, selects GetZJhead, with the id appended to the path.
     */
    public UserInfo getusermessage(final String type, final String id) {
        RequestParams params;
        if ("1".equals(type)) {
            params = new RequestParams(API.Host + API.Getuserhead + id);
        } else {
            params = new RequestParams(API.Host + API.GetZJhead + id);
        }
        Log.e(TAG, "getusermessage: " + params.toString());
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String name = object.getString("name");
                    JSONObject jsonObject = object.getJSONObject("avatar_img_id");
                    String url = jsonObject.getString("url");
                    // Rebuilds the key as type_id so the cache entry matches the userId RongIM
                    // asked for, e.g. "1_42".
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(type + "_" + id, name, Uri.parse(url)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, "解析出错", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(HomeActivity.this, "获取头像昵称失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });

        // Nothing is known yet: the IM library waits for the refresh above.
        return null;
    }

    private void initView() {
        view = findViewById(R.id.view);
        vp = (Pager) findViewById(R.id.vp);
        bl = (BottomLayout) findViewById(R.id.bl);
        hf = new HomeFragment();
        cf = new HomeCircleFragment();
        mf = new MessageFragment();
        uf = new MineFragment();
        fragments.add(hf);
        fragments.add(cf);
        fragments.add(mf);
        fragments.add(uf);
        tabBeens.add(new TabBean("首页", R.mipmap.sy_selected, R.mipmap.sy_unselected));
        tabBeens.add(new TabBean("圈子", R.mipmap.qz_selected, R.mipmap.qz_unselected));
        tabBeens.add(new TabBean("消息", R.mipmap.xx_selected, R.mipmap.xx_unselected));
        tabBeens.add(new TabBean("我", R.mipmap.wd_selected, R.mipmap.wd_unselected));
        HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(adapter);
        bl.setViewPager(vp, tabBeens);
        // A limit equal to the tab count (4) keeps every page's fragment alive while switching
        // tabs.
        vp.setOffscreenPageLimit(tabBeens.size());
        bl.setOnButtonClickListener(new BottomLayout.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
            }
        });

        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        // Needs a logged-in user in DataSource; LoginActivity stores one, with its ry_token,
        // before starting this activity.
        RYCreate(DataSource.getInstance().getUser().ry_token);
    }

    public long mExitTime;
    @Override
    public void onBackPressed() {
        // Back exits only within 2000 ms of the previous press. A press at 10000 ms with mExitTime
        // 0 only shows the toast and stores 10000; a press at 11500 ms (1500 ms later) exits. A
        // gap of exactly 2000 also exits, since the test is strictly greater.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "双击退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // Finishes the activities ActivityUtil tracks, then kills the process.
            ActivityUtil.getInstance().exit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onCountChanged(int count) {
        // The view found as R.id.view is shown whenever unread messages exist and hidden at zero.
        if (count == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homeInstance = null;
        // Removes the observer, listener and provider set in RYCreate, so the destroyed activity
        // is no longer called back.
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(HomeActivity.this);
        RongIM.setOnReceiveMessageListener(null);
        RongIM.setUserInfoProvider(null, true);
    }

    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int i) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return false;
        }
    }
}
