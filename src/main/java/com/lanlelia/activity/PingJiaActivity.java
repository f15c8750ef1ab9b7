/*
 * Lists the reviews for the current user and opens one in ReviewActivity when tapped. Reviews are
 * fetched with a GET on every resume, using the user id appended to the URL. The JSON array is
 * mapped into PingJia objects, which include a star count and half flag derived from the score,
 * the appended review, and the reply texts. The shared list is cleared, refilled and then the
 * adapter is notified.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.adapter.PingJiaAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.PingJia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评价管理
 */
public class PingJiaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout ll_back;
    private ListView lv;
    private List<PingJia> list = new ArrayList<>();
    private PingJiaAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia);
        initView();
        registListener();
        // The adapter holds the same list instance that getPingJia clears and refills.
        adapter = new PingJiaAdapter(this, list);
        lv.setAdapter(adapter);
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv = (ListView) findViewById(R.id.lv);
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    /**
     * Reloading on resume shows changes made in ReviewActivity after coming back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getPingJia();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ReviewActivity.class);
        // The tapped review object itself is handed to the detail screen.
        intent.putExtra("pj", list.get(position));
        startActivity(intent);
    }

    /**
     * Converts epoch seconds to milliseconds and formats to the minute.
     */
    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private void getPingJia() {
        RequestParams params = new RequestParams(API.Host + API.getPingJiaFunction + DataSource.getInstance().getUser().id);
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Cleared before parsing, so on a parse error only the reviews read before the
                // failure remain.
                list.clear();
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        PingJia pj = new PingJia();
                        pj.id = object.getString("id");
                        pj.name = object.getJSONObject("user").getString("name");
                        pj.avatar = object.getJSONObject("user").getJSONObject("avatar_img").getString("url");
                        pj.content = object.getString("content");
                        pj.time = time(object.getLong("create_time"));
                        int score = object.getInt("score");
                        // Rounds score/10 up, and falf marks a score that is not a multiple of 10.
                        // For example, 45 gives 5 with falf true, 40 gives 4 with falf false, and
                        // 0 gives 0.
                        pj.star = (score + 9) / 10;
                        pj.falf = score % 10 != 0;
                        pj.zp = object.getString("append_content");
                        // getLong throws if append_time is missing or not numeric, which aborts
                        // the rest of the array.
                        pj.zptime = time(object.getLong("append_time"));
                        pj.returnList = new ArrayList<>();
                        JSONArray replies = object.getJSONArray("replies");
                        for (int j = 0; j < replies.length(); j++) {
                            // Only each reply's content text is kept.
                            pj.returnList.add(replies.getJSONObject(j).getString("content"));
                        }
                        list.add(pj);
                    }
                } catch (JSONException e) {
                    Toast.makeText(PingJiaActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the partial list is shown.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            // Network errors leave the current list unchanged, with no message.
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
