/*
 * Runs Robolectric checks of the launcher, settings and startup screens against the "mysetting"
 * preferences. MainActivity opens settings until "isclosesetting" is saved, and after that
 * launches the map with the saved values. SettingActivity shows, toggles, announces and saves
 * those values, and StartupActivity moves between its two fragments. The screens write
 * StartupActivity's static settings, so setUp puts each one back to its default before every test.
 */
package com.fenvevia.automap.activity;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.fenvevia.automap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the preferences file every screen here reads and writes.
        prefs = app.getSharedPreferences("mysetting", Context.MODE_PRIVATE);
        StartupActivity.mapPackageName = "com.autonavi.amapauto.chenmo";
        // These statics are process-wide and survive between tests; headUp defaults to true and
        // the rest to false.
        StartupActivity.directHome = StartupActivity.directCompany = StartupActivity.directPoint = false;
        StartupActivity.switchMainRoad = StartupActivity.threeD = false;
        StartupActivity.headUp = true;
    }

    @Test
    public void launcherOpensSettingsFirstThenTheMapWithSavedSettings() {
        // Nothing is saved yet, so the first screen started is the settings screen.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SettingActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Saved keys map to statics: gaodepackagename to mapPackageName, isdirecthome,
        // isdirectcomp and isdirectpoint to the three direct flags, isswithmain to switchMainRoad,
        // ischetou to headUp and is3d to threeD.
        prefs.edit().putBoolean("isclosesetting", true).putString("gaodepackagename", "com.example.map")
                .putBoolean("isdirecthome", true).putBoolean("isdirectcomp", true).putBoolean("isdirectpoint", true)
                .putBoolean("isswithmain", true).putBoolean("ischetou", false).putBoolean("is3d", true).commit();
        // Forgets the settings screen started by the first run, so the next read sees this launch.
        shadowOf(app).clearNextStartedActivities();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch matches ProtocolService.LAUNCH_URL and MAP_ACTIVITY, but in the saved package
        // rather than the default one.
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals("androidauto://launch_do_nothing?sourceApplication=AutoStandradProtocal", launch.getDataString());
        assertEquals("com.example.map", launch.getComponent().getPackageName());
        assertEquals("com.autonavi.amapauto.MainMapActivity", launch.getComponent().getClassName());
        assertTrue(StartupActivity.directHome && StartupActivity.directCompany && StartupActivity.directPoint);
        assertTrue(StartupActivity.switchMainRoad && StartupActivity.threeD);
        assertFalse(StartupActivity.headUp);
        assertEquals("com.example.map", StartupActivity.mapPackageName);
    }

    /**
     * The settings screen's children are read by index: 1 package field, 2 home, 3 company, 6
     * head-up, 7 3D, 8 close-settings switch, 9 save button.
     */
    private ViewGroup settingsLayout() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return activity.layout;
    }

    @Test
    public void settingsShowSavedValuesToastAndSaveAllKeys() {
        // Only two keys are saved, so the unsaved switches show head-up on and home and 3D off.
        prefs.edit().putString("gaodepackagename", "com.example.map").putBoolean("isdirectcomp", true).commit();
        ViewGroup layout = settingsLayout();
        EditText packageName = (EditText) layout.getChildAt(1);
        Switch home = (Switch) layout.getChildAt(2);
        Switch company = (Switch) layout.getChildAt(3);
        Switch headUp = (Switch) layout.getChildAt(6);
        Switch threeD = (Switch) layout.getChildAt(7);
        assertEquals("com.example.map", packageName.getText().toString());
        assertTrue(company.isChecked() && headUp.isChecked());
        assertFalse(home.isChecked() || threeD.isChecked());

        // Each toggle shows its toast at once.
        home.setChecked(true);
        assertEquals("已设置为直接回家", ShadowToast.getTextOfLatestToast());
        // Head-up and 3D exclude each other: checking one unchecks the other.
        threeD.setChecked(true);
        assertFalse(headUp.isChecked());
        assertEquals("设置添加途径点后3D车头向上！", ShadowToast.getTextOfLatestToast());
        headUp.setChecked(true);
        assertFalse(threeD.isChecked());

        // Save writes all eight keys, including the two preset ones, and copies them into the
        // statics.
        packageName.setText("com.other.map");
        ((Switch) layout.getChildAt(8)).setChecked(true);
        ((Button) layout.getChildAt(9)).performClick();
        assertEquals("保存成功！请关闭后重新打开地图！", ShadowToast.getTextOfLatestToast());
        assertEquals(8, prefs.getAll().size());
        assertEquals("com.other.map", prefs.getString("gaodepackagename", null));
        assertTrue(prefs.getBoolean("isdirecthome", false) && prefs.getBoolean("isclosesetting", false));
        // The last toggle left head-up on and 3D off, and the saved values agree.
        assertTrue(prefs.getBoolean("ischetou", false) && !prefs.getBoolean("is3d", true));
        assertEquals("com.other.map", StartupActivity.mapPackageName);
        assertTrue(StartupActivity.directHome && StartupActivity.directCompany && StartupActivity.headUp);
        assertFalse(StartupActivity.threeD);
    }

    @Test
    public void headingSwitchesAnnounceNorthUpOnlyWhenBothOff() {
        ViewGroup layout = settingsLayout();
        Switch headUp = (Switch) layout.getChildAt(6);
        Switch threeD = (Switch) layout.getChildAt(7);
        // Clears toasts shown while the screen was set up, so the counts start at zero.
        ShadowToast.reset();
        // Unchecking head-up as a side effect adds no toast of its own, so there is one toast in
        // all.
        threeD.setChecked(true);
        assertFalse(headUp.isChecked());
        assertEquals(1, ShadowToast.shownToastCount());
        // Both switches are now off, so the north-up toast follows.
        threeD.setChecked(false);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("设置添加途径点后2D正北向上！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAskForOverlayPermissionOnlyWhenNotGranted() {
        // With the overlay op allowed, no permission screen opens.
        SettingActivity granted = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNull(shadowOf(granted).getNextStartedActivity());
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // Refusing the op makes the screen open the overlay permission page for this package.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        SettingActivity denied = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent prompt = shadowOf(denied).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, prompt.getAction());
        assertEquals("package:" + app.getPackageName(), prompt.getDataString());
    }

    @Test
    public void startupShowsFirstFragmentAndNavigatesBothWays() {
        // The first fragment shows button_first and textview_first; its button swaps in the second
        // fragment, whose button_second navigates back.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Button next = activity.findViewById(R.id.button_first);
        assertNotNull(activity.findViewById(R.id.textview_first));
        next.performClick();
        assertNull(activity.findViewById(R.id.button_first));
        Button back = activity.findViewById(R.id.button_second);
        back.performClick();
        assertNull(activity.findViewById(R.id.button_second));
        assertNotNull(activity.findViewById(R.id.button_first));
    }
}
