package com.lanlelia.wxapi;

import android.app.Activity;

public class WXPayEntryActivity extends Activity {
}
