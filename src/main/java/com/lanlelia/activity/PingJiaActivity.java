package com.lanlelia.activity;

public class PingJiaActivity extends BaseActivity {
}
