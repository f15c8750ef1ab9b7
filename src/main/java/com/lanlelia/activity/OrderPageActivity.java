package com.lanlelia.activity;

public class OrderPageActivity extends BaseActivity {
}
