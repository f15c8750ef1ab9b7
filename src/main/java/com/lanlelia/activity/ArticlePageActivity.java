package com.lanlelia.activity;

public class ArticlePageActivity extends BaseActivity {
}
