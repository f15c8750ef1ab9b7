/*
 * Shows one review passed in through the intent and lets the user post replies to it. setData
 * fills the optional zp block, author, text, time and circle-cropped avatar, the reply list and
 * the star row from the PingJia object. A posted reply is sent with the user's token and the
 * review id. On a parseable reply it is appended to pingjia.returnList and shown through the
 * adapter, without reloading the review from the server.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanlelia.R;
import com.lanlelia.adapter.ReturnAdapter;
import com.lanlelia.api.API;
import com.lanlelia.data.DataSource;
import com.lanlelia.model.PingJia;
import com.lanlelia.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评价详情页
 */
public class ReviewActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back, ll_hf, ll_zp, ll_list;
    private MyListView lv;
    private ImageView iv_avatar, iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
    private TextView tv_zp, tv_zptime, tv_name, tv_content, tv_time;
    private EditText et_hf;
    /**
     * Read from the intent in onCreate and required by setData; sendHF later adds posted replies
     * to its returnList.
     */
    private PingJia pingjia;
    private ReturnAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        initView();
        registListener();

        // Read after initView so setData can fill existing views; the intent must carry a PingJia
        // under "pj", since setData dereferences it directly.
        pingjia=(PingJia)getIntent().getSerializableExtra("pj");
        setData();
    }

    private void registListener() {
        ll_back.setOnClickListener(this);
        ll_hf.setOnClickListener(this);
    }

    private void setData(){
        // An empty zp hides the whole block; zp must be non-null, as equals is called on it.
        if(pingjia.zp.equals("")){
            ll_zp.setVisibility(View.GONE);
        }else{
            ll_zp.setVisibility(View.VISIBLE);
            tv_zp.setText(pingjia.zp);
            tv_zptime.setText(pingjia.zptime);
        }

        tv_name.setText(pingjia.name);
        tv_content.setText(pingjia.content);
        tv_time.setText(pingjia.time);

        // Loads the avatar URL cropped to a circle, with DiskCacheStrategy.ALL so the image is
        // cached on disk.
        Glide.with(this).load(pingjia.avatar).bitmapTransform(new CropCircleTransformation(this)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_avatar);

        // With no replies the list container keeps its layout visibility and no adapter is
        // created; sendHF builds one when the first reply is posted.
        if(pingjia.returnList!=null&&pingjia.returnList.size()>0){
            ll_list.setVisibility(View.VISIBLE);
            adapter=new ReturnAdapter(this,pingjia.returnList);
            lv.setAdapter(adapter);
        }

        // A star count of zero or less leaves the star images as the layout defines them.
        if(pingjia.star>0){
            registStar();
        }
    }

    /**
     * Resets all five stars, fills the first star count of them, then turns the last filled one
     * into a half star when falf is set. With star 3 and falf true, stars 1 and 2 are full, 3 is
     * half, and 4 and 5 are empty. The count must be from 1 to 5: above 5 the fill loop indexes
     * past the list, and the caller guarantees at least 1 so starnum-1 is valid.
     */
    private void registStar(){
        int starnum=pingjia.star;
        List<ImageView> iv=new ArrayList<>();
        iv.add(iv_star1);
        iv.add(iv_star2);
        iv.add(iv_star3);
        iv.add(iv_star4);
        iv.add(iv_star5);

        for(int i=0;i<5;i++){
            iv.get(i).setImageResource(R.mipmap.unstar);
        }

        for(int i=0;i<starnum;i++){
            iv.get(i).setImageResource(R.mipmap.star_select);
        }

        if(pingjia.falf){
            iv.get(starnum-1).setImageResource(R.mipmap.halfstar);
        }
    }

    private void initView() {
        ll_zp=(LinearLayout) findViewById(R.id.ll_zp);
        tv_zp=(TextView) findViewById(R.id.tv_zp);
        tv_zptime=(TextView) findViewById(R.id.tv_zptime);
        et_hf=(EditText) findViewById(R.id.et_hf);
        tv_name=(TextView) findViewById(R.id.tv_name);
        tv_content=(TextView) findViewById(R.id.tv_content);
        tv_time=(TextView) findViewById(R.id.tv_time);
        ll_list=(LinearLayout) findViewById(R.id.ll_list);
        ll_hf=(LinearLayout) findViewById(R.id.ll_hf);
        ll_back=(LinearLayout) findViewById(R.id.ll_back);
        iv_avatar=(ImageView) findViewById(R.id.iv_avatar);
        iv_star1=(ImageView) findViewById(R.id.iv_star1);
        iv_star2=(ImageView) findViewById(R.id.iv_star2);
        iv_star3=(ImageView) findViewById(R.id.iv_star3);
        iv_star4=(ImageView) findViewById(R.id.iv_star4);
        iv_star5=(ImageView) findViewById(R.id.iv_star5);
        lv=(MyListView) findViewById(R.id.lv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:  //返回
                finish();
                break;
            case R.id.ll_hf:  //发送回复
                String content=et_hf.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected before any request.
                if(content.equals("")){
                    Toast.makeText(this,"请输入回复内容",Toast.LENGTH_SHORT).show();
                }else{
                    sendHF(content,pingjia.id);
                }
                break;
        }
    }

    /**
     * 发送回复
     */
    private void sendHF(final String content, String commentId){
        // Locked for the request's lifetime; onFinished re-enables it after success, error or
        // cancellation alike.
        ll_hf.setClickable(false);
        RequestParams params = new RequestParams(API.Host+API.sendReview);
        // Requires a logged-in user in DataSource, since its token is read directly.
        params.addBodyParameter("token", DataSource.getInstance().getUser().token);
        params.addBodyParameter("content",content);
        params.addBodyParameter("commentId",commentId);

        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body only has to parse as a JSON object; none of its fields are read, so
                    // any parseable reply counts as success.
                    JSONObject obj=new JSONObject(result);
                    // When replies already existed, setData built the adapter over this same list,
                    // so appending is enough. An empty or null list had no adapter yet, so the
                    // else branch creates both.
                    if(pingjia.returnList!=null&&pingjia.returnList.size()>0){
                        pingjia.returnList.add(content);
                        ll_list.setVisibility(View.VISIBLE);
                    }else{
                        ll_list.setVisibility(View.VISIBLE);
                        pingjia.returnList=new ArrayList<>();
                        pingjia.returnList.add(content);
                        adapter=new ReturnAdapter(ReviewActivity.this,pingjia.returnList);
                        lv.setAdapter(adapter);
                    }
                    // Runs after either branch, so the new reply appears in the list.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(ReviewActivity.this,"发表回复成功",Toast.LENGTH_SHORT).show();
                    et_hf.setText("");
                }catch (JSONException e){
                    Toast.makeText(ReviewActivity.this,"数据异常！",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ReviewActivity.this,"发表回复失败！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ll_hf.setClickable(true);
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }
}
