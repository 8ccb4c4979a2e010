/*
 * Defines the callback binder that a remote service calls with JSON protocol messages, and the
 * stub that decodes those calls. onTransact checks the descriptor, reads one message string and
 * hands it to the NaviEventHandler enclosing the concrete ProtocolReceiver. For handleProtocol it
 * also parses the JSON, dispatches by protocolId, stores the data of some protocol ids on the
 * handler, and turns guidance messages into a NaviState that goes to the widget updater when
 * updates are enabled. Both codes end by passing the raw message to handleRawJson and writing a
 * no-exception reply.
 */
package app.navi.manager;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.NaviState;
import app.analytics.NaviWidgetUpdater;

public interface JsonProtocolReceiveInterface extends IInterface {
    static abstract class ReceiverStub extends Binder implements JsonProtocolReceiveInterface {

        private static final java.lang.String DESCRIPTOR = "com.autonavi.amapauto.aidl.IJsonProtocolReceiveInterface";

        static final int TRANSACTION_handleProtocol = (FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_handleProtocolSync = (FIRST_CALL_TRANSACTION + 1);

        public ReceiverStub() {
            // Registers this object as the local implementation for DESCRIPTOR, so a same-process
            // lookup by that descriptor gets this object rather than a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, android.os.Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_handleProtocol: {
                    data.enforceInterface(DESCRIPTOR);
                    String message = data.readString();
                    // the receiver is an inner class; its enclosing handler does the work
                    NaviEventHandler ne = ((NaviEventHandler.ProtocolReceiver) this).getHandler();
                        try {
                            // Called before parsing, so it runs even when the message turns out
                            // not to be valid JSON.
                            ne.prepareRequest();
                            JSONObject json = new JSONObject(message);
                            json.getInt("protocolId");
                            // The fields set below still hold their earlier values while
                            // dispatchProtocol runs; a missing protocolId throws JSONException and
                            // skips all the remaining steps up to handleRawJson.
                            ne.dispatchProtocol(json.getInt("protocolId"), json.optJSONObject("data"));

                            if (json.getInt("protocolId") == 80108) {
                                // getJSONObject and getJSONArray throw if data or viaPois is
                                // missing, and the earlier array is then left in place.
                                ne.viaPoisArray = json.getJSONObject("data").getJSONArray("viaPois");
                            }

                            if (json.getInt("protocolId") == 30002) {
                                ne.data30002 = json.getJSONObject("data");
                            }
                            // 30407 carries the turn-by-turn guidance data
                            if (json.getInt("protocolId") == 30407) {

                                ne.naviData = json.getJSONObject("data");
                                NaviState state = new NaviState();
                                state.nextDistance = ne.naviData.optInt("segRemainDis");
                                state.remainDistance = ne.naviData.optInt("routeRemainDis");
                                state.remainTime = ne.naviData.optInt("routeRemainTime");

                                // optString returns an empty string rather than null for a missing
                                // key, so the isEmpty test decides the case: an absent or empty
                                // nextNextRoadName sets navi to false and skips the next-next icon
                                // update.
                                if (ne.naviData.optString("nextNextRoadName") != null && !ne.naviData.optString("nextNextRoadName").isEmpty()) {
                                    state.nextNextContent = ne.naviData.optString("nextNextRoadName");
                                    state.navi = true;
                                    int icon = ne.naviData.optInt("nextNextTurnIcon");

                                    if (ne.updateEnabled) {
                                        NaviWidgetUpdater.getInstance().updateNextNextTurnIcon(icon);
                                    }

                                } else {
                                    state.navi = false;
                                }

                                // optInt and optString default to 0 and an empty string, so a
                                // message without routeRemainDis, for example, reaches the widget
                                // with remainDistance 0 instead of failing.
                                state.nextRoad = ne.naviData.optString("nextRoadName");
                                state.trafficLightCount = ne.naviData.optInt("trafficLightNum");
                                if (ne.updateEnabled) {
                                    NaviWidgetUpdater.getInstance().updateNaviInfo(state);
                                }

                                // The main turn icon is sent after the info update, and each
                                // update is guarded by updateEnabled on its own.
                                int icon = ne.naviData.optInt("icon");
                                if (ne.updateEnabled) {
                                    NaviWidgetUpdater.getInstance().updateTurnIcon(icon);
                                }
                            }

                            if (json.getInt("protocolId") == 30302) {
                                ne.data30302 = json.getJSONObject("data");
                            }


                        } catch (JSONException e) {
                            // Parse failures are only logged. The raw message below still goes to
                            // handleRawJson.
                            e.printStackTrace();
                        }
                    // Runs even after a JSONException, so the handler gets every message in raw
                    // form whatever the parse outcome.
                    ne.handleRawJson(message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleProtocolSync: {
                    data.enforceInterface(DESCRIPTOR);
                    // The synchronous code does no parsing, dispatching or storing; the message
                    // only goes to handleRawJson.
                    String message = data.readString();
                    ((NaviEventHandler.ProtocolReceiver) this).getHandler().handleRawJson(message);
                    reply.writeNoException();
                    // The reply always ends with a null string after the no-exception marker, so a
                    // caller that reads a result gets null.
                    reply.writeString(null);
                    return true;
                }
            }

            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

    }

}
