/*
 * Drives the map widget end to end under Robolectric. A shadow AppWidgetManager makes
 * provider-wide and partial updates land on the views the shadow host renders, so each test reads
 * the widget's current view tree. Tests feed map messages as Parcels into the navigation manager's
 * receiver binder, then check the shown texts, bitmaps and visibilities. Before each test the
 * updater's static state is reset and a fresh widget is created, so every test starts from the
 * idle layout. Clicks and broadcasts are handled on the main looper, so those tests idle it before
 * reading views.
 */
package com.lanvato.drive.widget;

import static android.appwidget.AppWidgetManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvevia.automap.R;
import com.fenvevia.automap.activity.StartupActivity;
import com.lanvato.protocol.service.ProtocolService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import app.analytics.NaviWidgetUpdater;
import app.navi.manager.NaviManager;
import app.navi.model.RouteInfo;

/** Job 6: the home-screen widget, hosted by the app-widget service, fed by the map's messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// NaviWidgetUpdater instrumented so its clock (ETA, +days) is Robolectric's settable one.
@Config(shadows = MapWidgetTest.Host.class, instrumentedPackages = "app.analytics.NaviWidgetUpdater")
public class MapWidgetTest {
    /**
     * Robolectric's widget service, completed as a launcher hosts it: a provider-wide update reaches
     * each of the provider's widgets (counted), a partial one is applied onto the shown views.
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Static, so it keeps counting across tests; tests compare it against a snapshot taken
         * before acting rather than against zero.
         */
        static int providerUpdates;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Counted before forwarding, so a test can tell provider-wide refreshes apart from
            // id-based updates, which are not counted.
            providerUpdates++;
            // Fans the update out to every widget id the shadow knows for this provider, which
            // makes the views returned by getViewFor reflect it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // A partial update is applied like a full one onto the current views, which keeps
            // earlier views when the RemoteViews only touches a few of them.
            updateAppWidget(ids, views);
        }
    }

    // Dropped updaters stay referenced: NaviWidgetUpdater.finalize() nulls the static kill receiver.
    static final List<Object> KEEP = new ArrayList<>();
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager host;
    int id;

    @Before
    public void setUp() {
        // The previous test's updater is parked in KEEP before the field is cleared, so it stays
        // reachable and its finalizer cannot null the kill receiver the next updater relies on.
        KEEP.add(NaviWidgetUpdater.instance);
        NaviWidgetUpdater.instance = null;
        // dataReady must start false so the first live-guidance message switches the widget from
        // the idle layout.
        NaviWidgetUpdater.dataReady = false;
        // A fixed map package, so the component of the map-launch intent can be asserted.
        StartupActivity.mapPackageName = "com.autonavi.amapauto.chenmo";
        host = shadowOf(AppWidgetManager.getInstance(app));
        // The enable broadcast initialises the updater; onUpdate then shows the idle layout.
        id = host.createWidget(MapWidget.class, R.layout.map_widget_main);
    }

    /** A map message through NaviEventHandler's receiver binder, as the map sends it. */
    static void send(int protocolId, String data) throws Exception {
        // The interface token must come first, because the receiving stub checks it before reading
        // the JSON string.
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken("com.autonavi.amapauto.aidl.IJsonProtocolReceiveInterface");
        // Wraps the fields in the map's envelope; send(30407, "\"icon\":1") writes
        // {"protocolId":30407,"data":{"icon":1}}.
        p.writeString("{\"protocolId\":" + protocolId + ",\"data\":{" + data + "}}");
        // The call is synchronous on the test thread, so the widget views can be read right after
        // send returns without idling the looper.
        NaviManager.InstanceHolder.INSTANCE.eventHandler.receiver.transact(IBinder.FIRST_CALL_TRANSACTION, p, Parcel.obtain(), 0);
    }

    /** The shown texts of the widget's visible TextViews, in layout order. */
    static String texts(View v) {
        // Anything hidden, with all its children, contributes nothing, so GONE views such as the
        // traffic-light count drop out of the string.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Every visible TextView adds a "|" even when empty; that is why "现在|||C路" shows two empty
        // text fields between "现在" and "C路".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        // Depth-first over the children, so the string follows the layout's order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    Bitmap image(View w, int viewId) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException and fails the test.
        return ((BitmapDrawable) ((ImageView) w.findViewById(viewId)).getDrawable()).getBitmap();
    }

    boolean shows(View w, int viewId, int drawable) {
        // sameAs compares size, config and every pixel, so this checks that the exact resource is
        // shown, not just that some image is.
        return image(w, viewId).sameAs(((BitmapDrawable) app.getDrawable(drawable)).getBitmap());
    }

    @Test
    public void idleLayoutClicksStartRouteOrMapThenRefresh() throws Exception {
        // Request codes 1 to 3 select these extras; the same Intent with another code would
        // otherwise be merged into one PendingIntent.
        String[] types = {"map_widget_route_type_go_home", "map_widget_route_type_goto_work", "map_widget_bg"};
        for (int code = 1; code <= 3; code++) {
            // FLAG_NO_CREATE returns only a PendingIntent the widget already registered; a missing
            // one gives null and fails on shadowOf.
            PendingIntent pi = PendingIntent.getBroadcast(app, code, new Intent(app, MapWidget.class).setAction("WIDGET_START_UP_ACTION"),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            assertEquals(types[code - 1], shadowOf(pi).getSavedIntent().getStringExtra("map_widget_route_type"));
        }
        ShadowApplication shadowApp = shadowOf(app);
        int[] views = {R.id.widget_map_go_home_icon, R.id.widget_map_go_home_text, R.id.widget_map_goto_company_icon,
                R.id.widget_map_goto_company_text, R.id.widget_map_bg};
        int refreshes = Host.providerUpdates;
        for (int i = 0; i < views.length; i++) {
            // The view is fetched again on each pass, because each click can cause updates that
            // replace the rendered tree.
            host.getViewFor(id).findViewById(views[i]).performClick();
            ShadowLooper.idleMainLooper();
            // The first four views are the home and work icon and text; i / 2 maps them to 0, 0,
            // 1, 1, the route distance the service expects (0 home, 1 work).
            if (i < 4) {
                RouteInfo route = shadowApp.getNextStartedService().getParcelableExtra(ProtocolService.EXTRA_ROUTE_INFO);
                assertEquals(30010, route.routeType);
                assertEquals(i / 2, route.distance);
            } else {
                Intent map = shadowApp.getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, map.getAction());
                assertEquals(ProtocolService.LAUNCH_URL, map.getDataString());
                assertEquals(new ComponentName(StartupActivity.mapPackageName, ProtocolService.MAP_ACTIVITY), map.getComponent());
            }
            // Started first (getNextStartedActivity gives the latest first): the app's own screen.
            assertEquals(StartupActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        }
        // Each click started at most one service, and every one was consumed above.
        assertNull(shadowApp.getNextStartedService());
        // Each click's RouteTasks refreshes the widgets about a second later, on the main looper.
        for (long end = System.currentTimeMillis() + 10000; Host.providerUpdates < refreshes + 5 && System.currentTimeMillis() < end; ) {
            // Real sleeps are needed because the refreshes come from work outside the main looper;
            // the loop stops as soon as five refreshes have arrived, or after 10 s.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One provider-wide refresh per click, five in all.
        assertEquals(refreshes + 5, Host.providerUpdates);
        assertNotNull(host.getViewFor(id).findViewById(R.id.widget_map_go_home_icon));
    }

    @Test
    public void liveGuidanceShowsDistanceTimeEtaLightsAndIcons() throws Exception {
        Calendar now = Calendar.getInstance();
        now.set(2026, Calendar.DECEMBER, 31, 7, 5, 0);
        // Robolectric's settable clock is what the instrumented updater reads, so the ETA is
        // deterministic: 07:05 plus 3700 s is 08:06:40, shown as "8:06".
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        send(30407, "\"segRemainDis\":11,\"routeRemainDis\":12500,\"routeRemainTime\":3700,\"nextNextRoadName\":\"B路\","
                + "\"nextNextTurnIcon\":66,\"nextRoadName\":\"A路\",\"trafficLightNum\":3,\"icon\":65");
        // Remaining 12500 m rounds to "13千米" and 3700 s (61.7 min) to "1时2分"; the three traffic
        // lights show as "3".
        View w = host.getViewFor(id);
        // 12-hour setting: the hour is not padded; arrival the same day: no day count.
        assertEquals("11|米|后|A路|B路|13千米 • 1时2分|3|8:06|", texts(w));
        assertEquals(View.VISIBLE, w.findViewById(R.id.map_widget_traffic_light_icon).getVisibility());
        assertTrue(shows(w, R.id.map_widget_turn_icon, R.drawable.global_image_hud_sou4));
        assertTrue(shows(w, R.id.map_widget_next_next_turn_icon, R.drawable.global_image_hud_sou5));

        // 21:05 plus 10800 s is 00:05 on 1 January, so the ETA is on the next day, across the year
        // change.
        now.set(Calendar.HOUR_OF_DAY, 21);
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        // Switches the system format to 24-hour, which is why the ETA becomes "00:05" with a
        // padded hour.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        send(30407, "\"segRemainDis\":10,\"routeRemainDis\":999,\"routeRemainTime\":10800,\"nextRoadName\":\"C路\",\"icon\":99");
        w = host.getViewFor(id);
        // Within 10 m: "now"; no lights: hidden; arrival next day, across the year end: +1.
        assertEquals("现在|||C路|999米 • 3小时|00:05|+1|", texts(w));
        // A message without trafficLightNum hides the light icon as well as the count.
        assertEquals(View.GONE, w.findViewById(R.id.map_widget_traffic_light_icon).getVisibility());
        // Lights again, the same layout reused: icon and count shown again.
        send(30407, "\"segRemainDis\":10,\"routeRemainDis\":999,\"routeRemainTime\":10800,\"nextRoadName\":\"C路\",\"trafficLightNum\":4");
        // The same view object w is checked again: the partial update changes the shown views in
        // place.
        assertEquals("现在|||C路|999米 • 3小时|4|00:05|+1|", texts(w));
        assertEquals(View.VISIBLE, w.findViewById(R.id.map_widget_traffic_light_icon).getVisibility());
        // An unknown turn type keeps the last icon.
        assertTrue(shows(w, R.id.map_widget_turn_icon, R.drawable.global_image_hud_sou4));
    }

    @Test
    public void remainDistanceAndTimeRules() throws Exception {
        // Each row is remaining metres, remaining seconds and expected text; the rows show
        // truncation below 10 km (2345 m gives "2.3", 9999 m gives "9.9", 2050 m gives "2"),
        // rounding from 10 km up (12499 m gives 12, 12500 m gives 13) and minutes rounded to
        // nearest (29 s gives "<1分钟", 3570 s gives "1小时").
        Object[][] cases = {
                {999, 29, "999米 • <1分钟"}, {1000, 89, "1千米 • 1分钟"}, {2050, 3540, "2千米 • 59分钟"},
                {2345, 3570, "2.3千米 • 1小时"}, {9999, 3700, "9.9千米 • 1时2分"}, {12499, 86400, "12千米 • 1天"},
                {12500, 90000, "13千米 • 1天1时"}};
        for (Object[] c : cases) {
            // icon and segRemainDis are sent too, so the guidance layout is shown and the text
            // view exists.
            send(30407, "\"icon\":1,\"segRemainDis\":500,\"routeRemainDis\":" + c[0] + ",\"routeRemainTime\":" + c[1]);
            assertEquals(c[2], ((TextView) host.getViewFor(id).findViewById(R.id.map_widget_remain_distance_time)).getText().toString());
        }
    }

    @Test
    public void trafficBarIsDrawnIntoTheWidget() throws Exception {
        // A guidance message comes first, because the bar sits in the guidance layout.
        send(30407, "\"icon\":1,\"segRemainDis\":500");
        // The car is at 250 of 1000, so the first quarter is drawn as passed; the segments then
        // fill 0-50 % and 50-100 % of the bar by length.
        send(30408, "\"totalLength\":1000,\"carPosition\":250,\"segments\":[{\"status\":1,\"length\":500},{\"status\":3,\"length\":500}]");
        Bitmap bar = image(host.getViewFor(id), R.id.map_widget_TMC_bar);
        int width = bar.getWidth(), y = bar.getHeight() / 2;
        // The bitmap is drawn at the widget's dimension, so pixel positions scale with it.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.auto_dimen2_400), width);
        // Passed part up to the car (a quarter), then the segments by length; the car label is near the quarter.
        assertEquals(app.getColor(R.color.auto_color_traffic_bar_no_traffic_color), bar.getPixel(width / 10, y));
        assertEquals(app.getColor(R.color.auto_color_traffic_bar_traffic_unblocked_color), bar.getPixel(width * 4 / 10, y));
        assertEquals(app.getColor(R.color.auto_color_traffic_bar_traffic_blocked_color), bar.getPixel(width * 9 / 10, y));
    }

    @Test
    public void killBroadcastReturnsToIdleLayout() throws Exception {
        send(30407, "\"icon\":1,\"segRemainDis\":500");
        assertNotNull(host.getViewFor(id).findViewById(R.id.map_widget_navi_info));
        // The kill broadcast goes to a receiver registered at runtime, so idling the main looper
        // delivers it.
        app.sendBroadcast(new Intent("byd.intent.action.KILL_BydAutoMap"));
        ShadowLooper.idleMainLooper();
        assertNotNull(host.getViewFor(id).findViewById(R.id.widget_map_go_home_icon));
        // The updater also drops its ready flag, so the next guidance message rebuilds the
        // navigation layout.
        assertFalse(NaviWidgetUpdater.dataReady);
    }

    @Test
    public void deletedEnabledDisabledReloadWidgetIds() {
        for (String action : new String[]{ACTION_APPWIDGET_DELETED, ACTION_APPWIDGET_ENABLED, ACTION_APPWIDGET_DISABLED}) {
            // A new widget is added before each broadcast, so the id list changes each round and a
            // stale list would fail.
            host.createWidget(MapWidget.class, R.layout.map_widget_main);
            app.sendBroadcast(new Intent(action).setClass(app, MapWidget.class).putExtra(EXTRA_APPWIDGET_ID, id));
            ShadowLooper.idleMainLooper();
            // The updater's id list must equal the ids the widget service reports after each of
            // the three broadcasts.
            assertArrayEquals(action, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, MapWidget.class)),
                    NaviWidgetUpdater.getInstance().widgetIds);
        }
    }
}
