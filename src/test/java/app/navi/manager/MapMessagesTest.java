/*
 * Drives ProtocolService's map side through a fake MapProtocolBinder under Robolectric. The map's
 * messages pass through the receiver ProtocolService registers into the singleton
 * NaviEventHandler, and on to NaviWidgetUpdater once that is registered. A second test round-trips
 * NaviInfo and RouteInfo parcels and checks the proxy's calls. Both tests share the singleton
 * handler and the updater, so setUp clears their state before each one.
 */
package app.navi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Parcel;

import com.fenvevia.automap.activity.StartupActivity;
import com.lanvato.protocol.service.ProtocolService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.analytics.NaviState;
import app.analytics.NaviWidgetUpdater;
import app.analytics.TmcSegment;
import app.navi.model.RouteInfo;
import app.navi.task.NaviInfo;
import mapstub.MapProtocolBinder;

/** The map's messages through the receiver ProtocolService registers; RouteInfo/NaviInfo parcels; the proxy's calls. */
@RunWith(RobolectricTestRunner.class)
public class MapMessagesTest {
    /**
     * This is the only handler in the process, and its fields outlive a test, which is why setUp
     * clears them.
     */
    private final NaviEventHandler h = NaviManager.InstanceHolder.INSTANCE.eventHandler;
    private final MapProtocolBinder map = new MapProtocolBinder();

    @Before
    public void setUp() {
        // Nulls every stored message so each assertion sees only the messages this test sent.
        h.naviData = h.data30002 = h.data30302 = null;
        h.viaPoisArray = null;
        h.updateEnabled = false;
        // Drops the updater so its registration and last route do not carry over from another
        // test.
        NaviWidgetUpdater.instance = null;
        // Other tests rewrite this static, and the bind target below is built from it.
        StartupActivity.mapPackageName = "com.autonavi.amapauto.chenmo";
    }

    @Test
    public void mapMessagesReachHandlerAndWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Routes a bind to the map's protocol service component to the fake binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(StartupActivity.mapPackageName, ProtocolService.MAP_PROTOCOL_SERVICE), map);
        Robolectric.buildService(ProtocolService.class).create();
        // Runs the pending connection callback, which registers the handler's receiver under this
        // app's package name.
        ShadowLooper.idleMainLooper();
        assertSame(h.receiver, map.receivers.get(app.getPackageName()));

        String bar = "{\"protocolId\":30408,\"data\":{\"totalLength\":5000,\"carPosition\":1200,"
                + "\"segments\":[{\"status\":1,\"length\":3000},{\"status\":3,\"length\":2000}]}}";
        NaviWidgetUpdater widget = NaviWidgetUpdater.getInstance();
        // Before init the updater is not registered, so the parsed bar is not handed on.
        map.send(bar, false);
        assertNull("widget not registered: nothing handed on", widget.routeInfo);
        widget.init(app);
        // After init the same bar reaches the updater: carPosition 1200 becomes offset, and both
        // segments keep their order.
        map.send(bar, false);
        assertEquals(5000, widget.routeInfo.totalLength);
        assertEquals(1200, widget.routeInfo.offset);
        assertEquals(2, widget.routeInfo.tmcSegments.size());
        TmcSegment second = widget.routeInfo.tmcSegments.get(1);
        assertEquals(3, second.status);
        assertEquals(2000, second.length);

        // For guidance message 30407 the handler keeps the data as naviData, and the widget's
        // NaviState takes segRemainDis 300 as nextDistance, along with routeRemainDis,
        // routeRemainTime, trafficLightNum and both road names.
        map.send("{\"protocolId\":30407,\"data\":{\"segRemainDis\":300,\"routeRemainDis\":5000,\"routeRemainTime\":600,"
                + "\"nextRoadName\":\"深南大道\",\"nextNextRoadName\":\"滨海大道\",\"nextNextTurnIcon\":3,\"trafficLightNum\":4,\"icon\":2}}", false);
        assertEquals(5000, h.naviData.getInt("routeRemainDis"));
        NaviState state = widget.naviInfo;
        assertEquals(300, state.nextDistance);
        assertEquals(5000, state.remainDistance);
        assertEquals(600, state.remainTime);
        assertEquals(4, state.trafficLightCount);
        assertEquals("深南大道", state.nextRoad);
        assertEquals("滨海大道", state.nextNextContent);
        assertTrue(state.navi);

        // Messages 80108, 30002 and 30302 each store their data on the handler, where
        // NaviManager.refresh and AlongSearchTask read it.
        map.send("{\"protocolId\":80108,\"data\":{\"viaPois\":[{\"midName\":\"A\"}]}}", false);
        map.send("{\"protocolId\":30002,\"data\":{\"naviActive\":true}}", false);
        map.send("{\"protocolId\":30302,\"data\":{\"poiList\":[]}}", false);
        assertEquals("A", h.viaPoisArray.getJSONObject(0).getString("midName"));
        assertTrue(h.data30002.getBoolean("naviActive"));
        assertEquals("{\"poiList\":[]}", h.data30302.toString());

        ShadowLog.clear();
        // A message sent as the sync call (true) and malformed JSON are both only logged, so
        // data30302 keeps the earlier empty list.
        map.send("{\"protocolId\":30302,\"data\":{\"poiList\":[1]}}", true);
        map.send("{oops", false);
        assertEquals("the sync call and bad JSON store nothing", "{\"poiList\":[]}", h.data30302.toString());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NaviEventHandler")) {
            logged.add(item.msg);
        }
        // After the log was cleared, exactly these two raw messages remain, each with the prefix
        // handleRawJson adds.
        assertEquals("[map message: {\"protocolId\":30302,\"data\":{\"poiList\":[1]}}, map message: {oops]", logged.toString());
    }

    @Test
    public void parcelsAndProxy() throws Exception {
        NaviInfo in = new NaviInfo(10015, 31008, 1, "voice", 42L);
        in.title = "t";
        in.distance = 2;
        in.duration = 3;
        in.address = "a";
        in.phone = "p";
        in.level = 4;
        in.name = "n";
        in.city = "c";
        in.summary = "s";
        in.label = "l";
        in.extra = null;
        in.text = "好的";
        Parcel p = Parcel.obtain();
        // The same parcel is read twice from position 0, so the RouteInfo read proves that a
        // NaviInfo parcel starts with RouteInfo's fields.
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        NaviInfo out = (NaviInfo) NaviInfo.CREATOR.createFromParcel(p);
        p.setDataPosition(0);
        RouteInfo base = (RouteInfo) RouteInfo.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(fields(in), fields(out));
        assertEquals("a NaviInfo parcel starts as a RouteInfo one", fields(in), fields(base));
        assertEquals(10015, out.type);
        assertEquals("好的", out.text);

        // Wraps the fake binder the way ProtocolService does on connection; sent and receivers
        // record what arrives.
        JsonProtocolInterface proxy = new JsonProtocolInterface.JsonProtocolStub.JsonProtocolProxy(map);
        proxy.sendProtocol("{\"protocolId\":30422}", "pkg");
        proxy.registerReceiver("pkg", h.receiver);
        assertEquals("[{\"protocolId\":30422}]", map.sent.toString());
        assertSame(h.receiver, map.receivers.get("pkg"));
        proxy.unregisterReceiver("pkg", h.receiver);
        assertTrue(map.receivers.isEmpty());
    }

    /**
     * Joins every RouteInfo field into one string so a single assertion compares them all; type
     * and text are checked separately.
     */
    private static String fields(RouteInfo r) {
        return r.routeType + "," + r.timestamp + "," + r.flags + "," + r.sourceApp + "," + r.title + "," + r.distance + ","
                + r.duration + "," + r.address + "," + r.phone + "," + r.level + "," + r.name + "," + r.city + ","
                + r.summary + "," + r.label + "," + r.extra;
    }
}
