/*
 * Builds the settings screen entirely in code: a vertical LinearLayout holding a package-name
 * field, seven switches and a save button. Each control is preset from the "mysetting"
 * preferences, using the same defaults as launchMap, plus two heading keys that only this screen
 * reads. The save button's listener receives the preferences and the controls, and this class
 * itself writes no preference. After the form, an asset image and some text are appended, and the
 * overlay permission is checked on every create.
 */
package com.fenvevia.automap.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import app.navi.util.DirectCompanyCheckListener;
import app.navi.util.DirectDestinationCheckListener;
import app.navi.util.DirectHomeCheckListener;
import app.navi.util.Heading2DCheckListener;
import app.navi.util.Heading3DCheckListener;
import app.navi.util.SaveSettingsClickListener;
import app.navi.util.SettingsVisibilityCheckListener;
import app.navi.util.VoiceSwitchCheckListener;

/**
 * Settings screen built in code. It reads the same "mysetting" keys and defaults as
 * MainActivity, so the names must match there exactly, including "isswithmain". The preferences
 * are then handed to SaveSettingsClickListener.
 */
public class SettingActivity extends Activity {
    /**
     * Root container created in onCreate; controls are added to it in sequence, and that sequence
     * is also their top-to-bottom order on screen.
     */
    public LinearLayout layout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("小迪导航设置");

        layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // Same file name and keys as launchMap in MapAutoActivity, so a value saved from this
        // screen is what that activity reads on its next start.
        SharedPreferences sharedPreferences = getSharedPreferences("mysetting",
                Context.MODE_PRIVATE);
        // 从共享偏好设置中检索地图包名
        String mapPackageName = sharedPreferences.getString("gaodepackagename", "com.autonavi.amapauto.chenmo");
        // 获取直接回家设置的值，默认为false
        boolean directHome = sharedPreferences.getBoolean("isdirecthome", false);
        // 获取直接去公司设置的值，默认为false
        boolean directComp = sharedPreferences.getBoolean("isdirectcomp", false);
        // 获取直接去目的地设置的值，默认为false
        boolean directPoint = sharedPreferences.getBoolean("isdirectpoint", false);
        // 获取语音控制主辅路设置的值，默认为false
        boolean switchWithMain = sharedPreferences.getBoolean("isswithmain", false);
        // 获取设置完成后是否不再显示设置界面的值，默认为false
        boolean closeSetting = sharedPreferences.getBoolean("isclosesetting", false);
        // 添加途径点后的车头朝向：2D车头向上默认开启，3D车头向上默认关闭
        boolean headUp = sharedPreferences.getBoolean("ischetou", true);
        // ischetou defaults to true and is3d to false, so a fresh install shows 2D on and 3D off;
        // launchMap does not read either key.
        boolean threeD = sharedPreferences.getBoolean("is3d", false);
        // 创建一个TextView用于显示地图包名的标签
        TextView textCn = new TextView(this);
        textCn.setText("共存地图包名：");

        // 创建一个EditText用于输入或显示地图包名
        EditText edittextCn = new EditText(this);
        // The save listener is handed this EditText rather than the string, so it can see whatever
        // the user has typed by the time the button is clicked.
        edittextCn.setText(mapPackageName);

        // 创建一个Switch用于控制直接回家设置
        @SuppressLint("UseSwitchCompatOrMaterialCode") Switch switchgoHome = new Switch(this);
        switchgoHome.setText("直接回家(关闭则15S选择)：");
        switchgoHome.setChecked(directHome);
        // setChecked runs before the listener is attached, so restoring the stored value does not
        // fire DirectHomeCheckListener; the switches below keep this same order for the same
        // reason.
        switchgoHome.setOnCheckedChangeListener(new DirectHomeCheckListener());

        // 创建一个Switch用于控制直接去公司设置
        @SuppressLint("UseSwitchCompatOrMaterialCode") Switch switchgoCompany = new Switch(this);
        switchgoCompany.setText("直接去公司(关闭则15S选择)：");
        switchgoCompany.setChecked(directComp);
        switchgoCompany.setOnCheckedChangeListener(new DirectCompanyCheckListener());

        // 创建一个Switch用于控制直接去目的地设置
        @SuppressLint("UseSwitchCompatOrMaterialCode") Switch switchgoPoint = new Switch(this);
        switchgoPoint.setText("直接去目的地(关闭则15S选择)：");
        switchgoPoint.setChecked(directPoint);
        switchgoPoint.setOnCheckedChangeListener(new DirectDestinationCheckListener());

        // 创建一个Switch用于控制语音控制主辅路设置
        @SuppressLint("UseSwitchCompatOrMaterialCode") Switch switchUpdateMain = new Switch(this);
        switchUpdateMain.setText("语音控制主辅路(将正北向上和2D车头向上替换为主辅路切换)：");
        switchUpdateMain.setChecked(switchWithMain);
        switchUpdateMain.setOnCheckedChangeListener(new VoiceSwitchCheckListener());

        // 两个车头朝向Switch互斥，各自的监听器持有另一个Switch
        @SuppressLint("UseSwitchCompatOrMaterialCode") Switch switchHeadUp = new Switch(this);
        switchHeadUp.setText("2D车头向上(添加途径点后)：");
        switchHeadUp.setChecked(headUp);
        @SuppressLint("UseSwitchCompatOrMaterialCode") Switch switch3D = new Switch(this);
        switch3D.setText("3D车头向上(添加途径点后)：");
        switch3D.setChecked(threeD);
        // Both heading switches are checked before either listener is set, so restoring a stored
        // pair such as ischetou true and is3d true does not set off the listeners' handling of the
        // other switch. Each listener is given the opposite switch, so both switches must exist
        // before these two lines.
        switchHeadUp.setOnCheckedChangeListener(new Heading2DCheckListener(switch3D));
        switch3D.setOnCheckedChangeListener(new Heading3DCheckListener(switchHeadUp));

        // 创建一个Switch用于控制设置完成后是否不再显示设置界面
        Switch switchFastOpen = new Switch(this);
        // Once this is saved as on, MainActivity launches the map directly and never opens this
        // screen. The label tells users that clearing app data or reinstalling brings it back,
        // since the key then falls back to false.
        switchFastOpen.setText(
                "设置完成打开此项，不再出现本设置界面（可清除助手数据或卸载重装后调出）：");
        switchFastOpen.setChecked(closeSetting);
        switchFastOpen.setOnCheckedChangeListener(new SettingsVisibilityCheckListener());

        // 创建一个按钮用于保存设置
        Button buttonSubmit = new Button(this);
        buttonSubmit.setText("点击保存设置");
        // The constructor takes the preferences, the EditText and seven switches, with
        // switchFastOpen placed before the two heading switches, unlike the on-screen order; any
        // change to the listener's parameters must keep this argument order.
        buttonSubmit.setOnClickListener(new SaveSettingsClickListener(sharedPreferences, edittextCn,
                    switchgoHome, switchgoCompany, switchgoPoint, switchUpdateMain, switchFastOpen, switchHeadUp, switch3D));

        // 设置各个UI组件的文本颜色
        textCn.setTextColor(Color.BLACK);
        edittextCn.setTextColor(Color.BLACK);
        switchgoHome.setTextColor(Color.BLACK);
        switchgoCompany.setTextColor(Color.BLACK);
        switchgoPoint.setTextColor(Color.BLACK);
        switchUpdateMain.setTextColor(Color.BLACK);
        switchHeadUp.setTextColor(Color.BLACK);
        switch3D.setTextColor(Color.BLACK);
        switchFastOpen.setTextColor(Color.RED);

        // 创建一个ImageView用于显示图片
        ImageView imageView=new ImageView(this);

        // 将各个UI组件添加到布局中
        layout.addView(textCn);

        layout.addView(edittextCn);

        layout.addView(switchgoHome);

        layout.addView(switchgoCompany);
        layout.addView(switchgoPoint);

        layout.addView(switchUpdateMain);
        layout.addView(switchHeadUp);
        layout.addView(switch3D);
        layout.addView(switchFastOpen);
        layout.addView(buttonSubmit);

        // If zanshang.jpg cannot be opened, the IOException skips the rest of this block, so the
        // image view is never added and the texts below follow the save button directly; if
        // decodeStream returns null, an empty image view is added instead.
        try {
            // 获取资源并加载图片
            Resources res = getResources();
            AssetManager assetManager = res.getAssets();
            InputStream is;
            is = assetManager.open("zanshang.jpg");
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            imageView.setImageBitmap(bmp);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            layout.addView(imageView);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 创建并设置关于应用的提示信息
        TextView textCoffee=new TextView(this);
        textCoffee.setText("Buy me a coffee ，奶茶也行！");
        TextView tip=new TextView(this);
        tip.setText(
                "有问题请反馈：\n作者B站 ：示例用户\nQQ 1群：100000001 入群密码：<password>\nQQ 2群：100000002 入群密码：<password>\nQQ 3群：100000003 入群密码：<password>\nQQ 4群：100000004 入群密码：<password>");
        textCoffee.setTextColor(Color.BLACK);
        tip.setTextColor(Color.BLACK);
        // These two texts are added after the image block, so they sit below the image when it
        // loaded and below the save button when it did not.
        layout.addView(textCoffee);
        layout.addView(tip);

        // 检查是否开启了悬浮窗权限，如果没有则提示用户开启
        AppOpsManager ops = (AppOpsManager) getSystemService(
                Context.APP_OPS_SERVICE);
        // isPermitted starts false, so a null AppOpsManager is treated the same as a denied
        // permission and leads to the toast and the settings screen.
        boolean isPermitted = false;
        if (ops != null) {
            // checkOpNoThrow returns a mode instead of throwing; the op is given by its string
            // name and checked for this app's own uid and package.
            int opsResult =
                    ops.checkOpNoThrow("android:system_alert_window",
                            android.os.Process.myUid(),
                            getPackageName());
            // Only result 0 (allowed) counts as permitted. Any other result shows the toast and
            // opens the overlay permission screen.
            isPermitted = (
                    opsResult == AppOpsManager.MODE_ALLOWED);
        }
        if (!isPermitted) {
            Toast.makeText(this, "检测到没有开启悬浮窗权限,将无法正常使用，请打开“允许出现在其他应用上”的开关！",
                    Toast.LENGTH_LONG).show();
            // This runs on every onCreate, so each time the screen is created without the
            // permission, the toast shows and the system overlay settings open for this app,
            // selected by the package: URI.
            startActivity(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
        }

    }
}
