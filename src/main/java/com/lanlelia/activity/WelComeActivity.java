/*
 * Decides where the app goes at launch. On a first launch it asks for storage, camera and phone
 * permissions and continues from the permission result; otherwise it continues at once. Continuing
 * means opening LoginActivity after two seconds when auto-login is off. When auto-login is on, it
 * logs in with the stored phone and password: success builds a User from the response, stores it
 * in DataSource and opens HomeActivity, and any failure opens LoginActivity. Every path calls
 * finish, so Back does not return here.
 */
package com.lanlelia.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lanlelia.R;
import com.lanlelia.Untils.PreferenceUtils;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WelComeActivity extends FragmentActivity {
    /**
     * Request code that ties the permission request to the check in onRequestPermissionsResult.
     */
    private final int PERMISSION = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The first-launch flag is cleared only once a permission result arrives, so until then
        // every launch asks again.
        if (PreferenceUtils.getInstance(this).isFirst()) {
            // A screen recreated while the request shows gets its answer; it does not ask again.
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(WelComeActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.CALL_PHONE
                }, PERMISSION);
            }
        } else {
            if (!PreferenceUtils.getInstance(WelComeActivity.this).getAuto()) {
                // Waits 2000 ms before opening the login screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(WelComeActivity.this, LoginActivity.class));
                        finish();
                    }
                }, 2000);
            } else {
                // This catch covers only exceptions thrown while reading the stored values or
                // sending the request. Failures that arrive later are handled in the callbacks.
                try {
                    login(PreferenceUtils.getInstance(WelComeActivity.this).getPhone(), PreferenceUtils.getInstance(WelComeActivity.this).getPassWord());
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(WelComeActivity.this, LoginActivity.class));
                    finish();
                }
            }

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues whether or not each permission was granted; grantResults is never examined.
        if (requestCode == PERMISSION) {
            // Clearing the flag here makes later launches take the non-first branch in onCreate.
            PreferenceUtils.getInstance(WelComeActivity.this).setFirst(false);
            if (!PreferenceUtils.getInstance(WelComeActivity.this).getAuto()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(WelComeActivity.this, LoginActivity.class));
                        finish();
                    }
                }, 2000);
            } else {
                try {
                    login(PreferenceUtils.getInstance(WelComeActivity.this).getPhone(), PreferenceUtils.getInstance(WelComeActivity.this).getPassWord());
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(WelComeActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }

    }

    private void login(final String phone, final String password) {
        RequestParams params = new RequestParams(API.Host + API.loginFunction);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Every key read below is required. A missing one throws JSONException and
                    // sends the user to the login screen.
                    JSONObject userinfo = object.getJSONObject("userInfo");
                    JSONObject photoid = userinfo.getJSONObject("avatar_img_id");
                    User user = new User();
                    user.token = object.getString("token");
                    user.ry_token = object.getString("ry_token");
                    user.phone = phone;
                    user.password = password;
                    user.name = userinfo.getString("name");
                    user.province = userinfo.getString("province");
                    user.city = userinfo.getString("city");
                    user.zjjs = userinfo.getString("introduce_content");
                    user.audit = userinfo.getString("audit_status");
                    user.avatar = photoid.getString("url");
                    user.sex = userinfo.getString("gender");
                    user.qq = userinfo.getString("qq_number");
                    user.wx = userinfo.getString("wx_number");
                    user.id = userinfo.getString("id");
                    // Keeps up to four type names, by position, in sclx to sclx4. Entries after
                    // the fourth are ignored, and with fewer entries the remaining fields are not
                    // set.
                    JSONArray arr = userinfo.getJSONArray("good_type_id");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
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
                    // The User must be stored before HomeActivity starts, since the shared
                    // DataSource is where the session token is later read from.
                    DataSource.getInstance().setUser(user);
                    startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                    finish();
                } catch (JSONException e) {
                    startActivity(new Intent(WelComeActivity.this, LoginActivity.class));
                    finish();
                    Toast.makeText(WelComeActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(WelComeActivity.this, LoginActivity.class));
                    finish();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure, including a server error, falls back to the manual login
                // screen.
                startActivity(new Intent(WelComeActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
