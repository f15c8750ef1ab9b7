package com.lanlelia.activity;

public class SuggestionActivity extends BaseActivity {
}
