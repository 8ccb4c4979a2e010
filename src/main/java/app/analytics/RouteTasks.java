package app.analytics;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvato.drive.widget.MapWidget;

/**
 * The widget's follow-up after a click has sent its request: each waits about a second for the map
 * to answer, then brings every widget up to date the way MapWidget.onUpdate decides.
 */
public final class RouteTasks {
    public static final Runnable goHome = RouteTasks::refreshWidgets;
    public static final Runnable gotoWork = RouteTasks::refreshWidgets;
    public static final Runnable openMap = RouteTasks::refreshWidgets;

    static void refreshWidgets() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Context context = NaviWidgetUpdater.getInstance().context;
        new Handler(Looper.getMainLooper()).post(() -> {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            new MapWidget().onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MapWidget.class)));
        });
    }
}
