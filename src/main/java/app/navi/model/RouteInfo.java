/*
 * Holds one route or destination record in public fields and carries it between processes as an
 * Android Parcel. writeToParcel and the Parcel constructor form a pair: they write and read the
 * same sixteen values in the same order. Any field added, removed or reordered in one must change
 * the same way in the other, or every later value lands in the wrong field.
 */
package app.navi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteInfo implements Parcelable {
    /**
     * Android uses this Creator to rebuild instances, and it does so through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new RouteInfoCreator();
    public String address;
    public String city;
    public String extra;
    public int flags = 0;
    public int distance;
    public int duration;
    public String label;
    public int level;
    public String name;
    public String phone;
    public String sourceApp = "";
    public String summary;
    public String title;
    public long timestamp = 0;
    public int routeType = 0;

    /**
     * name, city, label and extra stay null here, while title, address, phone and summary start as
     * empty strings.
     */
    public RouteInfo() {
        this.title = "";
        this.distance = 0;
        this.duration = 0;
        this.address = "";
        this.phone = "";
        this.summary = "";
        this.level = 0;
    }

    public RouteInfo(Parcel parcel) {
        this.timestamp = 0;
        this.title = "";
        this.distance = 0;
        this.duration = 0;
        this.address = "";
        this.phone = "";
        this.summary = "";
        this.level = 0;
        this.routeType = parcel.readInt();
        this.timestamp = parcel.readLong();
        this.flags = parcel.readInt();
        // The fourth slot holds the string "0" written by writeToParcel. It is read only to keep
        // the parcel position aligned, then discarded.
        parcel.readString();
        this.sourceApp = parcel.readString();
        this.title = parcel.readString();
        this.distance = parcel.readInt();
        this.duration = parcel.readInt();
        this.address = parcel.readString();
        this.phone = parcel.readString();
        this.level = parcel.readInt();
        this.name = parcel.readString();
        this.city = parcel.readString();
        this.summary = parcel.readString();
        this.label = parcel.readString();
        this.extra = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.routeType);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(this.flags);
        // This fills the fourth slot that the Parcel constructor skips, and removing it would
        // shift every later read by one value.
        parcel.writeString(Integer.toString(0));
        parcel.writeString(this.sourceApp);
        parcel.writeString(this.title);
        parcel.writeInt(this.distance);
        parcel.writeInt(this.duration);
        parcel.writeString(this.address);
        parcel.writeString(this.phone);
        parcel.writeInt(this.level);
        parcel.writeString(this.name);
        parcel.writeString(this.city);
        parcel.writeString(this.summary);
        parcel.writeString(this.label);
        parcel.writeString(this.extra);
    }

    public static final class RouteInfoCreator implements Parcelable.Creator {
        public Object createFromParcel(Parcel parcel) {
            return new RouteInfo(parcel);
        }

        public Object[] newArray(int i) {
            return new RouteInfo[i];
        }
    }
}
