package com.lanlelia.activity;

public class ChangeRiJiActivity extends BaseActivity {
}
