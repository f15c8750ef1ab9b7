/*
 * Runs the feedback screen, which sends the trimmed text from one field to the server along with
 * the user's token. A blank entry is stopped with a prompt before any request is made. A
 * successful send thanks the user and closes the screen, while a failure keeps the screen open
 * with the text still in place so it can be resent.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见建议
 */
public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private EditText et;
    private Button btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initView();
        registListener();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        et = (EditText) findViewById(R.id.et);
        btn = (Button) findViewById(R.id.btn);
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn:
                // Text that is empty or only whitespace is rejected here, so sendSuggest only ever
                // runs with some content.
                if (et.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
                } else {
                    sendSuggest();
                }
                break;
        }
    }

    private void sendSuggest() {
        RequestParams params = new RequestParams(API.Host + API.sendSuggestFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // The field is read again when the request is built, and it is trimmed the same way as in
        // the blank check.
        params.addBodyParameter("content", et.getText().toString().trim());
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means a cached reply never stands in for the server's answer.
                return false;
            }
            @Override
            public void onSuccess(String result) {
                Toast.makeText(SuggestionActivity.this, "提交成功，感谢您的建议", Toast.LENGTH_SHORT).show();
                // The screen closes only on success, so after a failure the user's text stays in
                // the field for another try.
                finish();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SuggestionActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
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
