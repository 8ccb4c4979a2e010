/*
 * Route length, car offset and traffic segments that updateTmcBar draws as a bar.
 */
package app.analytics;

import java.util.ArrayList;

public final class RouteInfo {
    public long offset;
    public long totalLength;
    public ArrayList<TmcSegment> tmcSegments;

    public RouteInfo() {
    }
}
