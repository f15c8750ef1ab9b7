package com.lanlelia.activity;

public class FinanceActivity extends BaseActivity {
}
