/*
 * Accepts an order. It shows the Order passed as the "order" extra, lets the user pick an
 * appointment time within the next year and edit the amount, then posts the order id, token,
 * amount and appointment time in seconds to the receive-order endpoint. yytime holds the picked
 * time in milliseconds and stays 0 until a time is chosen, and the button check uses that to block
 * submission. The button is disabled during the request and re-enabled in onFinished.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpOrderActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private LinearLayout ll_time;
    private TextView tv_name;
    private EditText et_money;
    private Order      order;
    private TextView   tv_fw;
    private TextView   tv_time;
    private Button     btn;
    /**
     * Appointment time in epoch milliseconds. 0 means no time has been picked yet.
     */
    private long       yytime = 0;
    private TimeSelector timeSelector;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uporder);
        initView();
        // The same minute-precision pattern formats both bounds handed to the selector.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = format.format(new Date());
        timeSelector=new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picked text carries no seconds; getStringToDate appends ":00" so it fits
                // this pattern.
                yytime=getStringToDate(time,"yyyy-MM-dd HH:mm:ss");
                tv_time.setText(time);
            }
        }, date, format.format(new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000)));
        // The extra must be present, since its fields are read right away.
        order = (Order) getIntent().getSerializableExtra("order");
        tv_name.setText(order.yhname);
        tv_fw.setText(order.title);
        // Prefills the amount as text. The user may edit it before submitting, and the edited text
        // is what gets sent.
        et_money.setText(order.money+"");
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_time=(LinearLayout)findViewById(R.id.ll_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_fw = (TextView) findViewById(R.id.tv_fw);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn = (Button) findViewById(R.id.btn);
        ll_time.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        btn.setOnClickListener(this);
        tv_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time:
            case R.id.ll_time:
                timeSelector.show();
                break;
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.btn://接单
               String zjmoney=et_money.getText().toString().trim();
                // Both a picked time and a non-empty amount are required before anything is
                // parsed.
                if (yytime == 0||zjmoney.equals("")) {
                    Toast.makeText(UpOrderActivity.this, "请确认订单信息完整后重试", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Parsing both checks the format and rejects zero: "0" and "0.00" give the
                        // zero toast, while "abc" throws and reaches the catch below.
                        if(Double.parseDouble(zjmoney)==0){
                            Toast.makeText(UpOrderActivity.this, "订单金额不能为0", Toast.LENGTH_SHORT).show();
                        }else {
                            receiveOrder();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(UpOrderActivity.this, "请输入正确金额", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }

    }
    /**
     * Appends ":00" before parsing, so "… 09:30" becomes "… 09:30:00" under a pattern with
     * seconds. If parsing fails, date keeps its initial value and the current time is returned.
     */
    public static long getStringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try{
            date = dateFormat.parse(dateString+":00");
        } catch(ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
    private void receiveOrder() {
         RequestParams params=new RequestParams(API.Host+API.receiveOrderFunction);
        params.addBodyParameter("id",order.orderid);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // Sends the trimmed text as typed, not the parsed double.
        params.addBodyParameter("paymentAmount",et_money.getText().toString().trim());
        String time1=yytime+"";
        // Dropping the last three digits turns milliseconds into whole seconds, for example
        // 12345678 becomes "12345".
        params.addBodyParameter("appointmentTime",time1.substring(0,time1.length()-3));
        // Prevents repeated submissions until onFinished re-enables the button.
        btn.setEnabled(false);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                 JSONObject object=new JSONObject(result);
                    Toast.makeText(UpOrderActivity.this,"接单成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                catch (JSONException e){
                    Toast.makeText(UpOrderActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any error whose text mentions appointmentTime gets the time-specific message.
                // Every other error gets the network message.
                if(ex.toString().indexOf("appointmentTime")!=-1){
                    Toast.makeText(UpOrderActivity.this, "时间选择错误，请确认后重试",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(UpOrderActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
                btn.setEnabled(true);
            }

            @Override
            public boolean onCache(String result) {
               return false;
            }
        });
    }
}
