/*
 * Checks that NaviControllerService picks its binder by the "from" extra and reports client
 * connection to the listener set through the local binder. It also checks that the dispatch thread
 * holds queued requests until connected and ends on destroy.
 */
package com.baidu.navicontroller.sdk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Binder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import remote.IRemoteClient;

@RunWith(RobolectricTestRunner.class)
public class NaviControllerServiceTest {
    /**
     * Collects listener calls as strings in a blocking queue, because the dispatch thread adds to
     * it.
     */
    final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    final ControllerListener listener = new ControllerListener() {
        public void onRequest(String code, String msg, String extra) { events.add(code + " " + msg + " " + extra); }
        public void onStateChanged(int code, String extra) { events.add(code + " " + extra); }
    };

    /**
     * Waits up to 5 s for a delivery from the dispatch thread.
     */
    String next() throws InterruptedException { return events.poll(5, TimeUnit.SECONDS); }

    @Test
    public void bindsByFromAndDispatchesOnceConnected() throws Exception {
        ServiceController<NaviControllerService> sc = Robolectric.buildService(NaviControllerService.class).create();
        NaviControllerService s = sc.get();
        assertSame(s.binder, s.onBind(new Intent().putExtra("from", "local")));
        assertSame(s.remoteBinder, s.onBind(new Intent().putExtra("from", "remoter")));
        assertNull(s.onBind(new Intent().putExtra("from", "other")));
        assertNull(s.onBind(new Intent()));

        NaviControllerService.DispatchThread thread = s.dispatchThread;
        thread.requestQueue.add(new RequestManager.RequestItem("id1", "code1", "extra1"));
        // No registered client: no connection report; not connected: the request waits.
        s.binder.setCallback(listener);
        // No event within 200 ms: with no client registered there is no report, and the
        // unconnected thread keeps id1 queued.
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));

        // A client whose asBinder returns a new Binder.
        IRemoteClient client = Binder::new;
        s.callbackList.register(client);
        s.binder.setCallback(listener);
        // With a client registered, setCallback reports state 6 at once, on the calling thread.
        assertEquals("6 client is connected!", events.poll());
        // Sets connected under the thread's lock and wakes it, so it sends id1 as onRequest(code,
        // id, extra).
        synchronized (NaviControllerService.DispatchThread.lock) {
            thread.connected = true;
            NaviControllerService.DispatchThread.lock.notifyAll();
        }
        assertEquals("code1 id1 extra1", next());
        thread.requestQueue.add(new RequestManager.RequestItem("id2", "code2", null));
        assertEquals("code2 id2 null", next());

        // A dying client reports state 7 only while a listener is set.
        s.callbackList.onCallbackDied(client);
        assertEquals("7 client is disconnected!", events.poll());
        s.binder.setCallback(null);
        s.callbackList.onCallbackDied(client);
        assertTrue(events.isEmpty());

        // Destroy must stop the dispatch thread within 5 s.
        sc.destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
        // a client dying after the service is gone
        s.callbackList.onCallbackDied(client);
    }
}
