package com.lanlelia.activity;

public class AddRiJiActivity extends BaseActivity {
}
