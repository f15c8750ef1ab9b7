/*
 * Signs the user in with phone and password. onClick checks both fields, disables the button,
 * shows the loader and calls login. On success, login fills a User from the JSON reply, stores it
 * in DataSource and replaces this screen with HomeActivity. The stored token and ry_token are what
 * MessageActivity and HomeActivity later read. Errors are mapped to messages by codes found in the
 * exception text, and the button is enabled again so the user can retry.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tuyenmonkey.mkloader.MKLoader;
import com.lanlelia.R;
import com.lanlelia.Untils.ActivityUtil;
import com.lanlelia.Untils.WaveLoadingView;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tv_regist, tv_wjmm;
    private EditText et_password, et_phone;
    private Button btn;
    private WaveLoadingView waveLoadingView;
    private LinearLayout ll_ml;
    private MKLoader ml;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        registListener();
        // Registered with ActivityUtil, whose exit() HomeActivity calls on a double back press.
        ActivityUtil.getInstance().addActivity(this);
    }

    private void registListener() {
        btn.setOnClickListener(this);
        tv_wjmm.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
    }

    private void initView() {
        btn = (Button) findViewById(R.id.btn);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        tv_wjmm = (TextView) findViewById(R.id.tv_wjmm);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        waveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        waveLoadingView.setAmplitudeRatio(250);
        ll_ml = (LinearLayout) findViewById(R.id.ll_ml);
        ml = (MKLoader) findViewById(R.id.ml);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn:
                String phone = et_phone.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // Both values are trimmed first, so a field of only spaces counts as empty and no
                // request is sent.
                if (password.equals("") || phone.equals("")) {
                    Toast.makeText(LoginActivity.this, "请填写手机号码和密码后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays unclickable while the request runs, which blocks a second
                // submission; the JSON-error and network-error paths in login re-enable it.
                btn.setClickable(false);
                ml.reDraw();
                ll_ml.setVisibility(View.VISIBLE);
                login(phone, password);
                break;
            case R.id.tv_regist:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_wjmm:
                intent.setClass(this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void login(final String phone, final String password) {
        RequestParams params = new RequestParams(API.Host + API.loginFunction);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        // xUtils delivers these callbacks on the main thread, so views and toasts are touched
        // directly.
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Each getString and getJSONObject below throws JSONException if its key is
                    // missing, so one absent field fails the whole login and no User is stored.
                    JSONObject userinfo = object.getJSONObject("userInfo");
                    JSONObject head = userinfo.getJSONObject("avatar_img_id");
                    User user = new User();
                    user.phone = phone;
                    user.password = password;
                    user.name = userinfo.getString("name");
                    user.province = userinfo.getString("province");
                    user.city = userinfo.getString("city");
                    user.zjjs = userinfo.getString("introduce_content");
                    user.audit = userinfo.getString("audit_status");
                    // token and ry_token come from the top-level object, not from userInfo.
                    user.token = object.getString("token");
                    user.ry_token = object.getString("ry_token");
                    user.avatar = head.getString("url");
                    user.sex = userinfo.getString("gender");
                    user.qq = userinfo.getString("qq_number");
                    user.wx = userinfo.getString("wx_number");
                    user.id = userinfo.getString("id");
                    // Only the first four entries are kept, in order, as sclx to sclx4; later ones
                    // are ignored. With fewer entries, the remaining fields are not set here: an
                    // array of two names fills sclx and sclx2 only.
                    JSONArray lx = userinfo.getJSONArray("good_type_id");
                    for (int i = 0; i < lx.length(); i++) {
                        JSONObject jo = lx.getJSONObject(i);
                        if (i == 0) {
                            user.sclx = jo.getString("name");
                        } else if (i == 1) {
                            user.sclx2 = jo.getString("name");
                        } else if (i == 2) {
                            user.sclx3 = jo.getString("name");
                        } else if (i == 3) {
                            user.sclx4 = jo.getString("name");
                        }
                    }
                    user.auto = true;
                    // Stored before HomeActivity starts, because HomeActivity reads ry_token from
                    // this user during its onCreate.
                    DataSource.getInstance().setUser(user);
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // finish removes the login screen, so back from the home screen does not
                    // return here.
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    btn.setClickable(true);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Codes are found by substring search in the exception text and tested in the
                // order 60000, 60001, 60006; text containing none of them gets the generic failure
                // toast.
                if (ex.toString().indexOf("60000")!=-1) {
                    Toast.makeText(LoginActivity.this, "账号不存在！", Toast.LENGTH_SHORT).show();
                } else if (ex.toString().indexOf("60001")!=-1) {
                    Toast.makeText(LoginActivity.this, "密码错误！", Toast.LENGTH_SHORT).show();
                } else if (ex.toString().indexOf("60006")!=-1) {
                    Toast.makeText(LoginActivity.this, "该用户已被加入黑名单，如有异议请联系客服", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                }
                btn.setClickable(true);
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the loader is
                // hidden in each case.
                ll_ml.setVisibility(View.GONE);
            }
        });
    }
}
