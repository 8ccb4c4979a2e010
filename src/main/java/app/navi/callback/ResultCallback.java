package app.navi.callback;

import app.navi.task.NaviInfo;

/**
 * Handed in by the voice system with a request; receives the answer to it.
 */
public interface ResultCallback {
    void onResult(NaviInfo info);
}
