/*
 * Runs the sign-up screen: the user enters a phone number, requests a verification code, then
 * submits phone, code, password and name to the server. Requesting a code makes ll_code
 * unclickable and posts the phone. If the server confirms the send, the 60-second timer starts,
 * and only its onFinish makes ll_code clickable again. Every failure path re-enables it at once.
 * Registration is gated by the fwxy flag, which the agreement row toggles, and a successful reply
 * closes the screen. Both requests expect a JSON object with a boolean result field.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.api.API;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button btn;
    private ImageView iv_fwxy;
    private TextView tv_fwxy;
    /**
     * Starts true, so the agreement counts as accepted until the user taps the agreement row; btn
     * only sends the registration while this is true.
     */
    private boolean fwxy = true;
    private LinearLayout ll_back;
    private EditText et_code, et_name, et_phone, et_password;
    private LinearLayout ll_fwxy, ll_code;
    private TextView tv_code;

    /**
     * Counts 60000 ms in 1000 ms ticks and is started only after the server confirms a code was
     * sent. The seconds shown use integer division, so 45300 ms left shows 45.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_code.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            // ll_code was made unclickable before the request and stays so through the whole
            // countdown; this is where it becomes tappable again.
            ll_code.setClickable(true);
            tv_code.setEnabled(true);
            tv_code.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        registListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so onTick and onFinish do not keep updating the views of a destroyed
        // activity.
        timer.cancel();
    }

    private void registListener() {
        btn.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_code.setOnClickListener(this);
        tv_fwxy.setOnClickListener(this);
        ll_fwxy.setOnClickListener(this);
    }

    private void initView() {
        btn = (Button) findViewById(R.id.btn);  //同意并注册
        iv_fwxy = (ImageView) findViewById(R.id.iv_fwxy);  //服务协议图片
        tv_fwxy = (TextView) findViewById(R.id.tv_fwxy);  //服务协议文字
        tv_code = (TextView) findViewById(R.id.tv_code);  //获取验证码文字
        ll_fwxy = (LinearLayout) findViewById(R.id.ll_fwxy);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);  //获取验证码

        et_code = (EditText) findViewById(R.id.et_code);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back: //返回
                finish();
                break;
            case R.id.ll_fwxy: //同意
                // Flips the flag and swaps the agreement image to match the new state; each tap
                // alternates between the two.
                if (fwxy) {
                    iv_fwxy.setImageResource(R.mipmap.login_bty);
                    fwxy = false;
                } else {
                    iv_fwxy.setImageResource(R.mipmap.login_ty);
                    fwxy = true;
                }
                break;
            case R.id.ll_code: //获取验证码
                // The phone text is trimmed, and any text of 11 or more characters passes, since
                // the empty check is implied by the length check. Digits are not checked, so "138"
                // is rejected but "abcdefghijk" is accepted.
                if (!et_phone.getText().toString().trim().equals("") && et_phone.getText().toString().trim().length() >= 11) {
                    // Disabled before the request so repeated taps cannot send several codes;
                    // onSuccess failure, onError or the timer's onFinish re-enables it.
                    ll_code.setClickable(false);
                    sendCode(et_phone.getText().toString().trim());
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn:  //同意并注册
                if (fwxy) {
                    // All four fields are trimmed but not checked for emptiness here, so the
                    // server decides whether the code, password and name are acceptable.
                    regist(et_phone.getText().toString().trim(), et_code.getText().toString().trim(),
                            et_password.getText().toString().trim(), et_name.getText().toString().trim());
                } else {
                    Toast.makeText(this, "请确认服务协议后重试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode(String phone) {
        // Posts the phone as a body parameter to the send-code endpoint.
        RequestParams params = new RequestParams(API.Host + API.sendCodeFunction);
        params.addBodyParameter("phone", phone);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply lacking a boolean "result" throws JSONException and lands in the
                    // catch below, which also re-enables ll_code.
                    if (obj.getBoolean("result")) {
                        Toast.makeText(RegisterActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                        // ll_code is deliberately left unclickable here; the timer's onFinish
                        // restores it after 60 seconds.
                        timer.start();
                    } else {
                        Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                        ll_code.setClickable(true);
                    }
                } catch (JSONException e) {
                    Toast.makeText(RegisterActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    ll_code.setClickable(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The exception text is searched for two server codes, each with its own message;
                // any other error gets the network message.
                if (ex.toString().indexOf("60002") != -1) {
                    Toast.makeText(RegisterActivity.this, "该账号已注册！", Toast.LENGTH_SHORT).show();
                } else if (ex.toString().indexOf("10006") != -1) {
                    Toast.makeText(RegisterActivity.this, "手机验证码发送间隔过短！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                }
                // Runs on every error path, so a failed request never leaves the code button
                // locked.
                ll_code.setClickable(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to use a cached reply, so only a live response
                // reaches onSuccess.
                return false;
            }
        });
    }

    /**
     * 注册
     */
    private void regist(String phone, String code, String password, String name) {
        // The verification code travels as "vCode" alongside phone, password and name in the POST
        // body.
        RequestParams params = new RequestParams(API.Host + API.registFunction);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("vCode", code);
        params.addBodyParameter("password", password);
        params.addBodyParameter("name", name);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getBoolean("result")) {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // A successful registration closes this screen; a false result only shows
                        // a toast and keeps the form filled in.
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(RegisterActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // btn is never disabled, so an error only needs a toast and the user can tap
                // again.
                Toast.makeText(RegisterActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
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
