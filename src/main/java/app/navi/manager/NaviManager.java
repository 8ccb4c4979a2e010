package app.navi.manager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The map's latest state as the commands read it, taken from the messages NaviEventHandler stored.
 */
public final class NaviManager {
    public final NaviEventHandler eventHandler = new NaviEventHandler();

    /** The latest 30407 guidance data. */
    public JSONObject naviInfo;
    /** The via points of the latest 80108 message. */
    public JSONArray viaPoints;
    public boolean mapActive;
    public boolean naviActive;
    public boolean cruiseActive;
    /** poiName, latitude and longitude of the current destination; empty when unknown. */
    public JSONObject destination = new JSONObject();

    public static final class InstanceHolder {
        public static final NaviManager INSTANCE = new NaviManager();
    }

    /** Takes the handler's latest messages; the status fields come from the map's 30002 reply. */
    public void refresh() {
        naviInfo = eventHandler.naviData;
        viaPoints = eventHandler.viaPoisArray;
        JSONObject status = eventHandler.data30002;
        if (status != null) {
            mapActive = status.optBoolean("mapActive");
            naviActive = status.optBoolean("naviActive");
            cruiseActive = status.optBoolean("cruiseActive");
            JSONObject end = status.optJSONObject("destination");
            destination = end != null ? end : new JSONObject();
        }
    }
}
