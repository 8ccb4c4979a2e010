/*
 * Exercises ProtocolService's request binder against a stub map binder. Each RouteInfo request is
 * answered through the ResultCallback into a thread-safe list, while the stub records every JSON
 * message the service sends and can push messages back with send. setUp clears the static
 * settings, the navigation manager singleton and its event handler's cached data, then registers
 * the stub so the service binds to it on create. Answers and map messages arrive asynchronously,
 * so helpers poll with a six-second limit, and sent and opened turn the recorded traffic into
 * short strings the tests compare.
 */
package com.lanvato.protocol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.fenvevia.automap.activity.SettingActivity;
import com.fenvevia.automap.activity.StartupActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.analytics.NaviWidgetUpdater;
import app.navi.callback.ResultCallback;
import app.navi.manager.JsonProtocolInterface;
import app.navi.manager.NaviEventHandler;
import app.navi.manager.NaviManager;
import app.navi.model.RouteInfo;
import app.navi.task.NaviInfo;
import mapstub.MapProtocolBinder;

/** Voice commands through ProtocolService's binder and CommandTask to the map stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolServiceTest {
    /**
     * Copy-on-write because answers may be added from another thread while the test reads the
     * list.
     */
    private final List<NaviInfo> results = new CopyOnWriteArrayList<>();
    private final ResultCallback cb = results::add;
    private final Application app = RuntimeEnvironment.getApplication();
    private MapProtocolBinder map;
    private ProtocolService service;
    private ProtocolService.RequestBinder binder;

    @Before
    public void setUp() {
        StartupActivity.mapPackageName = "com.autonavi.amapauto.chenmo";
        // These flags are static and some tests set them, so each test starts from the same
        // settings.
        StartupActivity.directHome = StartupActivity.directCompany = StartupActivity.directPoint = false;
        StartupActivity.switchMainRoad = StartupActivity.threeD = false;
        StartupActivity.headUp = true;
        NaviWidgetUpdater.instance = null;
        NaviManager m = NaviManager.InstanceHolder.INSTANCE;
        // The manager is a process-wide singleton; without clearing it, state reported by one
        // test's map messages would answer the next test's queries.
        m.naviInfo = null;
        m.viaPoints = null;
        m.destination = new JSONObject();
        m.mapActive = m.naviActive = m.cruiseActive = false;
        NaviEventHandler h = m.eventHandler;
        // Cached replies such as the last 30002 and 30302 data are cleared so each test starts
        // without any map reply.
        h.naviData = h.data30002 = h.data30302 = null;
        h.viaPoisArray = null;
        h.updateEnabled = false;
        map = new MapProtocolBinder();
        // Robolectric hands this binder to any bindService call for that component, so the service
        // talks to the stub instead of a real map process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(StartupActivity.mapPackageName, ProtocolService.MAP_PROTOCOL_SERVICE), map);
        service = Robolectric.buildService(ProtocolService.class).create().get();
        // Delivers the bind connection posted during create, so the service holds the map binder
        // before any request.
        ShadowLooper.idleMainLooper();
        // The test calls the binder in-process, so no Parcel round trip is involved for requests.
        binder = (ProtocolService.RequestBinder) service.onBind(new Intent());
    }

    /** s: phone, name, city, then summary, label, extra. */
    private static RouteInfo route(int type, int distance, int duration, String... s) {
        RouteInfo r = new RouteInfo();
        r.routeType = type;
        r.distance = distance;
        r.duration = duration;
        r.sourceApp = "voice";
        r.timestamp = 42L;
        // With any strings, at least three are needed, and with more than three, six; otherwise
        // the array index throws.
        if (s.length > 0) {
            r.phone = s[0];
            r.name = s[1];
            r.city = s[2];
        }
        if (s.length > 3) {
            r.summary = s[3];
            r.label = s[4];
            r.extra = s[5];
        }
        return r;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Six-second limit measured with nanoTime, which system clock changes do not affect.
        long end = System.nanoTime() + 6_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    /** Sends the request through the binder; gives its first answer. */
    private NaviInfo ask(RouteInfo r) throws InterruptedException {
        // The answer is picked by index n, not as the last entry, because a command may add more
        // than one answer.
        int n = results.size();
        binder.request(r, cb);
        await(() -> results.size() > n);
        NaviInfo answer = results.get(n);
        // Every answer must echo the request's routeType, which ties it to this request.
        assertEquals(r.routeType, answer.routeType);
        return answer;
    }

    /** Data of the messages the map got with this id (', not "), requestCode after #; id 0: all but 30002, id first. */
    private List<String> sent(int id) {
        List<String> out = new ArrayList<>();
        for (String s : map.sent) {
            try {
                JSONObject j = new JSONObject(s);
                int p = j.getInt("protocolId");
                // getString throws when requestCode is absent, which fails the test via the
                // AssertionError below.
                String rc = j.getString("requestCode");
                // With id 0, 30002 status queries are left out because the service sends them
                // alongside many commands; for example a 30000 message with data {"state":1} and
                // an empty requestCode becomes "30000{'state':1}".
                if (p == id || id == 0 && p != 30002) {
                    out.add((id == 0 ? "" + p : "") + (rc.isEmpty() ? "" : "#" + rc) + j.get("data").toString().replace('"', '\''));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return out;
    }

    private List<String> awaitSent(int id, int n) throws InterruptedException {
        await(() -> sent(id).size() >= n);
        return sent(id);
    }

    /** Activities started since the last call, StartupActivity left out: "package uri" for the map's VIEW intents. */
    private List<String> opened() {
        List<String> out = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so one call drains the list and
        // the next call sees only newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Every start comes from a non-activity context, so each must carry
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            String c = i.getComponent().getClassName();
            if (i.getData() != null) {
                assertEquals(Intent.ACTION_VIEW, i.getAction());
                assertEquals(ProtocolService.MAP_ACTIVITY, c);
                c = i.getComponent().getPackageName() + " " + i.getData();
            }
            if (!c.equals(StartupActivity.class.getName())) {
                // Inserted at the front because the intents come out newest first; the result is
                // oldest first.
                out.add(0, c);
            }
        }
        return out;
    }

    @Test
    public void naviStateStatusAndTimeout() throws Exception {
        // The map reports map and cruise state active but navigation inactive; the 31014 checks
        // below depend on this.
        map.send("{\"protocolId\":30002,\"data\":{\"mapActive\":true,\"cruiseActive\":true}}", false);
        NaviInfo r = ask(route(30000, 1, 1));
        assertEquals(1, r.flags);
        assertEquals(0, r.type);
        assertEquals("voice", r.sourceApp);
        assertEquals(42L, r.timestamp);
        // The service also queried state once with type 1.
        assertEquals("[{'type':1}]", sent(30002).toString());
        assertEquals("[30000{'state':1}]", sent(0).toString());
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), front.getComponent().getClassName());
        ask(route(30000, 1, 0));
        ask(route(30000, 0, 1));
        // Of the three 30000 requests, only two caused a 30000 message to the map.
        assertEquals("[{'state':1}, {'state':0}]", sent(30000).toString());
        // 31014: distance 0 map, 1 navi, 2 cruise state from the map's 30002 reply; 3 is out of range
        int[] state = {1, 0, 1, 0};
        for (int d = 0; d < 4; d++) {
            assertEquals(state[d], ask(route(31014, d, 0)).flags);
        }
        // 31015: the answer uses the callback up; TimeoutTask puts it back about a second later.
        assertEquals(1, ask(route(31015, 0, 0)).flags);
        // Right after the 31015 answer the callback is gone, and polling confirms it is restored
        // within the six-second limit.
        assertNull(service.callback);
        await(() -> service.callback == cb);
    }

    @Test
    public void alongRouteSearch() throws Exception {
        // The stub has no POI answer, so the search yields 11002 with flags 0 while the request
        // still reaches the map.
        NaviInfo none = ask(route(30302, 9, 0));
        assertEquals(11002, none.type);
        assertEquals(0, none.flags);
        assertEquals("[30302{'packageName':'','clientPackageName':'','callbackId':996996,'alongSearchType':6,'requestType':0}]",
                sent(0).toString());
        // a map that answers the search at once
        service.protocol = new JsonProtocolInterface.JsonProtocolStub.JsonProtocolProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                boolean done = map.transact(code, data, reply, flags);
                if (map.sent.get(map.sent.size() - 1).contains("30302")) {
                    map.send("{\"protocolId\":30302,\"data\":{\"poiList\":[{\"poiName\":\"加油站A\"},{\"poiName\":\"B\"}]}}", false);
                }
                return done;
            }
        });
        // Earlier messages are cleared so the checks below see only traffic after the switch.
        map.sent.clear();
        // 30002 answers once; the search it starts still goes to the map.
        assertEquals(1, ask(route(30002, 3, 0)).flags);
        // awaitSent polls because the search started by 30002 may be sent after its answer.
        assertTrue(awaitSent(30302, 1).get(0).contains("'alongSearchType':1,"));
        NaviInfo found = ask(route(30302, 3, 0));
        // The answer text is the first POI's name.
        assertEquals("加油站A", found.text);
        assertEquals(1, found.flags);
        // Three answers in all: the empty search, the 30002 command and the found search.
        assertEquals(3, results.size());
        assertEquals("[{'type':1}, {'type':0}, {'type':1}]", sent(30002).toString());
    }

    @Test
    public void guidanceQueries() throws Exception {
        // Before navigation is active, type 7 gets only the plain reply "好的".
        assertEquals("好的", ask(route(30003, 7, 0)).text);
        map.send("{\"protocolId\":30002,\"data\":{\"naviActive\":true}}", false);
        map.send("{\"protocolId\":30407,\"data\":{\"limitedSpeed\":60,\"routeRemainDistanceAuto\":\"5公里\",\"routeRemainTimeAuto\":\"10分钟\","
                + "\"trafficLightNum\":3,\"nextSapaDist\":\"2公里\",\"carDirection\":90,\"endPOIName\":\"家\"}}", false);
        // Each type selects one field of the 30407 data; type 2 joins remaining distance and time,
        // each followed by ";".
        int[] types = {0, 1, 2, 4, 6, 7, 8};
        String[] texts = {"好的", "60", "5公里;10分钟;", "3", "2公里", "90", "家"};
        for (int i = 0; i < types.length; i++) {
            NaviInfo r = ask(route(30003, types[i], 0));
            assertEquals(texts[i], r.text);
            assertEquals(1, r.flags);
        }
        // One answer per request: the first ask plus seven typed ones, type 6 included.
        assertEquals("one answer each, type 6 too", 1 + types.length, results.size());
        // An unknown type 10 answers 10001 with flags 0 and no text.
        NaviInfo unknown = ask(route(30003, 10, 0));
        assertEquals(10001, unknown.type);
        assertEquals(0, unknown.flags);
        assertNull(unknown.text);
    }

    @Test
    public void mapControls() throws Exception {
        // A distinct package so the launch intents below show which map was targeted.
        StartupActivity.mapPackageName = "com.test.map";
        // Set true so the check at the end shows that 31002 clears it.
        NaviWidgetUpdater.dataReady = true;
        // Sets a home destination; the second 30509 request, without a name, uses it, as the
        // expected message shows.
        map.send("{\"protocolId\":30002,\"data\":{\"destination\":{\"poiName\":\"家\",\"latitude\":\"22.5\",\"longitude\":\"113.9\"}}}", false);
        RouteInfo[] commands = {route(30404, 3, 7), route(30404, 9, 7), route(30406, 0, 0), route(30406, 1, 1),
                route(30406, 8, 2), route(30422, 0, 0), route(30509, 3, 0, "店", "22.1", "113.1"),
                route(30509, 0, 0, null, null, null), route(31001, 0, 0), route(31001, 1, 0), route(31002, 0, 0),
                route(31009, 2, 7), route(31009, 3, 0)};
        for (RouteInfo r : commands) {
            assertEquals(1, ask(r).flags);
        }
        // Sent without ask, so no answer is awaited; the test waits for the 30413 message instead.
        binder.request(route(101010, 1, 0), cb);
        awaitSent(30413, 1);
        // No answer arrived for 101010: the count still equals the thirteen commands.
        assertEquals(commands.length, results.size());
        // Commands that open screens send no message: thirteen commands give only these nine
        // messages plus the four screens opened below.
        assertEquals("[30404{'operation':7}, 30406{'routePrefer':2}, 30422{}, "
                + "30509{'favoriteType':2,'poiName':'店','longitude':'113.1','latitude':'22.1'}, "
                + "30509{'favoriteType':0,'poiName':'家','longitude':'113.9','latitude':'22.5'}, "
                + "80045#0{'packageName':'Model','sourceApp':'sourceApp'}, 30411{'level':7}, 30411{'level':15}, 30413{'road':1}]",
                sent(0).toString());
        assertEquals("[com.test.map androidauto://naviExit?sourceApplication=appname, "
                + "com.test.map androidauto://naviPreview?sourceApplication=appname&isShowPreview=1, "
                + SettingActivity.class.getName() + ", com.test.map androidauto://openFavorite?sourceApplication=appname]",
                opened().toString());
        // dataReady was true at the start of this test.
        assertFalse("31002 releases the widget", NaviWidgetUpdater.dataReady);
    }

    /** Commands whose requests DelayedAction sends 1-2 s later; the ones that read only settings overlap the rest. */
    @Test
    public void delayedRequests() throws Exception {
        // These settings change what the delayed requests send, for example the mode values in
        // 30412 and directNavi.
        StartupActivity.directHome = StartupActivity.directPoint = StartupActivity.switchMainRoad = StartupActivity.threeD = true;
        ask(route(31006, 0, 0, null, null, null, "加油站", "22.5", "113.9"));
        map.send("{\"protocolId\":80108,\"data\":{\"viaPois\":[{\"midName\":\"A\",\"midLon\":113.1,\"midLat\":22.1},"
                + "{\"midName\":\"B\",\"midLon\":113.2,\"midLat\":22.2}]}}", false);
        ask(route(31008, 2, 0));
        assertEquals("[#0{'viaProtocolPoi':{'poiName':'加油站','longitude':113.9,'latitude':22.5},'action':0}, "
                + "#1{'viaProtocolPoi':{'poiName':'B','longitude':113.2,'latitude':22.2},'action':1}]", sent(30409).toString());
        ask(route(30010, 0, 1));
        assertEquals(1, sent(30415).size());
        ask(route(30010, 0, 0));
        String home = "#0{'packageName':'','clientPackageName':'','callbackId':'','destType':";
        // awaitSent polls because these requests are sent one to two seconds after the answer.
        assertEquals("[" + home + "0,'directNavi':0}]", awaitSent(30400, 1).toString());
        shadowOf(app).clearStartedServices();
        // Builds the start intent for work (false); it is passed to onStartCommand by hand because
        // Robolectric only records started services.
        ProtocolService.navigateHomeOrWork(false, app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Sent through the service's start command, work is requested with destType 1 and
        // directNavi 1.
        assertEquals(home + "1,'directNavi':1}", awaitSent(30400, 2).get(1));
        ask(route(31004, 2, 0, "公司", "22.6", "114.0"));
        // The coordinate strings go out in the order poiName, latitude, longitude.
        assertEquals("{'poiName':'公司','latitude':'22.6','longitude':'114.0','type':2,'directNavi':0}", awaitSent(30414, 1).get(0));
        ask(route(31005, 1, 0, "店", "22.1", "113.1", "途经", "22.7", "114.1"));
        assertEquals("{'poiName':'店','latitude':'22.1','longitude':'113.1','type':1,'directNavi':0,"
                + "'viaPoi':{'poiName':'途经','latitude':'22.7','longitude':'114.1'}}", awaitSent(30414, 2).get(1));
        ask(route(30406, 5, 0));
        // 30406 with distance 5 ends in a 30413 message with road 1, sent after a delay.
        assertEquals("[{'road':1}]", awaitSent(30413, 1).toString());
        // Waits for all four 30412 messages, which come from several of the commands above.
        assertEquals("[{'mode':0}, {'mode':2}, {'mode':0}, {'mode':2}]", awaitSent(30412, 4).toString());
        // Five 30415 messages by now, one of them from the first 30010 request.
        assertEquals(5, sent(30415).size());
        assertEquals(2, sent(30400).size());
        String launch = StartupActivity.mapPackageName + " " + ProtocolService.LAUNCH_URL;
        // Each delayed command launched the map, three launches in all, with the same URL.
        assertEquals(List.of(launch, launch, launch), opened());
    }

    @Test
    public void viaPointErrors() throws Exception {
        map.send("{\"protocolId\":80108,\"data\":{\"viaPois\":[]}}", false);
        // An empty via list answers 11002.
        assertEquals(11002, ask(route(31008, 1, 0)).type);
        map.send("{\"protocolId\":80108,\"data\":{\"viaPois\":[{\"midName\":\"A\",\"midLon\":113.1,\"midLat\":22.1}]}}", false);
        // Index 2 is past the one via point, so the answer is 10015 with flags 0.
        NaviInfo past = ask(route(31008, 2, 0));
        assertEquals(10015, past.type);
        assertEquals(0, past.flags);
        // A non-numeric latitude gives flags 0 and type 0.
        NaviInfo bad = ask(route(31006, 0, 0, null, null, null, "店", "abc", "113.9"));
        assertEquals(0, bad.flags);
        assertEquals(0, bad.type);
        // None of the failed requests sent a message to the map apart from 30002 state queries.
        assertEquals("[]", sent(0).toString());
    }
}
