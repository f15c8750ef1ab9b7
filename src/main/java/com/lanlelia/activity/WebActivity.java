/*
 * Shows a web page, with the "title" extra in the header and the "url" extra loaded into a WebView
 * that runs JavaScript. Tapping back closes the screen.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.R;

/**
 * 网页：标题栏显示 "title"，WebView 打开 "url"
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_title;
    private WebView wv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        registListener();
        tv_title.setText(getIntent().getStringExtra("title"));
        wv.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps links that the page follows inside this WebView
        // instead of handing them to an outside browser.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(getIntent().getStringExtra("url"));
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        wv = (WebView) findViewById(R.id.wv);
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only ll_back is registered, so every click that reaches here means close.
        finish();
    }
}
