/*
 * Robolectric tests of app start: Start.run launches WelComeActivity and returns the activity the
 * startup chain ends on. A first run ends on login and clears the first-run flag. When the first
 * run is already done and a phone, password and auto-login are saved, start ends on home instead.
 */
package com.lanlelia;

import android.app.Activity;

import com.lanlelia.Untils.PreferenceUtils;
import com.lanlelia.activity.HomeActivity;
import com.lanlelia.activity.LoginActivity;
import com.lanlelia.activity.WelComeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstRunAsksPermissionsThenOpensLogin() {
        Activity reached = Start.run(WelComeActivity.class);
        assertTrue(reached instanceof LoginActivity);
        assertEquals(false, PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).isFirst());
    }

    @Test
    public void savedAutoLoginOpensHome() throws Exception {
        PreferenceUtils prefs = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.setFirst(false);
        prefs.setPhone(PHONE);
        prefs.setPassWord(PASSWORD);
        prefs.setAuto(true);
        Activity reached = Start.run(WelComeActivity.class);
        assertTrue(reached instanceof HomeActivity);
    }
}
