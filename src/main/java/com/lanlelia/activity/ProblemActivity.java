/*
 * Shows the help-centre question and answer list, fetched once when the screen is created. It
 * reuses the generic message layout with a new title. A SimpleAdapter maps each question to the
 * first line and each answer to the second line of a built-in two-line row. Parse failures show a
 * toast; network failures are silent.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.api.API;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 帮助中心：常见问题及解答
 */
public class ProblemActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private ListView lv;
    private List<Map<String, String>> list = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the message-list layout, so initView overwrites its title.
        setContentView(R.layout.activity_message);
        initView();
        registListener();
        // The "question" and "answer" keys must match the keys written in onSuccess.
        adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
                new String[]{"question", "answer"}, new int[]{android.R.id.text1, android.R.id.text2});
        lv.setAdapter(adapter);
        // Fetched only in onCreate, so the list is never cleared or refreshed while the screen is
        // open.
        getWenTi();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv = (ListView) findViewById(R.id.lv);
        ((TextView) findViewById(R.id.tv_title)).setText("帮助中心");
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only ll_back has this listener, so every click means go back.
        finish();
    }

    private void getWenTi() {
        RequestParams params = new RequestParams(API.Host + API.getWenTiFunction);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Each entry becomes a two-key map that feeds one row.
                        Map<String, String> map = new HashMap<>();
                        map.put("question", object.getString("question"));
                        map.put("answer", object.getString("answer"));
                        list.add(map);
                    }
                    // The redraw happens only after the whole array parses.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(ProblemActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            // Errors are ignored, which leaves an empty list and no message.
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
