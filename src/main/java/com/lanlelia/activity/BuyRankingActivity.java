/*
 * Pays an entered amount with one of three methods: balance, WeChat Pay or Alipay. The button
 * posts the token and price to the chosen endpoint, and onSuccess branches on that endpoint. For
 * balance it closes the page; for WeChat it hands the returned fields to the WeChat SDK; for
 * Alipay it runs payV2 on a worker thread and checks the status back on the UI thread.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanlelia.R;
import com.lanlelia.Untils.PayResult;
import com.lanlelia.api.API;
import com.lanlelia.app.App;
import com.lanlelia.data.DataSource;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

public class BuyRankingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_ye, ll_wx, ll_zfb;
    private ImageView iv_ye, iv_wx, iv_zfb;
    private EditText et_money;
    private Button btn;
    /**
     * 'ye' selects the balance endpoint, 'wx' selects the WeChat one, and any other value selects
     * Alipay.
     */
    private String buy = "ye";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyranking);
        initView();
        registListener();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_ye = (LinearLayout) findViewById(R.id.ll_ye);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
        iv_ye = (ImageView) findViewById(R.id.iv_ye);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_zfb = (ImageView) findViewById(R.id.iv_zfb);
        et_money = (EditText) findViewById(R.id.et_money);
        btn = (Button) findViewById(R.id.btn);
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        ll_ye.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        ll_zfb.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    /**
     * Sets the method and swaps all three icons, so exactly one shows the selected image.
     */
    private void changeBuy(String way) {
        buy = way;
        iv_ye.setImageResource(way.equals("ye") ? R.mipmap.login_ty : R.mipmap.login_bty);
        iv_wx.setImageResource(way.equals("wx") ? R.mipmap.login_ty : R.mipmap.login_bty);
        iv_zfb.setImageResource(way.equals("zfb") ? R.mipmap.login_ty : R.mipmap.login_bty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_ye:
                changeBuy("ye");
                break;
            case R.id.ll_wx:
                changeBuy("wx");
                break;
            case R.id.ll_zfb:
                changeBuy("zfb");
                break;
            case R.id.btn:
                String price = et_money.getText().toString().trim();
                // Emptiness is the one check made here; no format or range check happens before
                // the text is sent.
                if (price.equals("")) {
                    Toast.makeText(this, "请输入购买金额", Toast.LENGTH_SHORT).show();
                } else if (buy.equals("ye")) {
                    pay(API.buyRankingBalanceFunction, price);
                } else if (buy.equals("wx")) {
                    pay(API.getWeiXinPayFunction, price);
                } else {
                    pay(API.getALipayFunction, price);
                }
                break;
        }
    }

    private void pay(final String function, String price) {
        RequestParams params = new RequestParams(API.Host + function);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // price is sent as the entered text, for example '10.5', in the same way for all three
        // endpoints.
        params.addBodyParameter("price", price);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The branch is chosen by comparing the captured endpoint, so the three API
                    // constants must differ. The balance case uses the body only to confirm it
                    // parses as a JSON object.
                    if (function.equals(API.buyRankingBalanceFunction)) {
                        Toast.makeText(BuyRankingActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (function.equals(API.getWeiXinPayFunction)) {
                        // The WeChat request is built from the server's fields, with appId taken
                        // from API. sendReq hands off to WeChat; nothing in this class handles the
                        // outcome, and the page stays open.
                        PayReq request = new PayReq();
                        request.appId = API.WeiXin_APP_ID;
                        request.prepayId = object.getString("prepayid");
                        request.partnerId = object.getString("partnerid");
                        request.packageValue = object.getString("package");
                        request.nonceStr = object.getString("noncestr");
                        request.timeStamp = object.getString("timestamp");
                        request.sign = object.getString("sign");
                        App.getWXApi().sendReq(request);
                    } else {
                        aLiPay(object.getString("orderInfo"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(BuyRankingActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error whose text contains 80003 gets the insufficient-balance toast. Any
                // other failure, including one from the WeChat or Alipay endpoints, gets the
                // generic toast.
                if (ex.toString().indexOf("80003") != -1) {
                    Toast.makeText(BuyRankingActivity.this, "该账号余额不足", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BuyRankingActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                }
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

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result is handled
     * back on the UI thread because that step shows toasts and may finish the page.
     */
    private void aLiPay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(BuyRankingActivity.this).payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String resultStatus = new PayResult(result).getResultStatus();
                        // TextUtils.equals tolerates a null status, such as one from a null result
                        // map. '9000' is the one status treated as success; any other status is
                        // appended to the failure toast.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Toast.makeText(BuyRankingActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(BuyRankingActivity.this, "支付失败" + resultStatus, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
