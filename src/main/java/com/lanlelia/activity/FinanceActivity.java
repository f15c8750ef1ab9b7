/*
 * Shows the user's balance and a list of finance records, and links to withdrawal and ranking
 * screens. Every resume fires two token-authenticated POSTs through one load method, whose shared
 * callback branches on which endpoint it was called for. The balance reply sets the ye field and
 * its label. The detail reply rebuilds the string list behind an ArrayAdapter. The last balance
 * loaded is what the withdrawal screen receives as its "ye" extra.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FinanceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_ye;
    private ListView lv;
    private Button btn_tx, btn_ph;
    /**
     * Stays 0 until the balance reply arrives, so an early tap on withdraw passes 0.
     */
    private double ye = 0;
    /**
     * Backing list owned by the adapter; it is mutated in place and the adapter is notified.
     */
    private List<String> list = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance);
        initView();
        registListener();
    }

    /**
     * Reloading on every resume refreshes both balance and records after returning from
     * withdrawal.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The two requests run independently and may complete in either order; each touches only
        // its own views.
        load(API.getBalanceFunction);
        load(API.getFinanceDetailFunction);
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_ye = (TextView) findViewById(R.id.tv_ye);
        lv = (ListView) findViewById(R.id.lv);
        btn_tx = (Button) findViewById(R.id.btn_tx);
        btn_ph = (Button) findViewById(R.id.btn_ph);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
        lv.setAdapter(adapter);
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        btn_tx.setOnClickListener(this);
        btn_ph.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_tx:
                intent.setClass(this, TiXianActivity.class);
                intent.putExtra("ye", ye);
                startActivity(intent);
                break;
            case R.id.btn_ph:
                intent.setClass(this, RankingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The function string serves as both the URL suffix and the selector for how onSuccess parses
     * the reply.
     */
    private void load(final String function) {
        RequestParams params = new RequestParams(API.Host + function);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The balance reply is a JSON object, while any other function's reply is
                    // parsed as an array of records.
                    if (function.equals(API.getBalanceFunction)) {
                        ye = new JSONObject(result).getDouble("balance");
                        tv_ye.setText(ye + "元");
                        return;
                    }
                    // Clearing first keeps repeated resumes from duplicating rows.
                    list.clear();
                    JSONArray array = new JSONArray(result);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // create_time is in seconds, so it is multiplied by 1000 for Date. For
                        // example, name "充值", amount 50 and time 1500000000 give "充值  50.0元"
                        // followed by the formatted minute on a second line.
                        list.add(object.getString("name") + "  " + object.getDouble("amount") + "元\n"
                                + format.format(new Date(object.getLong("create_time") * 1000)));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(FinanceActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(FinanceActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }
}
