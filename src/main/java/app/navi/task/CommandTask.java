/*
 * Runs one numbered command against a ProtocolService and reports the outcome through
 * service.sendResult. Every run first refreshes the NaviManager singleton, sends request 30002
 * with type 1, and brings StartupActivity forward when it is not on top. The command then picks a
 * branch. Most branches take their arguments from service.routeInfo, where distance usually
 * selects a sub-type and duration carries a value. Branches send protocol requests, start
 * activities or URIs, or hand slower steps to a DelayedAction thread, and they set
 * service.errorCode and service.replyText before the result goes out.
 */
package app.navi.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvato.protocol.service.ProtocolService;
import com.fenvevia.automap.activity.SettingActivity;
import com.fenvevia.automap.activity.StartupActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.NaviWidgetUpdater;
import app.navi.manager.NaviManager;
import app.navi.model.RouteInfo;
import app.navi.util.StartupActivityChecker;

public final class CommandTask implements Runnable {
    /**
     * Selects the branch in run(). 30010, 31014 and 31015 are handled before the switch, and codes
     * the switch does not list reach the trailing result, which is true only if errorCode is 0.
     */
    public int command;
    public ProtocolService service;

    public CommandTask(ProtocolService service, int command) {
        this.service = service;
        this.command = command;
    }

    @Override
    public final void run() {
        // Starts false. Only the 31014 and 30003 branches send it directly, while most other
        // branches report errorCode == 0 instead.
        boolean result = false;
        // Called on every run, before any branch reads the manager's flags, naviInfo, viaPoints or
        // destination.
        NaviManager.InstanceHolder.INSTANCE.refresh();

        // Sent for every command, including 30010. A failure is only logged and the run goes on.
        try {
            JSONObject request = new JSONObject();
            request.put("type", 1);
            service.sendRequest(30002, "", request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FLAG_ACTIVITY_NEW_TASK is required here because the activity is started from the
        // application context rather than from an activity.
        if (!StartupActivityChecker.isStartupActivityOnTop(service)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = service.getApplicationContext();
            intent.setComponent(new ComponentName(context, StartupActivity.class));
            service.getApplicationContext().startActivity(intent);
        }

        // 30010 skips all of this and is handled by the else block at the end.
        if (command != 30010) {
            if (command == 31014) {
                // distance selects the flag to report: 0 the map flag, 1 the navi flag, 2 the
                // cruise flag. Any other value leaves result false, so false is sent.
                int type = service.routeInfo.distance;
                if (type == 0) {
                    result = NaviManager.InstanceHolder.INSTANCE.mapActive;
                } else if (type == 1) {
                    result = NaviManager.InstanceHolder.INSTANCE.naviActive;
                } else if (type == 2) {
                    result = NaviManager.InstanceHolder.INSTANCE.cruiseActive;
                }

                service.sendResult(result);
                return;
            }

            if (command == 31015) {
                // 31015 is acknowledged with true and nothing else happens.
                service.sendResult(true);
                return;
            }

            // Cases that break reach the single result after the switch, true unless an error was
            // recorded. Cases that return either send their own result or, for 30302 and 101010,
            // none at all.
            switch(command) {
                case 30000: {
                    RouteInfo info = service.routeInfo;
                    // Only distance 1 changes the state: duration 1 sets navi state 1 and any
                    // other duration sets 0. Other distances change nothing and still report
                    // through the trailing result.
                    if (info.distance == 1) {
                        if (info.duration == 1) {
                            service.setNaviState(1);
                        } else {
                            service.setNaviState(0);
                        }
                    }
                    break;
                }
                case 30002: {
                    try {
                        JSONObject request = new JSONObject();
                        request.put("type", 0);
                        service.sendRequest(30002, "", request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 30002 reports true here and then falls into 30302. It therefore sends two
                    // more requests after the common one but reports only once, since the 30302
                    // part returns without a result.
                    service.sendResult(true);
                }
                // falls through to the along-search request
                case 30302: {
                    int type = service.routeInfo.distance;
                    // Made before the request, so that a reply arriving at once is not taken for an
                    // earlier one.
                    AlongSearchTask searchTask = new AlongSearchTask(service);
                    try {
                        JSONObject params = new JSONObject();
                        params.put("packageName", "");
                        params.put("clientPackageName", "");
                        params.put("callbackId", 996996);
                        int searchType;
                        // For example, distance 3 sends 1, distances 5 and 7 both send 8, and a
                        // distance outside 0 to 9 sends 0.
                        switch (type) {
                            case 0:
                                searchType = 4;
                                break;
                            case 1:
                                searchType = 5;
                                break;
                            case 2:
                                searchType = 2;
                                break;
                            case 3:
                                searchType = 1;
                                break;
                            case 4:
                                searchType = 3;
                                break;
                            case 5:
                                searchType = 8;
                                break;
                            case 6:
                                searchType = 7;
                                break;
                            case 7:
                                searchType = 8;
                                break;
                            case 8:
                                searchType = 9;
                                break;
                            case 9:
                                searchType = 6;
                                break;
                            default:
                                searchType = 0;
                        }

                        params.put("alongSearchType", searchType);
                        params.put("requestType", 0);
                        // If building or sending the request throws, the error is only logged and
                        // the search thread below still starts.
                        service.sendRequest(30302, "", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    (new Thread(searchTask)).start();
                    return;
                }
                case 30003: {
                    // distance picks which field of manager.naviInfo becomes the reply text. When
                    // navigation is not active, the reply is the fixed text whatever the type.
                    int type = service.routeInfo.distance;
                    NaviManager manager = NaviManager.InstanceHolder.INSTANCE;
                    String reply;
                    if (manager.naviActive) {
                        JSONObject info = manager.naviInfo;
                        // reply stays null when naviInfo is null. It also stays null for a type
                        // outside 0 to 9, where the default case additionally records 10001.
                        reply = null;
                        if (info != null) {
                            switch(type) {
                                case 0:
                                    reply = "好的";
                                    break;
                                case 1:
                                    // A missing limitedSpeed gives the text "-1", which is still a
                                    // non-null reply, so type 1 reports true.
                                    reply = String.valueOf(info.optInt("limitedSpeed", -1));
                                    break;
                                case 2:
                                case 3:
                                    // Each value is followed by ";", so values a and b give
                                    // "a;b;". optString yields "" for a missing key, so this reply
                                    // is never null.
                                    reply = info.optString("routeRemainDistanceAuto") + ";" + info.optString("routeRemainTimeAuto") + ";";
                                    break;
                                case 4:
                                    reply = String.valueOf(info.optInt("trafficLightNum"));
                                    break;
                                case 5:
                                case 6:
                                    reply = info.optString("nextSapaDist");
                                    break;
                                case 7:
                                    reply = String.valueOf(info.optInt("carDirection"));
                                    break;
                                case 8:
                                case 9:
                                    reply = info.optString("endPOIName");
                                    break;
                                default:
                                    service.errorCode = 10001;
                            }
                        }
                    } else {
                        reply = "好的";
                    }

                    // replyText is stored before any result is sent.
                    service.replyText = reply;
                    // Type 6 reports true for any reply other than null, "0" and "-1". "-1"
                    // records 11007 and null or "0" records 10018, and both report false. The
                    // fixed text used when navigation is inactive therefore reports true.
                    if (type == 6) {
                        if (reply != null && !reply.equals("0")) {
                            if (service.replyText.equals("-1")) {
                                service.errorCode = 11007;
                                service.sendResult(false);
                            } else {
                                service.sendResult(true);
                            }
                            return;
                        }

                        service.errorCode = 10018;
                        service.sendResult(result);
                        return;
                    } else {
                        // Types 5, 8 and 9 break to the trailing result, which depends only on
                        // errorCode. The other types report whether a reply exists, so the default
                        // case's null reply reports false.
                        if (type != 8 && type != 9 && type != 5) {
                            if (reply != null) {
                                result = true;
                            }

                            service.sendResult(result);
                            return;
                        }
                        break;
                    }
                }
                default:
                    break;
                case 30404: {
                    RouteInfo info = service.routeInfo;
                    int type = info.distance;
                    // Types 0 to 3 pass duration to adjustMap. Any other type does nothing before
                    // the trailing result.
                    if (type != 0 && type != 1) {
                        if (type != 2 && type != 3) {
                            break;
                        }
                    } else {
                        service.adjustMap(info.duration);
                    }

                    service.adjustMap(service.routeInfo.duration);
                    break;
                }
                case 30406: {
                    RouteInfo info = service.routeInfo;
                    int type = info.distance;
                    // distance selects the action: 0 exits navigation through an explicit VIEW
                    // intent, 1 opens the preview URI with duration as isShowPreview, 5 schedules
                    // DelayedAction 3 and reports true at once, and 8 passes duration to
                    // setRouteOption. Any other value only reaches the trailing result.
                    if (type != 0) {
                        if (type != 1) {
                            if (type != 5) {
                                if (type == 8) {
                                    service.setRouteOption(info.duration);
                                }
                            } else {
                                DelayedAction delayedAction = new DelayedAction(service, 3);
                                (new Thread(delayedAction)).start();
                                service.sendResult(true);
                                return;
                            }
                        } else {
                            // For example, duration 1 gives isShowPreview=1 and duration 0 gives
                            // isShowPreview=0.
                            String preview = String.valueOf(info.duration);
                            service.openUri("androidauto://naviPreview?sourceApplication=appname&isShowPreview=" + preview);
                        }
                    } else {
                        String uri = "androidauto://naviExit?sourceApplication=appname";
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                        // The explicit component and package restrict the VIEW intent to the map
                        // app named by StartupActivity.mapPackageName.
                        intent.setComponent(new ComponentName(StartupActivity.mapPackageName, "com.autonavi.amapauto.MainMapActivity"));
                        intent.setPackage(StartupActivity.mapPackageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.getApplicationContext().startActivity(intent);
                    }
                    break;
                }
                case 30422:
                    try {
                        // Sent with an empty body. A failure is only logged and the result still
                        // comes from errorCode.
                        service.sendRequest(30422, "", new JSONObject());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 30509: {
                    RouteInfo info = service.routeInfo;
                    int type = info.distance;
                    String poiName = info.phone;
                    String latitude = info.name;
                    String longitude = info.city;
                    // The point comes from routeInfo phone, name and city. Only when all three are
                    // null is the manager's destination used, where optString gives "" for any
                    // missing key.
                    if (poiName == null && latitude == null && longitude == null) {
                        NaviManager manager = NaviManager.InstanceHolder.INSTANCE;
                        poiName = manager.destination.optString("poiName");
                        latitude = manager.destination.optString("latitude");
                        longitude = manager.destination.optString("longitude");
                    }

                    try {
                        JSONObject obj = new JSONObject();
                        // distance 0 gives favoriteType 0, 3 gives 2, and any other value gives 1.
                        int favoriteType = 0;
                        if (type == 3) {
                            favoriteType = 2;
                        } else if (type != 0) {
                            favoriteType = 1;
                        }

                        obj.put("favoriteType", favoriteType);
                        obj.put("poiName", poiName);
                        obj.put("longitude", longitude);
                        obj.put("latitude", latitude);
                        service.sendRequest(30509, "", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 31001: {
                    int type = service.routeInfo.distance;
                    // distance 0 opens SettingActivity, 1 opens the favourites URI, and any other
                    // value does nothing. Each path reports through the trailing result.
                    if (type != 0) {
                        if (type != 1) {
                            break;
                        }

                        service.openUri("androidauto://openFavorite?sourceApplication=appname");
                        break;
                    }

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Context context = service.getApplicationContext();
                    intent.setComponent(new ComponentName(context, SettingActivity.class));
                    service.startActivity(intent);
                    break;
                }
                case 31002: {
                    // The widget updater is released before request 80045 goes out. A failed
                    // request is only logged.
                    NaviWidgetUpdater.getInstance().release();

                    try {
                        JSONObject params = new JSONObject();
                        params.put("packageName", "Model");
                        params.put("sourceApp", "sourceApp");
                        service.sendRequest(80045, "0", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 31004: {
                    // State is reset first, then DelayedAction 1 starts navigation on its own
                    // thread after a delay. The trailing result is sent without waiting for it.
                    service.resetState();
                    DelayedAction delayedAction = new DelayedAction(service, 1);
                    (new Thread(delayedAction)).start();
                    break;
                }
                case 31005: {
                    // Same as 31004, except that DelayedAction 2 also calls prepare and passes
                    // routeInfo summary, label and extra on to startNavi.
                    service.resetState();
                    DelayedAction delayedAction = new DelayedAction(service, 2);
                    (new Thread(delayedAction)).start();
                    break;
                }
                case 31006: {
                    // summary, label and extra are used as the via point's name, latitude and
                    // longitude.
                    String poiName = service.routeInfo.summary;
                    String latitude = service.routeInfo.label;
                    String longitude = service.routeInfo.extra;

                    try {
                        JSONObject params = new JSONObject();
                        JSONObject obj = new JSONObject();
                        obj.put("poiName", poiName);
                        // Double.valueOf throws on null or non-numeric text. The outer catch then
                        // skips the request and DelayedAction 4, and reports false.
                        obj.put("longitude", Double.valueOf(longitude));
                        obj.put("latitude", Double.valueOf(latitude));
                        params.put("viaProtocolPoi", obj);
                        params.put("action", 0);
                        // On success this sends action 0 with sub code "0", schedules
                        // DelayedAction 4 and leaves the result to errorCode.
                        service.sendRequest(30409, "0", params);

                        try {
                            DelayedAction delayedAction = new DelayedAction(service, 4);
                            (new Thread(delayedAction)).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        service.sendResult(false);
                        return;
                    }
                    break;
                }
                case 31008: {
                    // index is 1-based; for example, index 2 reads element 1. A null or empty list
                    // records 11002, and an index above the count records 10015. Index 0 or below
                    // throws a JSONException, which is only logged. The trailing result is false
                    // when an error was recorded.
                    int index = service.routeInfo.distance;
                    NaviManager manager = NaviManager.InstanceHolder.INSTANCE;
                    JSONArray viaPoints = manager.viaPoints;
                    if (viaPoints != null) {
                        int count = viaPoints.length();
                        if (count != 0) {
                            if (index > count) {
                                service.errorCode = 10015;
                                break;
                            }

                            try {
                                // getJSONObject, getString and getDouble also throw on a missing
                                // or mistyped field. Any such failure skips the request and
                                // DelayedAction 5 and leaves errorCode as it was.
                                JSONObject point = manager.viaPoints.getJSONObject(index - 1);
                                JSONObject obj = new JSONObject();
                                String midName = point.getString("midName");
                                JSONObject poi = new JSONObject();
                                poi.put("poiName", midName);
                                double coordinate = point.getDouble("midLon");
                                poi.put("longitude", coordinate);
                                coordinate = point.getDouble("midLat");
                                poi.put("latitude", coordinate);
                                obj.put("viaProtocolPoi", poi);
                                obj.put("action", 1);
                                // Uses the same request code 30409 as 31006, but with action 1 and
                                // sub code "1".
                                service.sendRequest(30409, "1", obj);

                                try {
                                    DelayedAction delayedAction = new DelayedAction(service, 5);
                                    (new Thread(delayedAction)).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }

                    service.errorCode = 11002;
                    break;
                }
                case 31009: {
                    RouteInfo info = service.routeInfo;
                    int type = info.distance;
                    // distance maps to a level: 0 to 0, 1 to 10, 2 to duration, 3 to 15 and 4 to
                    // 5. Other values set nothing.
                    if (type == 0) {
                        service.setLevel(0);
                    } else if (type == 1) {
                        service.setLevel(10);
                    } else if (type == 2) {
                        service.setLevel(info.duration);
                    } else if (type == 3) {
                        service.setLevel(15);
                    } else if (type == 4) {
                        service.setLevel(5);
                    }
                    break;
                }
                case 101010:
                    // distance is passed straight to toggleViewMode.
                    service.toggleViewMode(service.routeInfo.distance);
                    return;
            }

            // Whatever errorCode holds here decides the result, since no branch above clears it.
            service.sendResult(service.errorCode == 0);
        } else {
            service.resetState();
            // 30010 resets state and reports true at once. Unless duration is 1, DelayedAction 0
            // sends request 30400 after about a second, and the result does not wait for it.
            if (service.routeInfo.duration != 1) {
                DelayedAction delayedAction = new DelayedAction(service, 0);
                (new Thread(delayedAction)).start();
            }

            service.sendResult(true);
        }
    }
}
