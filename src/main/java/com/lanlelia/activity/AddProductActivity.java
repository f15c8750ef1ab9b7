/*
 * Product form with five text fields and a cover picked from the gallery, all posted with the
 * user's token. When a new picture was picked, saving takes two steps: sendImage uploads the file,
 * stores the returned id in imgId and clears imagePath, then calls submit. Otherwise submit posts
 * directly with the existing imgId. Subclasses override saveParams to change the endpoint and can
 * prefill the protected fields and imgId.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The product form. ChangeProductActivity fills it from a product and saves with its own request.
 */
public class AddProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the gallery pick, checked again in onActivityResult.
     */
    private static final int IMAGE = 1;
    private LinearLayout ll_back;
    protected TextView tv_title;
    protected EditText et_name, et_price, et_time, et_tj, et_content;
    protected ImageView iv;
    private Button btn;
    /**
     * Local path of a newly picked picture. A non-empty value means the picture still has to be
     * uploaded before submit.
     */
    private String imagePath = "";
    /** The cover's image id: the product's own when editing, else the uploaded one. */
    protected String imgId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addproduct);
        initView();
        registListener();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_price = (EditText) findViewById(R.id.et_price);
        et_time = (EditText) findViewById(R.id.et_time);
        et_tj = (EditText) findViewById(R.id.et_tj);
        et_content = (EditText) findViewById(R.id.et_content);
        iv = (ImageView) findViewById(R.id.iv);
        btn = (Button) findViewById(R.id.btn);
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        iv.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE);
                break;
            case R.id.btn:
                // Every text field must be non-blank after trimming, and there must be either a
                // picked file or an existing image id. A picked file takes priority; for example,
                // editing with a new picture uploads it and replaces imgId.
                if (et_name.getText().toString().trim().equals("") || et_price.getText().toString().trim().equals("")
                        || et_time.getText().toString().trim().equals("") || et_tj.getText().toString().trim().equals("")
                        || et_content.getText().toString().trim().equals("") || (imagePath.equals("") && imgId.equals(""))) {
                    Toast.makeText(this, "请填写完整后重试", Toast.LENGTH_SHORT).show();
                } else if (imagePath.equals("")) {
                    submit();
                } else {
                    sendImage();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (resultCode not RESULT_OK) or missing data leaves the previous picture
        // and imagePath untouched.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // The picked content Uri is resolved to a file path through the DATA column, because
            // sendImage uploads a File rather than a Uri.
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            c.moveToFirst();
            imagePath = c.getString(c.getColumnIndex(filePathColumns[0]));
            c.close();
            // Glide shows the picked file right away; nothing is uploaded until the save button is
            // pressed.
            Glide.with(this).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        }
    }

    /** The request that saves the form: publishing here. */
    protected RequestParams saveParams() {
        // Returns a new request on each call, so the body parameters that submit adds do not pile
        // up across retries.
        return new RequestParams(API.Host + API.addProductFunction);
    }

    private void sendImage() {
        RequestParams params = new RequestParams(API.Host + API.sendImageFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("image", new File(imagePath));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    imgId = new JSONObject(result).getString("id");
                    // imagePath is cleared after the id is stored. A retry after a failed submit
                    // then skips the upload and reuses imgId.
                    imagePath = "";
                    submit();
                } catch (JSONException e) {
                    Toast.makeText(AddProductActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AddProductActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds on saveParams, so the same fields go to whichever endpoint the class chooses.
     * coverImgId is imgId, which at this point is either the uploaded id or the one set before
     * editing.
     */
    private void submit() {
        RequestParams params = saveParams();
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("name", et_name.getText().toString().trim());
        params.addBodyParameter("price", et_price.getText().toString().trim());
        params.addBodyParameter("serviceTime", et_time.getText().toString().trim());
        params.addBodyParameter("condition", et_tj.getText().toString().trim());
        params.addBodyParameter("content", et_content.getText().toString().trim());
        params.addBodyParameter("coverImgId", imgId);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // If the response's result is false, nothing is shown and the form stays open;
                    // only true closes the page. A body that is not JSON with a boolean result
                    // shows the data-error toast.
                    if (new JSONObject(result).getBoolean("result")) {
                        Toast.makeText(AddProductActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AddProductActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any failure of the save request is reported as invalid form content, not as a
                // network error.
                Toast.makeText(AddProductActivity.this, "信息不符合规定，请认真填写完成后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
