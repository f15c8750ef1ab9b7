/*
 * Shows a ranking of prices fetched from the server each time the screen resumes, and shows the
 * current user's own place in it. The user's token is posted to the ranking endpoint, and the
 * reply is a JSON array whose order gives each entry's rank. Each entry's user_specialist_id is
 * compared with the user's id to fill tv_myrank. A button opens the purchase screen, and the back
 * layout closes this one.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.adapter.RankingAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Ranking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RankingActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout ll_back;
    private ListView lv;
    /**
     * This list is shared with the adapter and is refilled in place on each successful load.
     */
    private List<Ranking> list = new ArrayList<Ranking>();
    private RankingAdapter adapter;
    private TextView tv_myrank;
    private Button btn_buy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initView();
        // registListener must run after initView, because it uses the views that initView looks
        // up.
        registListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the ranking after the user returns from the purchase
        // screen.
        getRanking();
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    private void initView() {
        btn_buy = (Button) findViewById(R.id.btn_buy);
        tv_myrank = (TextView) findViewById(R.id.tv_myrank);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv = (ListView) findViewById(R.id.lv);
        adapter = new RankingAdapter(RankingActivity.this, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_buy:
                Intent intent = new Intent();
                intent.setClass(this, BuyRankingActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getRanking() {
        RequestParams params = new RequestParams(API.Host + API.getRankingFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(RankingActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String doc) {
                try {

                    JSONArray arrays = new JSONArray(doc);
                    // The user's id is compared using equals, so it must match an entry's id
                    // exactly as a string.
                    String myid = DataSource.getInstance().getUser().id;
                    list.clear();
                    for (int i = 0; i < arrays.length(); i++) {

                        JSONObject jsonObject = arrays.getJSONObject(i);
                        Ranking ranking = new Ranking();
                        // Rank comes only from the position in the array, counting from 1, so the
                        // third element is rank 3. Any rank field in the reply is ignored.
                        ranking.rank = i + 1;
                        ranking.money = jsonObject.getDouble("price");
                        list.add(ranking);
                        // tv_myrank is written only when a match is found. If the user is absent,
                        // the view keeps its earlier text, including a rank from a previous load.
                        if (myid.equals(jsonObject.getString("user_specialist_id"))) {
                            tv_myrank.setText("您当前是第" + ranking.rank + "名");
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(RankingActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    // Other exceptions are only logged, and the list is not redrawn.
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

}
