/*
 * Receives WeChat SDK results. The intent the activity is started or re-delivered with goes to the
 * app's IWXAPI, which calls back onResp. An errCode of 0 (success) sends the "upYJ" broadcast, and
 * the activity finishes in every case.
 */
package com.lanlelia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlelia.app.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getWXApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when an existing instance is reused.
        setIntent(intent);
        App.getWXApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            sendBroadcast(new Intent("upYJ"));
        }
        finish();
    }
}
