package com.lanlelia.activity;

public class AddProductActivity extends BaseActivity {
}
