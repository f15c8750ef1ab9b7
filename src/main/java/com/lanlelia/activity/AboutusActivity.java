/*
 * Shows an about screen with the app's version name, three rows that each open WebActivity on an
 * agreement page, and a back control that closes the screen. onCreate sets the layout, then
 * initView binds the views, registers this activity as their shared click listener and fills in
 * the version text; onClick then routes each tap by view id.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelia.R;

/**
 * 关于我们页面
 */

public class AboutusActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_sh;
    private RelativeLayout rl_yh;
    private RelativeLayout rl_fl;
    private LinearLayout ll_back;
    private TextView tv_version;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // Any exception from initView, such as a failed package lookup, is only printed, so the
        // screen still appears with whatever was bound before the failure.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() throws Exception {
        rl_sh = (RelativeLayout) findViewById(R.id.rl_sh);
        rl_yh = (RelativeLayout) findViewById(R.id.rl_yh);
        rl_fl = (RelativeLayout) findViewById(R.id.rl_fl);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_version = (TextView) findViewById(R.id.tv_version);

        // Listeners are registered before the version text is set, so a failing version lookup
        // still leaves the rows clickable.
        rl_sh.setOnClickListener(this);
        rl_yh.setOnClickListener(this);
        rl_fl.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        tv_version.setText("For Android V" + getVersionName());
    }

    /**
     * Reads versionName of this app's own package; a versionName of "1.2" gives "For Android
     * V1.2". A failed lookup throws to the caller.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，0表示不附加任何标志
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    @Override
    public void onClick(View v) {
        // Each agreement branch passes WebActivity a page address and screen title under the keys
        // "url" and "title".
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.rl_sh://商户服务协议
                intent.setClass(this, WebActivity.class);
                intent.putExtra("url", "http://web.agreements.example/#/agreement/merchant");
                intent.putExtra("title", "商户服务协议");
                startActivity(intent);
                break;
            case R.id.rl_yh://用户服务协议
                intent.setClass(this, WebActivity.class);
                intent.putExtra("url", "http://web.agreements.example/#/agreement/user");
                intent.putExtra("title", "用户服务协议");
                startActivity(intent);
                break;
            case R.id.rl_fl://法律协议
                intent.setClass(this, WebActivity.class);
                intent.putExtra("url", "http://web.agreements.example/#/agreement/legal");
                intent.putExtra("title", "法律协议");
                startActivity(intent);
                break;
            // Back only finishes the screen and leaves the intent unused; taps on any other id do
            // nothing.
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
