/*
 * Diary and article form: title, content, category, privacy flag, an optional cover and a grid of
 * extra pictures. onCreate reads isDiary, then getData loads the categories and preselects one. On
 * save, sendImages first uploads any newly picked cover and pictures in one request and turns the
 * returned ids into coverId and imgId. submit then posts the text fields and those ids to the
 * endpoint from saveParams. Subclasses can preload imgList, imgId, lx and the text fields, and can
 * override saveParams.
 */
package com.lanlelia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanlelia.R;
import com.lanlelia.adapter.CircleImageAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.ArticleLX;
import com.lanlelia.widget.RadioDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 写日记或文章（"isDiary"：1 日记，0 文章）。ChangeRiJiActivity fills the same form from an article
 * and saves it with its own request.
 */
public class AddRiJiActivity extends BaseActivity implements View.OnClickListener {

    private static final int IMAGE = 1;
    protected TextView tv_title;
    private TextView tv_lx;
    protected EditText et_title, et_content;
    protected CheckBox cb;
    protected ImageView iv;
    protected CircleImageAdapter imgAdapter;
    /** imgList: the kept pictures' urls, then the picked paths; imgId: the kept and uploaded ids. */
    protected List<String> imgList = new ArrayList<>(), imgId = new ArrayList<>();
    /**
     * Paths picked in this session that are not uploaded yet. The list is emptied after a
     * successful upload so a retry does not send them twice.
     */
    private List<String> newList = new ArrayList<>();
    /**
     * Categories from getData, in the same order as the dialog's names.
     */
    private List<ArticleLX> list = new ArrayList<>();
    /** coverId stays "" unless a new cover was uploaded; an edited article then keeps its own. */
    private String coverPath = "", coverId = "";
    /**
     * lx is the selected category id, with 0 meaning none chosen yet. isDiary defaults to 1 and is
     * sent unchanged.
     */
    protected int lx, isDiary;
    /**
     * Set before each gallery pick so onActivityResult knows whether the result is the cover or an
     * extra picture.
     */
    private boolean pickCover;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addriji);
        initView();
        registListener();
        // getData runs after isDiary and the title are set. It is asynchronous, so the category
        // label may still be blank when the form first appears.
        isDiary = getIntent().getIntExtra("isDiary", 1);
        tv_title.setText(isDiary == 1 ? "写日记" : "写文章");
        getData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_lx = (TextView) findViewById(R.id.tv_lx);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        cb = (CheckBox) findViewById(R.id.cb);
        iv = (ImageView) findViewById(R.id.iv);
        imgAdapter = new CircleImageAdapter(this, imgList);
        ((GridView) findViewById(R.id.gv)).setAdapter(imgAdapter);
    }

    private void registListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_addpic).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        tv_lx.setOnClickListener(this);
        iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_lx:
                newDialog();
                break;
            case R.id.iv:
            case R.id.tv_addpic:
                // The cover image and the add-picture button both open the gallery; only this flag
                // differs between them.
                pickCover = v.getId() == R.id.iv;
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE);
                break;
            case R.id.btn:
                // Only title and content are required; the category is whatever lx holds, and no
                // picture is needed. The upload step runs when a new cover or any new picture is
                // pending; otherwise submit runs directly.
                if (et_title.getText().toString().trim().equals("") || et_content.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请填写完整后重试", Toast.LENGTH_SHORT).show();
                } else if (coverPath.equals("") && newList.size() == 0) {
                    submit();
                } else {
                    sendImages();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(data.getData(), filePathColumns, null, null, null);
            c.moveToFirst();
            String imagePath = c.getString(c.getColumnIndex(filePathColumns[0]));
            c.close();
            // A new cover replaces any earlier picked cover path. An extra picture goes into both
            // imgList, for display, and newList, for upload.
            if (pickCover) {
                coverPath = imagePath;
                Glide.with(this).load(coverPath).into(iv);
            } else {
                imgList.add(imagePath);
                newList.add(imagePath);
                imgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the dialog from the categories loaded so far; if getData has not returned yet, the
     * dialog has no choices.
     */
    private void newDialog() {
        List<String> names = new ArrayList<>();
        for (ArticleLX a : list) {
            names.add(a.name);
        }
        final RadioDialog radioDialog = new RadioDialog(this, names);
        radioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        radioDialog.setOnRadioItemClickListener(new RadioDialog.OnRadioItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Category ids arrive as strings and are parsed to int here. position indexes list
                // directly because names was built in the same order.
                lx = Integer.parseInt(list.get(position).id);
                tv_lx.setText(list.get(position).name);
                radioDialog.cancel();
            }
        });
        radioDialog.show();
    }

    /** The request that saves the form: publishing here. */
    protected RequestParams saveParams() {
        RequestParams params = new RequestParams(API.Host + API.addWenZhangFunction);
        // isDiary is added here rather than in submit, so an overriding saveParams decides whether
        // to send it.
        params.addBodyParameter("isDiary", isDiary + "");
        return params;
    }

    /** The new cover (if any) first, then the new pictures, in one upload. */
    private void sendImages() {
        RequestParams params = new RequestParams(API.Host + API.sendImagesFunction);
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        // The cover goes first so that the first id in the response belongs to it. For example, a
        // cover plus two pictures gives three ids: [0] goes to coverId, and [1] and [2] are
        // appended to imgId.
        if (!coverPath.equals("")) {
            params.addBodyParameter("image[]", new File(coverPath));
        }
        for (String path : newList) {
            params.addBodyParameter("image[]", new File(path));
        }
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    int i = 0;
                    if (!coverPath.equals("")) {
                        coverId = array.getJSONObject(i++).getString("id");
                        // Clearing coverPath and newList after the ids are stored means a retry
                        // after a failed submit goes straight to submit with the same ids.
                        coverPath = "";
                    }
                    // The loop continues from i, so when a cover was uploaded its id is skipped
                    // here.
                    for (; i < array.length(); i++) {
                        imgId.add(array.getJSONObject(i).getString("id"));
                    }
                    newList.clear();
                    submit();
                } catch (JSONException e) {
                    Toast.makeText(AddRiJiActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AddRiJiActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { }
            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    private void submit() {
        RequestParams params = saveParams();
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("name", et_title.getText().toString().trim());
        params.addBodyParameter("content", et_content.getText().toString().trim());
        // lx is sent as a decimal string; it is 0 if categories never loaded and none was chosen.
        params.addBodyParameter("classifyId", lx + "");
        params.addBodyParameter("isPrivate", cb.isChecked() ? "1" : "0");
        // coverImgId is sent only when a cover was uploaded during this save; otherwise the field
        // is left out.
        if (!coverId.equals("")) {
            params.addBodyParameter("coverImgId", coverId);
        }
        // imgIds is comma-joined; for example, kept ids 5 and 8 plus new id 12 give '5,8,12'.
        params.addBodyParameter("imgIds", TextUtils.join(",", imgId));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A false result leaves the form open with no message, and the uploaded ids
                    // stay in coverId and imgId for the next try.
                    if (new JSONObject(result).getBoolean("result")) {
                        Toast.makeText(AddRiJiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AddRiJiActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AddRiJiActivity.this, "信息不符合规定，请认真填写完成后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { }
            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    /** 获取文章类型；未选时用第一个 */
    private void getData() {
        x.http().get(new RequestParams(API.Host + API.getArticleLXfunction), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        ArticleLX articleLX = new ArticleLX();
                        articleLX.id = array.getJSONObject(i).getString("id");
                        articleLX.name = array.getJSONObject(i).getString("name");
                        list.add(articleLX);
                        // With lx at 0, the first category wins and sets lx, so later categories
                        // no longer match 0. With a preset lx, the category whose id equals it
                        // sets the label; for example, a preset 7 shows the name of the category
                        // with id '7'.
                        if (lx == 0 || articleLX.id.equals(lx + "")) {
                            lx = Integer.parseInt(articleLX.id);
                            tv_lx.setText(articleLX.name);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(AddRiJiActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) { }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { }
            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }
}
