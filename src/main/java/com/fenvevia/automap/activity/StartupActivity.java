package com.fenvevia.automap.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.navigation.fragment.NavHostFragment;

import com.fenvevia.automap.R;

/**
 * The screen that commands and widget clicks bring forward, and the running settings that
 * MainActivity and the settings screen put here for the commands to read.
 */
public class StartupActivity extends Activity {
    public static String mapPackageName = "com.autonavi.amapauto.chenmo";
    public static boolean directHome;
    public static boolean directCompany;
    public static boolean directPoint;
    public static boolean switchMainRoad;
    /** 2D head-up after a via point is added. */
    public static boolean headUp = true;
    /** 3D head-up after a via point is added. */
    public static boolean threeD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.nav_host_fragment);
        setContentView(container);
        new NavHostFragment(container, R.xml.nav_graph);
    }
}
