/*
 * A TimerTask that, when it fires, installs its callback on the service only if routeInfo is
 * present and its routeType is 31015, and otherwise does nothing.
 */
package app.navi.task;

import com.lanvato.protocol.service.ProtocolService;

import java.util.TimerTask;

import app.navi.callback.ResultCallback;

public final class TimeoutTask extends TimerTask {
    public final ResultCallback callback;
    public final ProtocolService service;

    public TimeoutTask(ProtocolService service, ResultCallback callback) {
        super();
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.service.routeInfo != null && this.service.routeInfo.routeType == 31015) {
            this.service.callback = this.callback;
        }

    }
}
