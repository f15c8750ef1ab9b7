package com.lanlelia.activity;

public class FindPasswordActivity extends BaseActivity {
}
