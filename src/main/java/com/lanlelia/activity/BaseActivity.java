/*
 * Base for the pages: each onCreate registers the activity with ActivityUtil after the framework
 * call, so that exit() can later finish it along with the others.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.lanlelia.Untils.ActivityUtil;

/**
 * 所有页面的基类：创建时登记到ActivityUtil，退出登录时统一关闭
 */
public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
    }
}
