/*
 * Holds one request waiting for NaviControllerService's dispatch thread, which passes its code, id
 * and extra, in that order, to ControllerListener.onRequest.
 */
package com.baidu.navicontroller.sdk;

/**
 * The requests queued for NaviControllerService's dispatch thread.
 */
public final class RequestManager {
    public static final class RequestItem {
        public final String id;
        public final String code;
        public final String extra;

        public RequestItem(String id, String code, String extra) {
            this.id = id;
            this.code = code;
            this.extra = extra;
        }
    }
}
