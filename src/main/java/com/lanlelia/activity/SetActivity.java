package com.lanlelia.activity;

public class SetActivity extends BaseActivity {
}
