/*
 * Mutable holder for the latest guidance values that NaviWidgetUpdater formats into widget text,
 * with the navi flag choosing the layout variant.
 */
package app.analytics;

public final class NaviState {
    public boolean navi = false;
    public int nextDistance;
    public int remainDistance;
    public int remainTime;
    public int trafficLightCount;
    public String nextRoad;
    public String nextNextContent;

    public NaviState() {
    }
}
