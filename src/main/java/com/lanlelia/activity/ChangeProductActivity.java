package com.lanlelia.activity;

public class ChangeProductActivity extends BaseActivity {
}
