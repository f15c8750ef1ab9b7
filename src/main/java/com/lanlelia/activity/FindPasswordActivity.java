/*
 * A password-recovery screen that reuses the registration layout. It hides the name field and the
 * terms row and relabels the button and the password hint. Tapping the code row validates the
 * phone length, disables the row and requests an SMS code. Only a successful send starts the
 * 60-second countdown, which re-enables the row when it ends; every failure path re-enables the
 * row at once. The confirm button posts the phone, code and new password, and closes the screen on
 * success.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 找回密码界面，使用注册界面的布局
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button btn;
    private LinearLayout ll_back, ll_code;
    private EditText et_code, et_phone, et_password;
    private TextView tv_code;

    /**
     * Counts down 60 seconds in 1-second ticks, so the first tick shows about "59秒后可重发".
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_code.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            // Re-enabling the row here is the only way it becomes tappable again after a
            // successful send.
            ll_code.setClickable(true);
            tv_code.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the registration layout, so initView must hide fields this flow does not use.
        setContentView(R.layout.activity_register);
        initView();
        registListener();
    }

    private void registListener() {
        btn.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_code.setOnClickListener(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("找回密码");
        findViewById(R.id.et_name).setVisibility(View.GONE);
        findViewById(R.id.ll_fwxy).setVisibility(View.GONE);
        btn = (Button) findViewById(R.id.btn);
        btn.setText("确定");
        tv_code = (TextView) findViewById(R.id.tv_code);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        et_code = (EditText) findViewById(R.id.et_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password.setHint("请设置新密码");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_code:
                // Only length is checked: 11 or more trimmed characters pass, whatever they
                // contain.
                if (et_phone.getText().toString().trim().length() >= 11) {
                    // Disabling before the request blocks repeated taps while it is in flight.
                    ll_code.setClickable(false);
                    sendCode(et_phone.getText().toString().trim());
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn:
                // Sends the fields without client-side validation; empty values go to the server
                // as they are.
                findPassword(et_phone.getText().toString().trim(), et_code.getText().toString().trim(),
                        et_password.getText().toString().trim());
                break;
        }
    }

    private void sendCode(String phone) {
        RequestParams params = new RequestParams(API.Host + API.findCodeFunction);
        params.addBodyParameter("phone", phone);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A true "result" starts the timer, which keeps the row disabled until the
                    // countdown ends.
                    if (new JSONObject(result).getBoolean("result")) {
                        Toast.makeText(FindPasswordActivity.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
                        timer.start();
                    } else {
                        Toast.makeText(FindPasswordActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                        ll_code.setClickable(true);
                    }
                } catch (JSONException e) {
                    Toast.makeText(FindPasswordActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    ll_code.setClickable(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The message is chosen by searching the exception's text for the substrings
                // "60000" and then "10006"; the first match wins, otherwise a generic network
                // message is shown.
                if (ex.toString().indexOf("60000") != -1) {
                    Toast.makeText(FindPasswordActivity.this, "账号不存在！", Toast.LENGTH_SHORT).show();
                } else if (ex.toString().indexOf("10006") != -1) {
                    Toast.makeText(FindPasswordActivity.this, "手机验证码发送间隔过短！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindPasswordActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                }
                // The row is re-enabled for every error so the user can retry.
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
                return false;
            }
        });
    }

    /**
     * The code goes under the "vCode" parameter; a true "result" closes the screen, and a false
     * one keeps it open for another attempt.
     */
    private void findPassword(String phone, String code, String password) {
        RequestParams params = new RequestParams(API.Host + API.findPasswordFunction);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("vCode", code);
        params.addBodyParameter("password", password);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (new JSONObject(result).getBoolean("result")) {
                        Toast.makeText(FindPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FindPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(FindPasswordActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(FindPasswordActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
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
