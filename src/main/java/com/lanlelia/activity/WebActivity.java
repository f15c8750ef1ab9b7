package com.lanlelia.activity;

public class WebActivity extends BaseActivity {
}
