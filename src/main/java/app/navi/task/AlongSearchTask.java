package app.navi.task;

import com.lanvato.protocol.service.ProtocolService;

import org.json.JSONArray;
import org.json.JSONObject;

import app.navi.manager.NaviEventHandler;
import app.navi.manager.NaviManager;

/**
 * Waits for the map's reply to the 30302 along-route search that was just sent, and answers the
 * request with the first POI's name.
 */
public final class AlongSearchTask implements Runnable {
    /** How long the map gets to answer. */
    public static final long TIMEOUT_MILLIS = 3000L;
    /** Reported when no POI came back in time. */
    public static final int ERROR_NO_RESULT = 11002;

    public final ProtocolService service;
    private final NaviEventHandler handler = NaviManager.InstanceHolder.INSTANCE.eventHandler;
    /** The reply held before this search; a different object is this search's reply. */
    private final JSONObject previous = handler.data30302;

    public AlongSearchTask(ProtocolService service) {
        this.service = service;
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (handler.data30302 == previous && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                break;
            }
        }
        JSONObject reply = handler.data30302;
        JSONArray pois = reply == previous ? null : reply.optJSONArray("poiList");
        JSONObject first = pois == null ? null : pois.optJSONObject(0);
        if (first == null) {
            service.errorCode = ERROR_NO_RESULT;
            service.sendResult(false);
            return;
        }
        service.replyText = first.optString("poiName");
        service.sendResult(true);
    }
}
