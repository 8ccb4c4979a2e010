package app.navi.task;

import com.lanvato.protocol.service.ProtocolService;
import com.fenvevia.automap.activity.StartupActivity;

import org.json.JSONObject;

// Runs a protocol action on the service after a short delay
public final class DelayedAction implements Runnable {
    public final ProtocolService service;
    public final int action;

    public DelayedAction(ProtocolService service, int action) {
        this.action = action;
        this.service = service;
    }

    /**
     * Each action sleeps before touching the service, so callers start it on a new Thread. Fields
     * are read after the sleep, so they reflect routeInfo at that moment, not at construction. An
     * interrupted sleep is only logged, and the action still runs early.
     */
    @Override
    public final void run() {
        switch (this.action) {
        case 0:
            ProtocolService protocolService = this.service;

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // prepare runs before routeInfo is read, so the destType decision uses the prepared
            // state.
            protocolService.prepare();
            int poiRcode = protocolService.routeInfo.distance;

            try {
                JSONObject json = new JSONObject();

                // A distance of 0 selects destType 0 with directHome; any other value
                // selects destType 1 with directCompany. When the flag is set, directNavi is 0;
                // otherwise it is 1.
                if (poiRcode == 0) {
                    json.put("packageName", "");
                    json.put("clientPackageName", "");
                    json.put("callbackId", "");
                    json.put("destType", 0);
                    json.put("directNavi", StartupActivity.directHome ? 0 : 1);
                } else {
                    json.put("packageName", "");
                    json.put("clientPackageName", "");
                    json.put("callbackId", "");
                    json.put("destType", 1);
                    json.put("directNavi", StartupActivity.directCompany ? 0 : 1);
                }

                protocolService.sendRequest(30400, "0", json);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        case 1:
            ProtocolService protocolService1 = this.service;

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Unlike action 2, this skips prepare and passes null for the three optional strings.
            protocolService1.startNavi(protocolService1.routeInfo.phone, protocolService1.routeInfo.name, protocolService1.routeInfo.city, (String)null, (String)null, (String)null, protocolService1.routeInfo.distance);
            return;
        case 2:
            ProtocolService protocolService2 = this.service;

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            protocolService2.prepare();
            protocolService2.startNavi(protocolService2.routeInfo.phone, protocolService2.routeInfo.name, protocolService2.routeInfo.city, protocolService2.routeInfo.summary, protocolService2.routeInfo.label, protocolService2.routeInfo.extra, protocolService2.routeInfo.distance);
            return;
        case 3:
            ProtocolService protocolService3 = this.service;

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // duration 1 selects view mode 0. Duration 0 selects mode 1, or toggle(1) when
            // switchMainRoad is set. Any other value selects mode 2, or toggle(0).
            int index = protocolService3.routeInfo.duration;
            if (index == 1) {
                protocolService3.setViewMode(0);
            } else if (index == 0) {
                if (StartupActivity.switchMainRoad) {
                    protocolService3.toggleViewMode(1);
                } else {
                    protocolService3.setViewMode(1);
                }
            } else {
                if (StartupActivity.switchMainRoad) {
                    protocolService3.toggleViewMode(0);
                } else {
                    protocolService3.setViewMode(2);
                }
            }

            return;
        case 4:
            ProtocolService protocolService4 = this.service;

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The two flags are independent. When both are set, setViewMode(2) runs last and is
            // the mode left in place.
            if (StartupActivity.headUp) {
                protocolService4.setViewMode(0);
            }

            if (StartupActivity.threeD) {
                protocolService4.setViewMode(2);
            }

            return;
        default:
            ProtocolService protocolService5 = this.service;

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (StartupActivity.headUp) {
                protocolService5.setViewMode(0);
            }

            if (StartupActivity.threeD) {
                protocolService5.setViewMode(2);
            }
        }
    }
}
