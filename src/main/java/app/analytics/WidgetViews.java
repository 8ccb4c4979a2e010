/*
 * Builds the widget's RemoteViews and click PendingIntents, and resets every widget of the
 * MapWidget provider to the idle layout. NaviWidgetUpdater calls the first two for each push, and
 * updateDefaultWidget combines them for the idle state.
 */
package app.analytics;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.lanvato.drive.widget.MapWidget;
import com.fenvevia.automap.R;

/**
 * - RemoteViews construction
 * - PendingIntent creation
 * - Widget state updates
 */
public final class WidgetViews {

    /**
     * The layout name is assembled and resolved through getIdentifier: map_widget_navi_next or
     * map_widget_navi_normal while navigating, else map_widget_main, where withNextTurn is
     * ignored.
     */
    public static RemoteViews createViews(Context context, boolean navigating, boolean withNextTurn) {
        StringBuilder sb = new StringBuilder().append("map_widget_");
        if (navigating) {
            sb.append("navi_");
            if (withNextTurn) {
                sb.append("next");
            } else {
                sb.append("normal");
            }
        } else {
            sb.append("main");
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), context.getResources().getIdentifier(sb.toString(), "layout", context.getPackageName()));
        // Only the idle layout shows the app icon; if the package lookup fails the icon view keeps
        // its layout default.
        if (!navigating) {
            Drawable drawable = null;
            try {
                drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (drawable != null) {
                remoteViews.setImageViewBitmap(R.id.widget_map_icon, BitmapUtils.drawableToBitmap(drawable));
            }
        }
        return remoteViews;
    }

    /**
     * Every intent is a broadcast to MapWidget with the same action. Because PendingIntent
     * matching ignores extras, each route type gets its own request code (go home 1, work 2,
     * background 3, null 0 with no extra) so the variants stay distinct.
     */
    public static PendingIntent createPendingIntent(String routeType, Context context) {
        int requestCode = 0;
        Intent intent = new Intent(context, MapWidget.class);
        intent.setAction("WIDGET_START_UP_ACTION");
        if (routeType != null) {
            if (routeType.equals("map_widget_route_type_go_home")) {
                intent.putExtra("map_widget_route_type", "map_widget_route_type_go_home");
                requestCode = 1;
            } else if (routeType.equals("map_widget_route_type_goto_work")) {
                intent.putExtra("map_widget_route_type", "map_widget_route_type_goto_work");
                requestCode = 2;
            } else if (routeType.equals("map_widget_bg")) {
                intent.putExtra("map_widget_route_type", "map_widget_bg");
                requestCode = 3;
            }
            intent.getExtras().toString();
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Pushes by ComponentName, so it reaches all widgets of the provider even when no ids were
     * cached; the icon and text of each shortcut share one PendingIntent.
     */
    public static void updateDefaultWidget(Context context) {
        PendingIntent goHomeIntent = createPendingIntent("map_widget_route_type_go_home", context);
        PendingIntent gotoWorkIntent = createPendingIntent("map_widget_route_type_goto_work", context);
        RemoteViews mainViews = createViews(context, false, false);
        mainViews.setOnClickPendingIntent(R.id.widget_map_bg, createPendingIntent("map_widget_bg", context));
        mainViews.setOnClickPendingIntent(R.id.widget_map_go_home_icon, goHomeIntent);
        mainViews.setOnClickPendingIntent(R.id.widget_map_go_home_text, goHomeIntent);
        mainViews.setOnClickPendingIntent(R.id.widget_map_goto_company_icon, gotoWorkIntent);
        mainViews.setOnClickPendingIntent(R.id.widget_map_goto_company_text, gotoWorkIntent);
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, MapWidget.class), mainViews);
    }
}
