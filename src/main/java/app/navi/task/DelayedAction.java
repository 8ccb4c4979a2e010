/*
 * Performs a follow-up step for CommandTask on a thread of its own. Each action code sleeps first,
 * one second for codes 0 to 3 and two seconds otherwise. It then reads service.routeInfo and
 * StartupActivity flags to send a request, start navigation or change the view mode. Because
 * routeInfo is read only after the sleep, the values used are those present when the delay ends,
 * not when the action was created.
 */
package app.navi.task;

import com.lanvato.protocol.service.ProtocolService;
import com.fenvevia.automap.activity.StartupActivity;

import org.json.JSONObject;

// Runs a protocol action on the service after a short delay
public final class DelayedAction implements Runnable {
    public final ProtocolService service;
    /**
     * Selects the branch in run(). Code 4 and any unlisted value, such as the 5 used by
     * CommandTask, share the same view-mode steps.
     */
    public final int action;

    public DelayedAction(ProtocolService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.action) {
        case 0:
            // An interrupt during the sleep is only logged, and the action still runs, just
            // sooner.
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            service.prepare();
            int destination = service.routeInfo.distance;

            try {
                JSONObject json = new JSONObject();

                // A distance of 0 selects destType 0 with directHome; any other value
                // selects destType 1 with directCompany. When the flag is set, directNavi is 0;
                // otherwise it is 1.
                if (destination == 0) {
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

                // Sent with sub code "0". A failure is only logged.
                service.sendRequest(30400, "0", json);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        case 1:
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Unlike case 2, this does not call prepare and passes null where case 2 passes
            // routeInfo summary, label and extra.
            service.startNavi(service.routeInfo.phone, service.routeInfo.name, service.routeInfo.city, null, null, null, service.routeInfo.distance);
            return;
        case 2:
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            service.prepare();
            service.startNavi(service.routeInfo.phone, service.routeInfo.name, service.routeInfo.city, service.routeInfo.summary, service.routeInfo.label, service.routeInfo.extra, service.routeInfo.distance);
            return;
        case 3:
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // duration 1 selects view mode 0. Duration 0 selects mode 1, or toggle(1) when
            // switchMainRoad is set. Any other value selects mode 2, or toggle(0).
            int index = service.routeInfo.duration;
            if (index == 1) {
                service.setViewMode(0);
            } else if (index == 0) {
                if (StartupActivity.switchMainRoad) {
                    service.toggleViewMode(1);
                } else {
                    service.setViewMode(1);
                }
            } else {
                if (StartupActivity.switchMainRoad) {
                    service.toggleViewMode(0);
                } else {
                    service.setViewMode(2);
                }
            }

            return;
        case 4:
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Both flags are checked in turn. With both set, setViewMode(0) is followed by
            // setViewMode(2), so mode 2 wins. With neither set, the view mode is left alone.
            if (StartupActivity.headUp) {
                service.setViewMode(0);
            }

            if (StartupActivity.threeD) {
                service.setViewMode(2);
            }

            return;
        // Same steps as case 4, reached by code 5 from CommandTask's 31008 branch and by any other
        // unlisted code.
        default:
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (StartupActivity.headUp) {
                service.setViewMode(0);
            }

            if (StartupActivity.threeD) {
                service.setViewMode(2);
            }
        }
    }
}
