/*
 * Application subclass that runs once per process. It keeps itself as the static context, lets the
 * api.host system property replace API.Host, initializes xUtils and RongIM, and builds the WeChat
 * and QQ handles from the IDs in API. The static getters return null until onCreate has run.
 */
package com.lanlelia.app;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.lanlelia.api.API;

import io.rong.imkit.RongIM;

import org.xutils.x;

public class App extends Application {
    private static App mcontext;

    public static String filePath="xhzfs/Cache";

    public static Tencent mTencent;//qq
    public static IWXAPI wxapi; // 微信




    @Override
    public void onCreate() {
        super.onCreate();
        mcontext=this;
        // If no api.host property is set, the built-in Host is kept.
        API.Host = System.getProperty("api.host", API.Host);
        x.Ext.init(this);
        RongIM.init(this);
        wxapi= WXAPIFactory.createWXAPI(mcontext, null);
        wxapi.registerApp(API.WeiXin_APP_ID);
        mTencent= Tencent.createInstance(API.QQ_APP_ID,mcontext);

    }
    public static Tencent getTencent(){
        return mTencent;
    }
    public static IWXAPI getWXApi(){
        return wxapi;
    }
    public static Context getAppContext(){
        return mcontext;
    }

}
