package com.lanvato.protocol.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenvevia.automap.activity.StartupActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.navi.callback.ResultCallback;
import app.navi.manager.JsonProtocolInterface;
import app.navi.manager.NaviManager;
import app.navi.model.RouteInfo;
import app.navi.task.CommandTask;
import app.navi.task.NaviInfo;
import app.navi.task.TimeoutTask;
import common.AppHelper;

/**
 * Entry point of the car's voice system. Each request (a RouteInfo whose routeType is the command)
 * runs as a CommandTask on a worker thread, which drives the map over its JSON binder protocol and
 * answers the request's callback through sendResult.
 */
public class ProtocolService extends Service {
    private static final String TAG = "ProtocolService";
    /** The map's JSON protocol service inside its package. */
    public static final String MAP_PROTOCOL_SERVICE = "com.autonavi.amapauto.service.JsonProtocolService";
    public static final String MAP_ACTIVITY = "com.autonavi.amapauto.MainMapActivity";
    public static final String LAUNCH_URL = "androidauto://launch_do_nothing?sourceApplication=AutoStandradProtocal";
    /** The Intent extra that carries a RouteInfo to onStartCommand. */
    public static final String EXTRA_ROUTE_INFO = "route_info";

    public RouteInfo routeInfo;
    public ResultCallback callback;
    public int errorCode;
    public String replyText;
    public JsonProtocolInterface protocol;

    private final Timer timer = new Timer();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final ServiceConnection mapConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            protocol = new JsonProtocolInterface.JsonProtocolStub.JsonProtocolProxy(service);
            try {
                protocol.registerReceiver(getPackageName(), NaviManager.InstanceHolder.INSTANCE.eventHandler.receiver);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            protocol = null;
        }
    };

    /** The binder the voice system gets from onBind. */
    public final class RequestBinder extends Binder {
        public void request(RouteInfo info, ResultCallback resultCallback) {
            routeInfo = info;
            callback = resultCallback;
            if (info.routeType == 31015) {
                timer.schedule(new TimeoutTask(ProtocolService.this, resultCallback), 1000L);
            }
            worker.execute(new CommandTask(ProtocolService.this, info.routeType));
        }
    }

    private final RequestBinder binder = new RequestBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.appContext = getApplicationContext();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(StartupActivity.mapPackageName, MAP_PROTOCOL_SERVICE));
        bindService(intent, mapConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RouteInfo info = intent == null ? null : intent.getParcelableExtra(EXTRA_ROUTE_INFO);
        if (info != null) {
            binder.request(info, null);
        }
        return START_NOT_STICKY;
    }

    /** Sends one message {"protocolId", "requestCode", "data"} to the map. */
    public void sendRequest(int protocolId, String requestCode, JSONObject data) {
        JsonProtocolInterface map = protocol;
        try {
            JSONObject message = new JSONObject();
            message.put("protocolId", protocolId);
            message.put("requestCode", requestCode);
            message.put("data", data);
            if (map == null) {
                Log.w(TAG, "map not connected, dropped " + message);
                return;
            }
            map.sendProtocol(message.toString(), getPackageName());
        } catch (JSONException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the current request once: type carries errorCode, flags the result (1 true, 0 false)
     * and text replyText. The answer uses the callback up, and errorCode and replyText start afresh.
     */
    public void sendResult(boolean result) {
        ResultCallback resultCallback = callback;
        callback = null;
        RouteInfo info = routeInfo;
        if (resultCallback != null && info != null) {
            NaviInfo answer = new NaviInfo(errorCode, info.routeType, result ? 1 : 0, info.sourceApp, info.timestamp);
            answer.text = replyText;
            resultCallback.onResult(answer);
        }
        errorCode = 0;
        replyText = null;
    }

    private void send(int protocolId, String key, Object value) {
        try {
            sendRequest(protocolId, "", new JSONObject().put(key, value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 1 starts guidance, 0 stops it. */
    public void setNaviState(int state) {
        send(30000, "state", state);
    }

    public void adjustMap(int operation) {
        send(30404, "operation", operation);
    }

    public void setRouteOption(int option) {
        send(30406, "routePrefer", option);
    }

    public void setLevel(int level) {
        send(30411, "level", level);
    }

    /** 0 2D head-up, 1 2D north-up, 2 3D head-up. */
    public void setViewMode(int mode) {
        send(30412, "mode", mode);
    }

    /** Switches between main and side road; 0 and 1 are the two directions. */
    public void toggleViewMode(int road) {
        send(30413, "road", road);
    }

    /** Starts guidance to a POI, through a via point when viaName is given. */
    public void startNavi(String name, String lat, String lon, String viaName, String viaLat, String viaLon, int type) {
        try {
            JSONObject data = new JSONObject();
            data.put("poiName", name).put("latitude", lat).put("longitude", lon).put("type", type);
            data.put("directNavi", StartupActivity.directPoint ? 0 : 1);
            if (viaName != null) {
                data.put("viaPoi", new JSONObject().put("poiName", viaName).put("latitude", viaLat).put("longitude", viaLon));
            }
            sendRequest(30414, "", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Ends the current guidance before a new route. */
    public void resetState() {
        sendRequest(30415, "", new JSONObject());
    }

    /** Brings the map to the front. */
    public void prepare() {
        openUri(LAUNCH_URL);
    }

    public void openUri(String uri) {
        sendProtocolUrl(uri, this);
    }

    /** Opens the URL in the map's main activity, in package StartupActivity.mapPackageName. */
    public static void sendProtocolUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setComponent(new ComponentName(StartupActivity.mapPackageName, MAP_ACTIVITY));
        intent.setPackage(StartupActivity.mapPackageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the 30010 request as the voice command does: distance 0 home, 1 work. */
    public static void navigateHomeOrWork(boolean home, Context context) {
        RouteInfo info = new RouteInfo();
        info.routeType = 30010;
        info.distance = home ? 0 : 1;
        Intent intent = new Intent(context, ProtocolService.class);
        intent.putExtra(EXTRA_ROUTE_INFO, info);
        context.startService(intent);
    }
}
