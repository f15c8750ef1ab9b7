/*
 * Shows one article. onCreate passes the 'id' extra to getData, which fetches the detail JSON and
 * fills the title, the content, the cover through Glide and the picture grid. The click handler
 * just closes the page, and tv_back is the only view registered with it.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanlelia.R;
import com.lanlelia.adapter.CircleImageAdapter;
import com.lanlelia.api.API;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 文章详情（"id"）：标题、封面、内容和图片
 */
public class ArticlePageActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_content;
    private ImageView iv;
    private CircleImageAdapter adapter;
    /**
     * This is the list instance handed to the adapter, so it must be filled in place, not
     * replaced, for the grid to update.
     */
    private List<String> imgList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articlepage);
        initView();
        findViewById(R.id.tv_back).setOnClickListener(this);
        // A missing extra gives id 0, which is still appended to the request URL.
        getData(getIntent().getIntExtra("id", 0));
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv = (ImageView) findViewById(R.id.iv);
        adapter = new CircleImageAdapter(this, imgList);
        ((GridView) findViewById(R.id.gv)).setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void getData(int id) {
        x.http().get(new RequestParams(API.Host + API.getWenZhangXQFunction + id), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    tv_title.setText(obj.getString("name"));
                    tv_content.setText(obj.getString("content"));
                    // cover_img_id and the entries of img_ids are objects that carry a url. If
                    // either is missing, JSONException is thrown after the title and content are
                    // already set, so the page shows partial data plus the error toast.
                    Glide.with(ArticlePageActivity.this).load(obj.getJSONObject("cover_img_id").getString("url")).into(iv);
                    JSONArray arr = obj.getJSONArray("img_ids");
                    // Urls are appended to imgList, which the adapter shares, so one
                    // notifyDataSetChanged after the loop refreshes the grid.
                    for (int i = 0; i < arr.length(); i++) {
                        imgList.add(arr.getJSONObject(i).getString("url"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(ArticlePageActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ArticlePageActivity.this, "网络发生异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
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
}
