/*
 * Withdraws money from the user's balance. The balance comes in as the "ye" double extra and is
 * shown on screen. The button handler checks the typed whole-number amount against it, then tixian
 * posts the amount, the method type and the session token from DataSource to the withdraw
 * endpoint. While a request runs, the ll_ml loader overlay is visible and the tixian flag is
 * false; onFinished hides the overlay and sets the flag back, so both bracket one request. A
 * successful response closes the screen, and errors become toasts chosen by codes found in the
 * exception text.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tuyenmonkey.mkloader.MKLoader;
import com.lanlelia.R;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TiXianActivity extends BaseActivity implements View.OnClickListener {
    private Button                 btn;
    private EditText               et_money;
    private ImageView              iv_wx;
    private ImageView              iv_zfb;
    private LinearLayout           ll_zfb;
    private LinearLayout           ll_wx;
    private LinearLayout           ll_back;
    private TextView               tv_ye;
    /**
     * Selects the method code sent to the server: true sends type 2 and false sends type 1.
     * Tapping the Alipay row resets it to false.
     */
    private boolean                wxChecked = false;
    /**
     * Balance passed in by the caller. It stays 0 when the extra is missing, and then every
     * positive amount fails the balance check.
     */
    private double                 ye        = 0;
    private LinearLayout           ll_ml;
    private MKLoader               ml;
    /**
     * True while no withdraw request is in flight. tixian() clears it before posting and
     * onFinished restores it.
     */
    private boolean tixian=true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        initView();
        registListener();
        // The default of 0 applies when the extra is absent. The text is plain concatenation, so a
        // balance of 12.5 shows as "12.5元".
        ye = getIntent().getDoubleExtra("ye", 0);
        tv_ye.setText(ye + "元");
    }

    private void registListener() {
        btn.setOnClickListener(this);
        ll_zfb.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    private void initView() {
        btn = (Button) findViewById(R.id.btn);
        tv_ye = (TextView) findViewById(R.id.tv_ye);
        et_money = (EditText) findViewById(R.id.et_money);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_zfb = (ImageView) findViewById(R.id.iv_zfb);
        ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_ml=(LinearLayout)findViewById(R.id.ll_ml);
        ml =(MKLoader)findViewById(R.id.ml);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_back://返回
                // Reports a cancelled result to the launching screen, so it can tell that no
                // withdrawal happened.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.ll_zfb://支付宝
                iv_zfb.setImageResource(R.mipmap.login_ty);
                wxChecked = false;
                break;
            case R.id.btn:
                int money=0;
                // Empty input leaves money at 0, which takes the prompt branch below. The text is
                // parsed as an int, so "50" becomes 50.
                if(!et_money.getText().toString().trim().equals("")){money=Integer.parseInt(et_money.getText().toString().trim());}
                if (money==0) {
                    Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Compares the int amount with the double balance, and an equal amount passes.
                    // For example, 50 against a balance of 49.5 goes to the wrong-amount toast.
                    if (money<=ye) {
                        if (wxChecked)
                        {
                            tixian(2,money);//微信=2
                        }
                        else
                        {
                            // Blocks a second tap on the type 1 path while an earlier request is
                            // still running.
                            if (tixian) {
                                tixian(1, money);//提现方式 支付宝=1
                            }
                            else {
                                Toast.makeText(TiXianActivity.this, "点击过提现", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(this, "请输入正确金额", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void tixian(int type, final int money) {
        // The overlay shown here is hidden only in onFinished, which runs after both success and
        // error.
        ml.reDraw();
        ll_ml.setVisibility(View.VISIBLE);
        tixian=false;
        RequestParams params=new RequestParams(API.Host+API.withdrawFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // Sent as a decimal string, for example "50".
        params.addBodyParameter("withdrawAmount",""+money);
        params.addBodyParameter("type",""+type);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    JSONObject object=new JSONObject(result);
                    // The body is parsed only to check that it is JSON. A malformed body goes to
                    // the JSONException branch and the screen stays open.
                    Toast.makeText(TiXianActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                catch (JSONException e){
                    Toast.makeText(TiXianActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
               // Codes are matched as substrings of the exception's text, tested in this order, so
               // the first match wins. Any other failure falls through to the generic network
               // message.
               if(ex.toString().indexOf("80000")!=-1){
                   Toast.makeText(TiXianActivity.this, "未设置支付宝账号", Toast.LENGTH_SHORT).show();
               }
                else if(ex.toString().indexOf("80001")!=-1){
                   Toast.makeText(TiXianActivity.this, "支付宝提现失败", Toast.LENGTH_SHORT).show();
               }
                else if(ex.toString().indexOf("80002")!=-1){
                   Toast.makeText(TiXianActivity.this, "该账号的财务信息为空", Toast.LENGTH_SHORT).show();
               }
                else if(ex.toString().indexOf("80003")!=-1){
                   Toast.makeText(TiXianActivity.this, "该账号余额不足", Toast.LENGTH_SHORT).show();
               }
                else if(ex.toString().indexOf("80004")!=-1){
                   Toast.makeText(TiXianActivity.this, "该账号财务记录为空", Toast.LENGTH_SHORT).show();
               }
                else {
                    Toast.makeText(TiXianActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
               }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the button works again and the overlay goes
                // away whatever the outcome.
                tixian=true;
                ll_ml.setVisibility(View.GONE);
            }

            @Override
            public boolean onCache(String result) {
                // Returning false rejects any cached body, so the request's own response is the
                // one handled.
                return false;
            }
        });
    }
}
