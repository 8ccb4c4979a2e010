/*
 * Runs a background thread that hands queued request items to one callback and pushes state codes
 * to it. onCreate starts the thread and onDestroy interrupts it and clears the field. onBind
 * returns the in-process ControllerBinder or the remote stub, chosen by the "from" extra. The
 * dispatch loop, sendToClient and ControllerBinder.setCallback all lock DispatchThread.lock, so a
 * callback swap never overlaps a delivery.
 */
package com.baidu.navicontroller.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import java.util.concurrent.LinkedBlockingQueue;

import remote.IRemoteClient;
import remote.RemoteStub;

/**
 * NaviControllerService
 */
public class NaviControllerService extends Service {

    /**
     * status, initially 1
     */
    public int status = 1;

    /**
     * binder
     */
    public ControllerBinder binder = new ControllerBinder(this);

    /**
     * callbackList
     */
    public RemoteCallbackList<IRemoteClient> callbackList = new RemoteCallbackList<IRemoteClient>() {
        // Called when a registered client's process dies; the field is read once into a local, so
        // the null check and the call use the same thread.
        @Override
        public final void onCallbackDied(IRemoteClient callback) {
            // dispatchThread is null once the service has been destroyed.
            DispatchThread thread = dispatchThread;
            if (null != thread) {
                thread.sendToClient(7, "client is disconnected!");
            }
        }
    };

    /**
     * dispatchThread
     */
    public volatile DispatchThread dispatchThread;

    /**
     * on create
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // A new thread starts only when none exists or the old loop has ended, which sets running
        // to false.
        if (null == dispatchThread || !dispatchThread.running) {
            dispatchThread = new DispatchThread();
            dispatchThread.start();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (null != dispatchThread) {
            // The interrupt makes the blocked take() or wait() throw InterruptedException, which
            // ends run through its catch.
            if (dispatchThread.running) {
                dispatchThread.interrupt();
                dispatchThread = null;
            }
        }
    }

    /**
     * on bind
     */
    @Override
    public final IBinder onBind(Intent intent) {
        // Example: from="local" yields the ControllerBinder and from="remoter" the RemoteStub; a
        // missing extra or any other value returns null.
        if (intent != null && intent.hasExtra("from")) {
            String from = intent.getStringExtra("from");
            if ("local".equals(from)) {
                return binder;
            } else if ("remoter".equals(from)) {
                return remoteBinder;
            }
        }
        return null;
    }

    /**
     * remote binder
     */
    public RemoteStub remoteBinder = new RemoteStub() {
    };

    /**
     * on unbind
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Listener
     */
    public interface Listener {

    }

    /**
     * DispatchThread
     */
    public static final class DispatchThread extends Thread {
        /**
         * Static, so it is shared by every DispatchThread and by setCallback; the waits and
         * notifies on callback and connected use this one monitor.
         */
        public static final Object lock = new Object();

        public Listener callback;

        /**
         * Unbounded, so the re-offer in run is never refused for lack of capacity.
         */
        public LinkedBlockingQueue<RequestManager.RequestItem> requestQueue = new LinkedBlockingQueue<RequestManager.RequestItem>();

        /**
         * Set true when run starts and false only when the loop ends; onCreate and onDestroy read
         * it from other threads.
         */
        public boolean running = false;

        public boolean connected = false;

        @Override
        public final void run() {
            RequestManager.RequestItem item;
            try {
                running = true;
                while (true) {
                    // take
                    item = requestQueue.take();
                    // waitLock
                    // Blocks until a callback is set and connected is true; setCallback's notify
                    // on the same lock wakes it, and the loop re-checks both after every wake-up.
                    synchronized (lock) {
                        // callback 未设置或者未连接
                        while (callback == null || !connected) {
                            lock.wait();
                        }
                    }
                    // run task
                    String code = item.code;
                    // The item's id is what onRequest receives as its msg argument.
                    String msg = item.id;
                    String extra = item.extra;
                    boolean consumed = false;
                    synchronized (lock) {
                        // The lock was released after the wait, so setCallback(null) may have run
                        // since; this check catches that.
                        if (callback != null) {
                            // 发送消息数据
                            ((ControllerListener) callback).onRequest(code, msg, extra);
                            consumed = true;
                        }
                    }
                    // unconsumed
                    if (!consumed) {
                        // The item goes back at the tail, behind any items queued meanwhile, so
                        // delivery order can change.
                        requestQueue.offer(item);
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the loop for good, including the interrupt from onDestroy and
                // anything thrown by onRequest.
                ex.printStackTrace();
                running = false;
            }
        }

        /**
         * If no callback is set, the state code is dropped and not queued; onCallbackDied calls
         * this with code 7.
         */
        public final void sendToClient(final int code, final String extra) {
            // 发送数据
            synchronized (lock) {
                if (callback != null) {
                    ((ControllerListener) callback).onStateChanged(code, extra);
                }
            }
        }
    }

    /**
     * ControllerBinder
     */
    public static final class ControllerBinder extends Binder {

        public NaviControllerService service;

        /**
         * Sets the dispatch callback and wakes the dispatch thread; reports the
         * connection when remote clients are registered.
         */
        public final void setCallback(Listener callback) {
            // Requires onCreate to have run, because onDestroy sets the field to null.
            DispatchThread thread = service.dispatchThread;
            // beginBroadcast returns the number of registered callbacks and must be paired with
            // finishBroadcast; only the count is used here.
            boolean hasClients = service.callbackList.beginBroadcast() > 0;
            service.callbackList.finishBroadcast();
            synchronized (DispatchThread.lock) {
                thread.callback = callback;
                if (callback != null && hasClients) {
                    ((ControllerListener) callback).onStateChanged(6, "client is connected!");
                }
                // Wakes the dispatch thread even when the callback is null; its loop re-checks and
                // waits again.
                DispatchThread.lock.notify();
            }
        }

        public ControllerBinder(NaviControllerService service) {
            this.service = service;
        }
    }

}
