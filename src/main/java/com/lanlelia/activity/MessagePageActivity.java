package com.lanlelia.activity;

public class MessagePageActivity extends BaseActivity {
}
