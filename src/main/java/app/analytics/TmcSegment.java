package app.analytics;

/**
 * One stretch of the route's traffic bar: its traffic status and its length in meters.
 */
public final class TmcSegment {
    public int status;
    public int length;

    public TmcSegment(int status, int length) {
        this.status = status;
        this.length = length;
    }
}
