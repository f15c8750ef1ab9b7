package com.lanlelia.activity;

public class ProblemActivity extends BaseActivity {
}
