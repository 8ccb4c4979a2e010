package app.navi.manager;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.analytics.NaviWidgetUpdater;
import app.analytics.RouteInfo;
import app.analytics.TmcSegment;

/**
 * Keeps the map's messages as its receiver gets them, and feeds the widget's traffic bar.
 */
public final class NaviEventHandler {
    private static final String TAG = "NaviEventHandler";
    /** The map's traffic-bar message: totalLength, carPosition and segments [{status, length}]. */
    public static final int PROTOCOL_TMC_BAR = 30408;

    public final ProtocolReceiver receiver = new ProtocolReceiver();
    public volatile JSONObject naviData;
    public volatile JSONObject data30002;
    public volatile JSONObject data30302;
    public volatile JSONArray viaPoisArray;
    public boolean updateEnabled;

    /** The binder the map sends its messages to. */
    public final class ProtocolReceiver extends JsonProtocolReceiveInterface.ReceiverStub {
        public NaviEventHandler getHandler() {
            return NaviEventHandler.this;
        }
    }

    /** Widget updates need the updater's AppWidgetManager, which exists once it is registered. */
    public void prepareRequest() {
        updateEnabled = NaviWidgetUpdater.getInstance().registered;
    }

    /** A malformed traffic-bar segment throws, so the receiver logs the message and moves on. */
    public void dispatchProtocol(int protocolId, JSONObject data) throws JSONException {
        if (protocolId != PROTOCOL_TMC_BAR || data == null) {
            return;
        }
        RouteInfo route = new RouteInfo();
        route.totalLength = data.optLong("totalLength");
        route.offset = data.optLong("carPosition");
        route.tmcSegments = new ArrayList<>();
        JSONArray segments = data.optJSONArray("segments");
        for (int i = 0; segments != null && i < segments.length(); i++) {
            JSONObject segment = segments.getJSONObject(i);
            route.tmcSegments.add(new TmcSegment(segment.optInt("status"), segment.optInt("length")));
        }
        if (updateEnabled) {
            NaviWidgetUpdater.getInstance().updateTmcBar(route);
        }
    }

    public void handleRawJson(String json) {
        Log.d(TAG, "map message: " + json);
    }
}
