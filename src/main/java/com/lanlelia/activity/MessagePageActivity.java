/*
 * Shows one message passed in as the serialized "message" extra and reports it read to the server
 * as soon as it opens. The extra is read before initView, because initView copies its name, time
 * and content into the text views. The read request is fire-and-forget: every callback is empty,
 * so a failure has no visible effect and no retry.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelia.R;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Message;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息详情：标题、时间、内容，打开即标为已读
 */
public class MessagePageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_name, tv_time, tv_content;
    private Message message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagepage);
        // Must run before initView, which dereferences message.
        message = (Message) getIntent().getSerializableExtra("message");
        initView();
        registListener();
        // Sent on every creation, including re-creation, so the server may see the same id more
        // than once.
        setMessageRead();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_name.setText(message.name);
        tv_time.setText(message.time);
        tv_content.setText(message.content);
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only ll_back is registered, so any click here means go back.
        finish();
    }

    private void setMessageRead() {
        RequestParams params = new RequestParams(API.Host + API.setMessageRead);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // The message id and the stored user's token identify which message to mark.
        params.addBodyParameter("id", message.id);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
}
