package com.lanlelia.activity;

public class ArticleActivity extends BaseActivity {
}
