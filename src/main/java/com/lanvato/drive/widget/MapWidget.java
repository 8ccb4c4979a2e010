/*
 * Handles home-screen widget events. Taps arrive as WIDGET_START_UP_ACTION broadcasts whose
 * route-type extra picks going home, going to work or opening the map; each choice sends a
 * protocol call and starts a RouteTasks job on its own thread. Update broadcasts redraw each
 * widget from the shared NaviWidgetUpdater singleton and fall back to a default layout until its
 * navigation data is ready. Enable, disable and delete events make the updater reload the widget
 * ids.
 */
package com.lanvato.drive.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanvato.protocol.service.ProtocolService;
import com.fenvevia.automap.activity.StartupActivity;

import app.analytics.NaviState;
import app.analytics.NaviWidgetUpdater;
import app.analytics.RouteTasks;
import app.analytics.WidgetViews;
import app.navi.util.StartupActivityChecker;

public class MapWidget extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;
    public Context appContext;

    public MapWidget() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The shared updater is initialised before super.onReceive, which dispatches to onUpdate,
        // onEnabled and the other callbacks that use it.
        if (!NaviWidgetUpdater.getInstance().registered) {
            NaviWidgetUpdater.getInstance().init(context);
        }
        super.onReceive(context, intent);
        this.appContext = context;
        // Anything other than a startup action that carries the route-type extra is left to the
        // default dispatch above.
        if (context != null && intent != null) {
            String action = intent.getAction();
            Thread thread;
            Intent intent2;
            if (action.equals("WIDGET_START_UP_ACTION")) {
                String extraKey = "map_widget_route_type";
                boolean hasExtra = intent.hasExtra(extraKey);
                if (hasExtra) {
                    // StartupActivity is brought up only when it is not already on top. NEW_TASK
                    // is needed because the start goes through the application context rather than
                    // an activity.
                    if (!StartupActivityChecker.isStartupActivityOnTop(this.appContext.getApplicationContext())) {
                        intent2 = new Intent();
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName componentName = new ComponentName(this.appContext.getApplicationContext(), StartupActivity.class);
                        intent2.setComponent(componentName);
                        this.appContext.getApplicationContext().startActivity(intent2);
                    }
                    // Route-type values that match none of the three cases do nothing beyond the
                    // activity start above.
                    String routeType = intent.getStringExtra(extraKey);
                    boolean matches = routeType.equals("map_widget_route_type_go_home");
                    if (matches) {
                        // 转到家
                        ProtocolService.navigateHomeOrWork(true, this.appContext);
                        // Each route job runs on a fresh thread, so the broadcast callback returns
                        // without waiting for it.
                        thread = new Thread(RouteTasks.goHome);
                        thread.start();
                    } else {
                        matches = routeType.equals("map_widget_route_type_goto_work");
                        if (matches) {
                            // 转到公司
                            ProtocolService.navigateHomeOrWork(false, this.appContext);
                            thread = new Thread(RouteTasks.gotoWork);
                            thread.start();
                        } else {
                            matches = routeType.equals("map_widget_bg");
                            if (matches) {
                                // 打开地图
                                ProtocolService.sendProtocolUrl(ProtocolService.LAUNCH_URL, this.appContext);
                                thread = new Thread(RouteTasks.openMap);
                                thread.start();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] widgetIds) {
        super.onDeleted(context, widgetIds);
        NaviWidgetUpdater updater = NaviWidgetUpdater.getInstance();
        ComponentName componentName = new ComponentName(context, MapWidget.class);
        // Rebuilds the updater's list of widget ids for this provider after widgets are removed.
        updater.loadWidgetIds(componentName);
    }

    @Override
    public final void onDisabled(Context context) {
        // The context is dropped once the last widget is gone, but the updater still reloads its
        // widget ids.
        this.appContext = null;
        NaviWidgetUpdater updater = NaviWidgetUpdater.getInstance();
        ComponentName componentName = new ComponentName(context, MapWidget.class);
        updater.loadWidgetIds(componentName);
    }

    @Override
    public final void onEnabled(Context context) {
        this.appContext = context;
        NaviWidgetUpdater updater = NaviWidgetUpdater.getInstance();
        ComponentName componentName = new ComponentName(context, MapWidget.class);
        updater.loadWidgetIds(componentName);
    }

    @Override
    public final void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        super.onUpdate(context, manager, widgetIds);
        this.appContext = context;
        int index = 0;

        // The loop runs once per id in widgetIds, and an empty array returns at once.
        while(true) {
            int count = widgetIds.length;
            if(index >= count) {
                return;
            }

            int widgetId = widgetIds[index];
            NaviWidgetUpdater updater = NaviWidgetUpdater.getInstance();

            // Each pass hands the updater the current context before anything is drawn.
            updater.context = context;
            boolean ready = NaviWidgetUpdater.dataReady;
            NaviState naviState = updater.naviInfo;
            // The full navigation views need the ready flag plus both the navigation and the route
            // data. If any one of these is missing, the default widget is shown instead.
            if(ready && naviState != null && updater.routeInfo != null) {
                updater.updateNaviInfo(naviState);
                updater.updateTmcBar(updater.routeInfo);
            } else {
                WidgetViews.updateDefaultWidget(context);
            }

            ++index;
        }
    }
}
