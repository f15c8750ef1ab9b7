/*
 * Shows one order from the serialized "order" extra, then fetches and shows its product. Order
 * fields are written straight into text views. The creation time is turned from seconds to a
 * formatted date, and the other times are shown as received. A token-authenticated POST keyed by
 * the order id returns the product's name, price, duration, description and cover image.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanlelia.R;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.fragment.OrderFragment;
import com.lanlelia.model.Order;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Indexed by order.state; slot 0 is empty, and only states 1 to 4 have labels.
     */
    private static final String[] STATE = {"", "待接单", "待用户付款", "待执行", "订单完成"};
    private LinearLayout ll_back;
    private TextView tv_number, tv_fw, tv_name, tv_time, tv_money, tv_state;
    private TextView tv_title, tv_price, tv_content;
    private ImageView iv;
    private Order order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpage);
        // The views must be bound before the order fields are written into them.
        initView();
        order = (Order) getIntent().getSerializableExtra("order");
        tv_number.setText("订单编号：" + order.ordernumber);
        tv_fw.setText("服务：" + order.title);
        tv_name.setText("用户：" + order.yhname);
        // Appending "000" to the seconds string turns it into milliseconds, so "1500000000"
        // becomes 1500000000000 before formatting.
        tv_time.setText("下单时间：" + OrderFragment.getDateToString(Long.valueOf(order.xdtime + "000"), "yyyy-MM-dd HH:mm:ss")
                + "\n接单时间：" + order.jdtime + "\n付款时间：" + order.fktime + "\n预约时间：" + order.yytime);
        tv_money.setText("订单金额：￥" + order.money);
        // A state of 0, a negative state or a state of 5 or more shows an empty label instead of
        // indexing out of range.
        tv_state.setText("订单状态：" + (order.state > 0 && order.state < STATE.length ? STATE[order.state] : ""));
        getProduct();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_fw = (TextView) findViewById(R.id.tv_fw);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv = (ImageView) findViewById(R.id.iv);
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void getProduct() {
        RequestParams params = new RequestParams(API.Host + API.getOrderFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // Keyed by orderid, which is a separate field from the displayed ordernumber.
        params.addBodyParameter("id", order.orderid);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    tv_title.setText(object.getString("name"));
                    // For example, price 99 and service_time 60 give "￥99.0  服务时长：60分钟".
                    tv_price.setText("￥" + object.getDouble("price") + "  服务时长：" + object.getInt("service_time") + "分钟");
                    tv_content.setText(object.getString("content"));
                    // The image URL is nested under cover_img; a missing key jumps to the catch
                    // after earlier fields were set.
                    Glide.with(OrderPageActivity.this).load(object.getJSONObject("cover_img").getString("url")).into(iv);
                } catch (JSONException e) {
                    Toast.makeText(OrderPageActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(OrderPageActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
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
