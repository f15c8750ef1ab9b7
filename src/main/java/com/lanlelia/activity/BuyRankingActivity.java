package com.lanlelia.activity;

public class BuyRankingActivity extends BaseActivity {
}
