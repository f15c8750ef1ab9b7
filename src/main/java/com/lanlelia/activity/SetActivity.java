/*
 * Runs the settings screen, where the user can change the password, swap the avatar or log out. A
 * password change posts the old and new password and, on success, updates the saved password. The
 * avatar change is a chain of steps. A gallery pick comes back through onActivityResult, which
 * turns the picked content URI into a file path. sendImage uploads that file, and changeAvatar
 * then sets the returned image id as the avatar. Every request posts the current user's token
 * taken from DataSource, and that same shared User receives the new password or avatar URL.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanlelia.R;
import com.lanlelia.Untils.ActivityUtil;
import com.lanlelia.Untils.PreferenceUtils;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 设置：修改密码、更换头像、退出登录
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the gallery pick; onActivityResult compares against it to tell this result
     * apart from any other.
     */
    private final int IMAGE = 1;
    private LinearLayout ll_back, ll_avatar;
    private ImageView iv_avatar;
    private EditText et_oldpassword, et_newpassword;
    private Button btn_password, btn_exit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // initView must run before registListener, because the listeners are set on the views that
        // initView looks up.
        initView();
        registListener();
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        ll_avatar.setOnClickListener(this);
        btn_password.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_avatar = (LinearLayout) findViewById(R.id.ll_avatar);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
        et_newpassword = (EditText) findViewById(R.id.et_newpassword);
        btn_password = (Button) findViewById(R.id.btn_password);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        // The current avatar comes from the in-memory User and is cropped to a circle;
        // changeAvatar reloads it the same way after a change.
        Glide.with(this).load(DataSource.getInstance().getUser().avatar)
                .bitmapTransform(new CropCircleTransformation(this)).into(iv_avatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_avatar:
                // ACTION_PICK on the external images URI returns a content URI rather than a file
                // path, so onActivityResult resolves the path before uploading.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE);
                break;
            case R.id.btn_password:
                // Both fields are only trimmed and are not checked here, so empty values are
                // posted as they are and the server decides.
                changePassword(et_oldpassword.getText().toString().trim(), et_newpassword.getText().toString().trim());
                break;
            case R.id.btn_exit:
                // A failure in clean is only printed, so the exit and the jump to LoginActivity
                // still run and logout always leaves this screen.
                try {
                    DataSource.getInstance().clean();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActivityUtil.getInstance().exit();
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick for this request is handled; a cancelled pick returns
        // RESULT_CANCELED and is ignored.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            // The picked row's DATA column holds the image's file path, which sendImage needs in
            // order to wrap the image in a File.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(data.getData(), filePathColumns, null, null, null);
            c.moveToFirst();
            String imagePath = c.getString(c.getColumnIndex(filePathColumns[0]));
            c.close();
            // An empty path skips the upload entirely, so the avatar is left unchanged.
            if (!imagePath.equals("")) {
                sendImage(imagePath);
            }
        }
    }

    private void changePassword(final String oldPassword, final String newPassword) {
        // The URL is API.Host plus the function path, and the token identifies the user to the
        // server.
        RequestParams params = new RequestParams(API.Host + API.changePasswordFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("oldPassword", oldPassword);
        params.addBodyParameter("newPassword", newPassword);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply's boolean "result" decides the outcome; false updates nothing and
                    // shows no message.
                    if (new JSONObject(result).getBoolean("result")) {
                        // 自动登录用保存的密码，所以一并更新
                        DataSource.getInstance().getUser().password = newPassword;
                        PreferenceUtils.getInstance(SetActivity.this).setPassWord(newPassword);
                        Toast.makeText(SetActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(SetActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // When the error text contains "60001" the old-password message is shown; every
                // other failure gets the generic failure message.
                if (ex.toString().indexOf("60001") != -1) {
                    Toast.makeText(SetActivity.this, "原密码错误！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SetActivity.this, "修改密码失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            // Returning false tells xUtils not to use a cached reply in place of the network
            // reply, so onSuccess always sees a fresh server answer.
            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    private void sendImage(String path) {
        RequestParams params = new RequestParams(API.Host + API.sendImageFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // Passing a File makes this a multipart upload of the image's bytes, alongside the token.
        params.addBodyParameter("image", new File(path));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The uploaded image's "id" from the reply is the second step's input; the
                    // avatar itself changes only in changeAvatar.
                    changeAvatar(new JSONObject(result).getString("id"));
                } catch (JSONException e) {
                    Toast.makeText(SetActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed upload stops the chain, so changeAvatar is never called and the old
                // avatar stays.
                Toast.makeText(SetActivity.this, "上传图片失败，请重试", Toast.LENGTH_SHORT).show();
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

    private void changeAvatar(String imgId) {
        RequestParams params = new RequestParams(API.Host + API.changeAvatarFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // The server is given the image id from sendImage, not a URL or a file.
        params.addBodyParameter("avatarImgId", imgId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    User user = DataSource.getInstance().getUser();
                    // The new URL is read from the "url" field of the nested "avatar_img_id"
                    // object, then written to the shared User, to preferences and to the on-screen
                    // image, in that order.
                    user.avatar = new JSONObject(result).getJSONObject("avatar_img_id").getString("url");
                    PreferenceUtils.getInstance(SetActivity.this).setAvatar(user.avatar);
                    Glide.with(SetActivity.this).load(user.avatar)
                            .bitmapTransform(new CropCircleTransformation(SetActivity.this)).into(iv_avatar);
                    Toast.makeText(SetActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(SetActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SetActivity.this, "修改头像失败！", Toast.LENGTH_SHORT).show();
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
