package com.lanlelia.activity;

public class OrderActivity extends BaseActivity {
}
