/*
 * Extends RouteInfo with an int type and a String text that travel through a Parcel after the
 * parent's fields. The parcel constructor lets super read the RouteInfo part and then reads type
 * and text in the same order writeToParcel writes them, so the two methods must change together.
 */
package app.navi.task;

import android.os.Parcel;
import android.os.Parcelable;

import app.navi.model.RouteInfo;

public final class NaviInfo extends RouteInfo {
    public static final Parcelable.Creator CREATOR = new NaviInfoCreator();

    public static final class NaviInfoCreator implements Parcelable.Creator<NaviInfo> {
        @Override
        public final NaviInfo createFromParcel(Parcel parcel) {
            return new NaviInfo(parcel);
        }

        @Override
        public final NaviInfo[] newArray(int i) {
            return new NaviInfo[i];
        }

    }

    public int type = 0;
    public String text = "";

    /**
     * Sets type and four inherited fields. text keeps its empty default.
     */
    public NaviInfo(int type, int routeType, int flags, String sourceApp, long timestamp) {
        super();
        this.type = type;
        this.routeType = routeType;
        this.flags = flags;
        this.sourceApp = sourceApp;
        this.timestamp = timestamp;
    }

    public NaviInfo(Parcel parcel) {
        super(parcel);
        type = 0;
        text = "";
        type = parcel.readInt();
        text = parcel.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(type);
        parcel.writeString(text);
    }
}
