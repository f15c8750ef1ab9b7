package com.lanlelia.activity;

public class ShowImageActivity extends BaseActivity {
}
