/*
 * Opens the diary or article form pre-filled from the serialized "article" extra and saves to that
 * article's update URL. Fields are filled only after the parent's onCreate has built the views,
 * the image lists and their adapter.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.lanlelia.api.API;
import com.lanlelia.model.Article;

import org.xutils.http.RequestParams;

/**
 * The diary or article form filled from the "article" extra; saving updates that article.
 */
public class ChangeRiJiActivity extends AddRiJiActivity {

    private Article article;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        article = (Article) getIntent().getSerializableExtra("article");
        tv_title.setText("编辑");
        et_title.setText(article.title);
        et_content.setText(article.content);
        // An isprivate value of 1 checks the box; any other value leaves it unchecked.
        cb.setChecked(article.isprivate == 1);
        lx = article.lx;
        // Existing images and their ids go into the parent's lists, then the adapter is told to
        // redraw the grid.
        imgList.addAll(article.imgList);
        imgId.addAll(article.imgId);
        imgAdapter.notifyDataSetChanged();
        Glide.with(this).load(article.img).into(iv);
    }

    @Override
    protected RequestParams saveParams() {
        // The article id is appended to the URL path rather than sent as a parameter.
        return new RequestParams(API.Host + API.updateWenZhangFunction + article.id);
    }
}
