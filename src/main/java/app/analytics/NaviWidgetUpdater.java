/*
 * Keeps the map home-screen widget in step with navigation through one shared instance that caches
 * the latest NaviState, the traffic bar bitmap and two turn icons, and pushes them as RemoteViews
 * to the widget ids found by init. init must run first, since it sets the AppWidgetManager and ids
 * that every push needs, and registers the receiver whose kill broadcast calls release.
 * updateNaviInfo rebuilds the whole layout from the cached state and bitmaps and replaces it with
 * updateAppWidget. updateTmcBar, updateTurnIcon and updateNextNextTurnIcon refresh one image with
 * a partial update, and only after a NaviState has been stored. Each entry point falls back to the
 * application helper's context when none is set.
 */
package app.analytics;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.autonavi.view.drive.NaviHorizontalTmcBarView;
import com.lanvato.drive.widget.MapWidget;
import com.fenvevia.automap.R;
import common.AppHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Navigation widget lifecycle management:
 * - Context acquisition and AppWidgetManager setup
 * - Widget ID discovery
 * - Navigation info updates (ETA, distances, turn icons)
 * - TMC traffic bar rendering
 * - Turn/next-turn icon loading via BitmapUtils
 */
public final class NaviWidgetUpdater {

    /**
     * Set by init once the kill receiver is registered.
     */
    public boolean registered = false;
    public RemoteViews remoteViews;
    public Context context;

    /**
     * Last NaviState given to updateNaviInfo; the icon and traffic-bar methods push nothing while
     * it is null, and its navi flag picks the layout they build.
     */
    public NaviState naviInfo;
    public RouteInfo routeInfo;
    /**
     * Ids of the MapWidget instances read in init; every push is skipped while this is null or
     * empty.
     */
    public int[] widgetIds;
    /**
     * Turn bitmaps are cached so that each full rebuild in updateNaviInfo can put them back into
     * the fresh layout.
     */
    public Bitmap turnIcon;
    public Bitmap nextNextTurnIcon;
    /**
     * Last rendered traffic bar; release recycles it, and every later use checks isRecycled until
     * updateTmcBar stores a new one.
     */
    public Bitmap tmcBar;
    public AppWidgetManager appWidgetManager;
    /**
     * Reused for the remaining distance and time line, cleared at the start of each
     * updateNaviInfo.
     */
    public StringBuilder timeTextBuilder;

    /**
     * Shared by all calls; init registers it and finalize unregisters it and nulls the field.
     */
    public static KillReceiver killReceiver = new KillReceiver();
    /**
     * Bar size in pixels, recomputed on each updateTmcBar from the display rotation; -1 until
     * then.
     */
    public static int barWidth = -1;
    public static int barHeight = -1;
    /**
     * Set true by each update that receives data and false by release.
     */
    public static boolean dataReady = false;

    /**
     * Runs on the kill broadcast: frees the traffic bar, drops the cached views and swaps the
     * widgets back to the default layout.
     */
    public final void release() {
        if (this.context == null) {
            this.context = AppHelper.getContext();
        }

        // Recycle TMC bar bitmap
        if (tmcBar != null && !tmcBar.isRecycled()) {
            tmcBar.recycle();
        }

        dataReady = false;
        remoteViews = null;
        WidgetViews.updateDefaultWidget(this.context);
    }

    public final void updateTmcBar(RouteInfo routeInfo) {
        if (context == null) {
            context = AppHelper.getContext();
        }
        if (routeInfo == null) {
            return;
        }
        dataReady = true;
        this.routeInfo = routeInfo;
        List<TmcSegment> tmcSegments = routeInfo.tmcSegments;
        int[] segmentValues = null;
        // Segments are flattened into status, length pairs: segments (1, 300) and (3, 700) become
        // [1, 300, 3, 700]. With no segments the array stays null and the bar view is left
        // unconfigured.
        if (tmcSegments != null && !tmcSegments.isEmpty()) {
            segmentValues = new int[tmcSegments.size() * 2];
            for (int i = 0; i < tmcSegments.size(); i++) {
                segmentValues[i * 2] = tmcSegments.get(i).status;
                segmentValues[(i * 2) + 1] = tmcSegments.get(i).length;
            }
        }
        long current = routeInfo.totalLength;
        // The two subtractions cancel, so the car position below equals routeInfo.offset: total
        // 5000 and offset 1200 give passed 3800 and position 5000 - 3800 = 1200.
        long passed = current - routeInfo.offset;
        if (context == null) {
            context = AppHelper.getContext();
        }
        // One width dimension is used for ROTATION_0 and another for every other rotation; the
        // height is the same for both.
        if (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
            barWidth = context.getResources().getDimensionPixelSize(R.dimen.auto_dimen2_400);
        } else {
            barWidth = context.getResources().getDimensionPixelSize(R.dimen.auto_dimen2_688);
        }
        barHeight = context.getResources().getDimensionPixelSize(R.dimen.auto_dimen2_32);
        // The bar is inflated without a parent only to be drawn into a bitmap; it never joins a
        // window.
        View view = LayoutInflater.from(context).inflate(R.layout.map_widget_traffic_bar_layout, null).findViewById(R.id.widget_traffic_bar);
        if (view != null) {
            view.setMinimumWidth(barWidth);
            view.setMinimumHeight(barHeight);
            long offset = current - passed;
            if (segmentValues != null && segmentValues.length != 0) {
                // The cast and setup happen only when segment data exists, so an empty route keeps
                // the layout's default drawing.
                NaviHorizontalTmcBarView naviHorizontalTmcBarView = (NaviHorizontalTmcBarView) view;
                naviHorizontalTmcBarView.segments = segmentValues;
                naviHorizontalTmcBarView.totalLength = current;
                naviHorizontalTmcBarView.carPosition = offset;
                naviHorizontalTmcBarView.invalidate();
            }

            Drawable drawable;
            Bitmap viewBitmap;
            // An ImageView holding a BitmapDrawable gives its bitmap directly; any other view is
            // laid out by hand and its drawing cache taken.
            if (view instanceof ImageView
                    && (drawable = ((ImageView) view).getDrawable()) instanceof BitmapDrawable) {
                viewBitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Render the view off-screen to capture it as a bitmap
                view.measure(0, 0);
                // measure(0, 0) passes UNSPECIFIED specs, so the view chooses its own size, and
                // layout at the origin gives the drawing cache that size.
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                view.buildDrawingCache();
                viewBitmap = view.getDrawingCache();
            }

            this.tmcBar = viewBitmap;
        }
        // Without a stored NaviState the bitmap is kept for the next updateNaviInfo but nothing is
        // pushed yet.
        NaviState naviInfo = this.naviInfo;
        if (naviInfo == null) {
            return;
        }
        dataReady = true;
        // Partial update: only the traffic bar and the click target change, the rest of the shown
        // layout stays.
        RemoteViews remoteViews = WidgetViews.createViews(context, true, naviInfo.navi);
        if (tmcBar != null && !tmcBar.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.map_widget_TMC_bar, this.tmcBar);
        }
        // The background click intent carries request code 3, unlike the plain intent that
        // updateNaviInfo sets.
        remoteViews.setOnClickPendingIntent(R.id.map_widget_navi_info, WidgetViews.createPendingIntent("map_widget_bg", context));
        pushPartialUpdate(widgetIds, remoteViews);
    }

    public final void loadWidgetIds(ComponentName componentName) {
        // Needs appWidgetManager, which init sets before calling this.
        this.widgetIds = this.appWidgetManager.getAppWidgetIds(componentName);
    }

    /**
     * Builds a new layout and replaces the shown one with updateAppWidget, so every value and
     * cached bitmap has to be set here again, not only the changed ones.
     */
    public final void updateNaviInfo(NaviState naviState) {
        if (context == null) {
            context = AppHelper.getContext();
        }
        if (naviState == null) {
            return;
        }
        dataReady = true;
        naviInfo = naviState;
        remoteViews = WidgetViews.createViews(context, true, naviState.navi);
        int nextDistance = naviState.nextDistance;
        // At 10 metres or less the distance field shows a fixed word with empty unit and action
        // texts; above that formatDistance splits number and unit, e.g. 2345 gives "2.3" with the
        // kilometre unit.
        if (nextDistance <= 10) {
            remoteViews.setTextViewText(R.id.map_widget_next_road_distance, "现在");
            remoteViews.setTextViewText(R.id.map_widget_next_road_distance_unit, "");
            remoteViews.setTextViewText(R.id.map_widget_next_action, "");
        } else {
            String[] nextDistanceParts = formatDistance(nextDistance);
            remoteViews.setTextViewText(R.id.map_widget_next_road_distance, nextDistanceParts[0]);
            remoteViews.setTextViewText(R.id.map_widget_next_road_distance_unit, nextDistanceParts[1]);
            remoteViews.setTextViewText(R.id.map_widget_next_action, "后");
        }
        String nextRoad = naviState.nextRoad;
        // A null road name leaves the layout's default text.
        if (nextRoad != null) {
            remoteViews.setTextViewText(R.id.map_widget_next_road, nextRoad);
        }
        if (timeTextBuilder == null) {
            timeTextBuilder = new StringBuilder();
        }
        timeTextBuilder.setLength(0);

        String[] remainDistanceParts = formatDistance(naviState.remainDistance);
        // The line is built as distance, unit, a bullet, then the remaining time.
        timeTextBuilder.append(remainDistanceParts[0]).append(remainDistanceParts[1]).append(" ").append("•").append(" ");

        // Seconds are rounded to the nearest minute: 89 s gives (89 + 30) / 60 = 1, while 29 s
        // gives 0, which selects the under-one-minute text.
        long remainMinutes = (naviState.remainTime + 30L) / 60;

        StringBuilder remainTimeBuilder;
        // Days from 1440 minutes, hours from 60, plain minutes below; a zero remainder drops the
        // lower unit. Example: 1500 minutes gives 1 day and (1500 % 1440) / 60 = 1 hour, while 120
        // minutes gives 2 with the hours-only suffix.
        if (remainMinutes >= 1440) {
             long days = remainMinutes / 1440;
             long hours = (remainMinutes % 1440) / 60;
             if (hours > 0) {
                 remainTimeBuilder = new StringBuilder().append(days).append("天").append(hours).append("时");
             } else {
                 remainTimeBuilder = new StringBuilder().append(days).append("天");
             }
        } else if (remainMinutes >= 60) {
             long hours = remainMinutes / 60;
             long minutes = remainMinutes % 60;
             if (minutes > 0) {
                 remainTimeBuilder = new StringBuilder().append(hours).append("时").append(minutes).append("分");
             } else {
                 remainTimeBuilder = new StringBuilder().append(hours).append("小时");
             }
        } else if (remainMinutes == 0) {
             remainTimeBuilder = new StringBuilder().append("<1分钟");
        } else {
             remainTimeBuilder = new StringBuilder().append(remainMinutes).append("分钟");
        }

        timeTextBuilder.append(remainTimeBuilder);
        remoteViews.setTextViewText(R.id.map_widget_remain_distance_time, timeTextBuilder.toString());
        int trafficLightCount = naviState.trafficLightCount;
        // Icon and count are shown or hidden together; a zero or negative count hides both.
        if (trafficLightCount > 0) {
            remoteViews.setViewVisibility(R.id.map_widget_traffic_light_icon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.map_widget_traffic_light_count, View.VISIBLE);
            remoteViews.setTextViewText(R.id.map_widget_traffic_light_count, String.valueOf(trafficLightCount));
        } else {
            remoteViews.setViewVisibility(R.id.map_widget_traffic_light_count, View.GONE);
            remoteViews.setViewVisibility(R.id.map_widget_traffic_light_icon, View.GONE);
        }

        Context applicationContext = context.getApplicationContext();
        int remainSeconds = naviState.remainTime;
        boolean is24HourFormat = DateFormat.is24HourFormat(applicationContext);
        Calendar calendar = Calendar.getInstance();
        // Arrival clock time is now plus remainTime seconds.
        calendar.setTimeInMillis(System.currentTimeMillis() + remainSeconds * 1000);
        // HOUR is 0–11; adding 12 for PM yields 0–23. Minutes are always two digits; hours are
        // padded only in 24-hour mode.
        int amPm = calendar.get(Calendar.AM_PM);
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR);
        String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
        if (amPm == Calendar.PM) {
            hour += 12;
        }

        String hourText;
        // Example: an arrival at 09:07 shows "09:07" in 24-hour mode and "9:07" otherwise, while
        // 14:05 shows "14:05" in both.
        if (is24HourFormat && hour < 10) {
            hourText = "0" + hour;
        } else {
            hourText = String.valueOf(hour);
        }

        remoteViews.setTextViewText(R.id.map_widget_eta_arrival_time, hourText + ":" + minuteText);

        // Number of days between today and the arrival day
        int arrivalSeconds = naviState.remainTime;
        Calendar arrivalCalendar = Calendar.getInstance();
        arrivalCalendar.setTimeInMillis(System.currentTimeMillis() + arrivalSeconds * 1000);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        // For an arrival in the next year, the day-of-year of December 31 is added. Example: now
        // on day 365 of a non-leap year, arrival on Jan 1 gives 1 + 365 - 365 = 1, shown as "+1".
        int arrivalDayOfYear = arrivalCalendar.get(Calendar.DAY_OF_YEAR);
        if (arrivalCalendar.get(Calendar.YEAR) != nowCalendar.get(Calendar.YEAR)) {
            int currentYear = nowCalendar.get(Calendar.YEAR);
            Calendar yearEndCalendar = Calendar.getInstance();
            yearEndCalendar.set(currentYear, Calendar.DECEMBER, 31);
            arrivalDayOfYear += yearEndCalendar.get(Calendar.DAY_OF_YEAR);
        }
        int dayDifference = arrivalDayOfYear - nowCalendar.get(Calendar.DAY_OF_YEAR);
        // Zero hides the day badge; otherwise it shows, for example, "+1" for an arrival tomorrow.
        if (dayDifference == 0) {
            remoteViews.setViewVisibility(R.id.map_widget_eta_arrival_day_num, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.map_widget_eta_arrival_day_num, View.VISIBLE);
            remoteViews.setTextViewText(R.id.map_widget_eta_arrival_day_num, "+" + dayDifference);
        }
        // The cached turn icon is reapplied because the full replacement would otherwise drop it.
        if (turnIcon != null && !turnIcon.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.map_widget_turn_icon, this.turnIcon);
        }

        // The second-turn text and icon are set only when navi is true, the same flag that chose
        // the layout with those views.
        if (naviState.navi) {
            remoteViews.setTextViewText(R.id.map_widget_next_next_content, naviState.nextNextContent);
            if (nextNextTurnIcon != null && !nextNextTurnIcon.isRecycled()) {
                remoteViews.setImageViewBitmap(R.id.map_widget_next_next_turn_icon, this.nextNextTurnIcon);
            }
        }

        if (tmcBar != null && !tmcBar.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.map_widget_TMC_bar, this.tmcBar);
        }
        // A null route type gives request code 0 and no extra.
        remoteViews.setOnClickPendingIntent(R.id.map_widget_navi_info, WidgetViews.createPendingIntent(null, context));

        // Skipped when init found no widget.
        if (widgetIds != null && widgetIds.length > 0) {
            appWidgetManager.updateAppWidget(widgetIds, remoteViews);
        }
    }

    /**
     * Splits a distance into number and unit. From 10000 it rounds to whole kilometres (12345
     * becomes 12000, shown as "12"); from 1000 it truncates to 100 (2345 becomes 2300, "2.3"; 3050
     * becomes 3000, "3"); smaller and negative values stay as metres (850 gives "850").
     */
    public static String[] formatDistance(long distance) {
        String[] parts = new String[2];
        long rounded = distance;
        if (distance >= 10000) {
            rounded = ((distance + 500) / 1000) * 1000;
        } else if (distance >= 1000) {
            rounded = (distance / 100) * 100;
        }
        // After rounding, tenths is a single digit, and a zero tenth is left out.
        if (rounded >= 1000) {
            long kilometers = rounded / 1000;
            long tenths = (rounded % 1000) / 100;
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(kilometers);
            if (tenths > 0) {
                stringBuffer.append(".").append(tenths);
            }
            parts[0] = stringBuffer.toString();
            parts[1] = "千米";
        } else {
            parts[0] = String.valueOf(rounded);
            parts[1] = "米";
        }
        return parts;
    }

    /**
     * Must run before any update, since it sets the manager and the widget ids; the receiver is
     * registered on the application context.
     */
    public final void init(Context context) {
        this.context = context;
        this.appWidgetManager = AppWidgetManager.getInstance(context);
        loadWidgetIds(new ComponentName(this.context, MapWidget.class));
        this.context.getApplicationContext().registerReceiver(killReceiver, new IntentFilter("byd.intent.action.KILL_BydAutoMap"));
        this.registered = true;
    }

    public static NaviWidgetUpdater instance;

    /**
     * Creates the shared instance on first use; the second null check inside the lock keeps two
     * racing callers from each building one.
     */
    public static NaviWidgetUpdater getInstance() {
        if (instance == null) {
            synchronized (NaviWidgetUpdater.class) {
                if (instance == null) {
                    instance = new NaviWidgetUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Any broadcast with the kill action resets the widget through release on the shared instance.
     */
    private static final class KillReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            NaviWidgetUpdater.getInstance().release();
        }
    }

    /**
     * No-op for null or empty ids, which also covers calls made before init.
     */
    public final void pushPartialUpdate(int[] ids, RemoteViews remoteViews) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        appWidgetManager.partiallyUpdateAppWidget(ids, remoteViews);
    }

    @Override
    public final void finalize() {
        Context context = this.context;
        if (context != null) {
            context.unregisterReceiver(killReceiver);
        }
        killReceiver = null;
    }

    /**
     * Stores the second-turn icon, runs a full updateNaviInfo so the rebuilt layout includes it,
     * then also pushes a partial update carrying only that icon.
     */
    public final void updateNextNextTurnIcon(int iconType) {
        if (context == null) {
            context = AppHelper.getContext();
        }
        // Icon types 65 and 66 reuse the drawables of types 4 and 5
        if (iconType == 65 || iconType == 66) {
            iconType -= 61;
        }
        try {
            // getIdentifier returns 0 for a type with no drawable, and getDrawable then throws, so
            // an unknown type is logged by the catch and the stored icon stays as it was.
            int identifier = context.getApplicationContext().getResources().getIdentifier("global_image_hud_sou" + iconType, "drawable", context.getApplicationContext().getApplicationInfo().packageName);
            Drawable drawable = context.getApplicationContext().getDrawable(identifier);
            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
            // These calls throw on a null drawable or bitmap, sending that case to the catch
            // before the field is changed.
            drawable.toString();
            bitmap.toString();
            this.nextNextTurnIcon = bitmap;
            // Passing the stored state back in means a null naviInfo makes that call return early
            // as well.
            updateNaviInfo(this.naviInfo);
            NaviState naviInfo = this.naviInfo;
            if (naviInfo == null) {
                return;
            }
            dataReady = true;
            RemoteViews remoteViews = WidgetViews.createViews(this.context, true, naviInfo.navi);
            remoteViews.setImageViewBitmap(R.id.map_widget_next_next_turn_icon, bitmap);
            remoteViews.setOnClickPendingIntent(R.id.map_widget_navi_info, WidgetViews.createPendingIntent("map_widget_bg", this.context));
            pushPartialUpdate(this.widgetIds, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as updateNextNextTurnIcon but without the full rebuild: only a partial update
     * with the turn icon is pushed, and only once a NaviState exists.
     */
    public final void updateTurnIcon(int iconType) {
        if (context == null) {
            context = AppHelper.getContext();
        }
        // Icon types 65 and 66 reuse the drawables of types 4 and 5
        if (iconType == 65 || iconType == 66) {
            iconType -= 61;
        }
        try {
            int identifier = context.getApplicationContext().getResources().getIdentifier("global_image_hud_sou" + iconType, "drawable", context.getApplicationContext().getApplicationInfo().packageName);
            Drawable drawable = context.getApplicationContext().getDrawable(identifier);
            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
            drawable.toString();
            bitmap.toString();
            this.turnIcon = bitmap;
            NaviState naviInfo = this.naviInfo;
            if (naviInfo == null) {
                return;
            }
            dataReady = true;
            RemoteViews remoteViews = WidgetViews.createViews(this.context, true, naviInfo.navi);
            remoteViews.setImageViewBitmap(R.id.map_widget_turn_icon, bitmap);
            remoteViews.setOnClickPendingIntent(R.id.map_widget_navi_info, WidgetViews.createPendingIntent("map_widget_bg", context));

            pushPartialUpdate(this.widgetIds, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
