/*
 * Entry activity that, on each create, restart or new intent, reloads stored settings into public
 * static fields and then either starts the configured map app or opens the settings screen. The
 * choice rests on the stored isclosesetting flag. When that flag is set, the activity first
 * registers itself with ActivityHolder and MapController, then starts the map and tries to move
 * its own task to the background. The static fields are shared across the process and keep their
 * declared defaults until launchMap first runs.
 */
package com.baidu.mapauto;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import callback.ClientCallbackStub;
import controller.MapController;
import state.ActivityHolder;

// 主 Activity，负责应用的入口和启动逻辑
public class MapAutoActivity extends Activity {

    // 目标地图应用的包名，默认为高德地图
    public static String targetPackage = "com.autonavi.amapauto.chenmo";

    // 是否直接导航到家
    public static boolean isDirectHome = false;

    // 是否直接导航到公司
    public static boolean isDirectComp = false;

    // 是否直接导航到指定点
    public static boolean isDirectPoint = false;

    // 是否启用主辅路切换功能
    public static boolean isSwitchWithMain = false;

    /**
     * Re-reads the saved settings into the static fields on every call, then either launches the
     * map or opens the settings screen. It runs from onCreate, onRestart and onNewIntent, once
     * for each start of the activity.
     */
    public final void launchMap() {
        /**
         * 这里是配置数据的读取
         * SharedPreferences sharedPreferences:设置存放类
         * 两个参数：
         * 1.文件名称
         * 2.读取方式：MODE_PRIVATE 表示只有此应用程序的用户可以读写
         *
         */
        SharedPreferences sharedPreferences = getSharedPreferences("mysetting",
                MODE_PRIVATE);

        // 获取目标地图的包名，默认值为高德地图的包名
        targetPackage =
                sharedPreferences.getString("gaodepackagename", "com.autonavi.amapauto.chenmo");

        // 获取是否直接导航到家的设置，默认为false
        isDirectHome = sharedPreferences.getBoolean("isdirecthome", false);

        // 获取是否直接导航到公司的设置，默认为false
        isDirectComp = sharedPreferences.getBoolean("isdirectcomp", false);

        // 获取是否直接导航到指定点的设置，默认为false
        isDirectPoint = sharedPreferences.getBoolean("isdirectpoint", false);

        // 获取是否启用主辅路切换功能的设置，默认为false
        isSwitchWithMain = sharedPreferences.getBoolean("isswithmain", false);

        /**
         * 若为false,表示需要进入设置界面
         * 若true,表示不需要进入设置,直接拉起地图
         */
        boolean isCloseSetting = sharedPreferences.getBoolean("isclosesetting", false);
        // Each branch starts only one activity. Because onRestart also calls launchMap, coming
        // back to this activity while the flag is still false opens the settings screen again.
        if (isCloseSetting) {// 不需要进入设置
            // 初始化回调并登记当前Activity
            new ClientCallbackStub(this);
            // The activity is registered before the map is started, so the holder and the
            // controller already point at it when the launch happens.
            ActivityHolder.activity = this;
            MapController.Holder.INSTANCE.attach(this);

            // 构造 Intent 启动目标地图应用
            Intent mintent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidauto://launch_do_nothing?sourceApplication=AutoStandradProtocal"));
            mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The target is an explicit component built from the stored package and a fixed class
            // name; if that package or class is not installed, startActivity throws
            // ActivityNotFoundException.
            ComponentName cp = new ComponentName(targetPackage, "com.autonavi.amapauto.MainMapActivity");
            mintent.setComponent(cp);
            mintent.setPackage(targetPackage);

            // 启动目标地图应用
            startActivity(mintent);

            // 将本程序的任务移到后台
            moveTaskToBack(isFinishing());

        } else {
            // 进入设置界面
            Intent intentsetting = new Intent();
            // This branch leaves ActivityHolder and MapController untouched, so they keep whatever
            // they held before.
            intentsetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cpsetting = new ComponentName(this.getApplicationContext(),
                    SettingActivity.class);
            intentsetting.setComponent(cpsetting);

            startActivity(intentsetting);
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("mainact?>>>>>oncreat");
        // launchMap runs even when savedInstanceState is non-null, so recreating the activity
        // launches the map or the settings screen again.
        launchMap();
    }
    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        launchMap();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchMap();
    }

    @Override
    public final void onStop() {
        System.out.println("mainact>>>>>>>>>>>>>>stop");
        super.onStop();

    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
    }


}
