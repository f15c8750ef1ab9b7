/*
 * Reuses the diary-management screen for articles by setting isDiary to 0 before super.onCreate,
 * so any use of isDiary during the parent's setup sees 0. It then retitles the header.
 */
package com.lanlelia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lanlelia.R;

/**
 * 文章管理：日记管理的界面，列出专家的文章（isDiary 0）
 */
public class ArticleActivity extends RiJiActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        isDiary = 0;
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_top)).setText("文章管理");
    }
}
