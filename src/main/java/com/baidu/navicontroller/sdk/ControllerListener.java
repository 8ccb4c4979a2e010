package com.baidu.navicontroller.sdk;

/**
 * The listener a bound local client hands to ControllerBinder.setCallback.
 */
public interface ControllerListener extends NaviControllerService.Listener {
    void onRequest(String code, String msg, String extra);

    void onStateChanged(int code, String extra);
}
