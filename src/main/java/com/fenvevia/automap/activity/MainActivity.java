/*
 * Loads saved preferences into static settings when the activity is created, handed a new intent
 * or restarted. Depending on the close-setting flag, it then either opens SettingActivity or sends
 * the launch URL and moves its task behind others. onStart and onResume only defer to the
 * superclass.
 */
package com.fenvevia.automap.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanvato.protocol.service.ProtocolService;

import common.AppHelper;

/**
 * Entry activity that re-reads settings on create, new intent and restart, once for each start.
 */
public class MainActivity extends Activity {

    /**
     * Mirrors the "isclosesetting" preference; when it is true, SettingActivity is skipped.
     */
    public static boolean closeSettingEnabled;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyRouteSettings();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyRouteSettings();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        applyRouteSettings();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    public final void applyRouteSettings() {
        // The shared application context is set first, so later code can read it through
        // AppHelper.
        AppHelper.appContext = getApplicationContext();
        SharedPreferences sharedPreferences = getSharedPreferences("mysetting", Context.MODE_PRIVATE);
        // Values are copied into StartupActivity's static fields. Only "ischetou" defaults to
        // true; the other flags default to false when unset.
        StartupActivity.mapPackageName = sharedPreferences.getString("gaodepackagename", "com.autonavi.amapauto.chenmo");
        StartupActivity.directHome = sharedPreferences.getBoolean("isdirecthome", false);
        StartupActivity.directCompany = sharedPreferences.getBoolean("isdirectcomp", false);
        StartupActivity.directPoint = sharedPreferences.getBoolean("isdirectpoint", false);
        StartupActivity.switchMainRoad = sharedPreferences.getBoolean("isswithmain", false);
        closeSettingEnabled = sharedPreferences.getBoolean("isclosesetting", false);
        StartupActivity.headUp = sharedPreferences.getBoolean("ischetou", true);
        StartupActivity.threeD = sharedPreferences.getBoolean("is3d", false);
        if(!closeSettingEnabled) {
            Intent intent = new Intent();
            // SettingActivity is launched in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(getApplicationContext(), SettingActivity.class));
            startActivity(intent);
        } else {
            ProtocolService.sendProtocolUrl(ProtocolService.LAUNCH_URL, this);
            boolean isFinishing = isFinishing();
            // isFinishing() is passed as moveTaskToBack's nonRoot argument. While the activity is
            // not finishing this is false, so the task moves back only if this activity is its
            // root.
            moveTaskToBack(isFinishing);
        }
    }
}
