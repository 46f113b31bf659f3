/*
 * Carries two integer update ids and an optional contents object as a Parcelable notification
 * payload. A new instance sets both ids to -1. isSameAs folds a newer DmsNotifyData into this one
 * and keeps an old id whenever the incoming one is negative. readFromParcel and writeToParcel move
 * the three fields in the same fixed order.
 */
package com.zennolor.ap.tv.vieraremote3.dlna.dms;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennolor.ap.tv.vieraremote3.data.NotifyData;
import com.zennolor.ap.tv.vieraremote3.dlna.dmp.DmpContentsData;

public class DmsNotifyData extends NotifyData {

    private int systemUpdateId;
    private int xSystemUpdateId;
    private DmpContentsData contents;

    public DmsNotifyData() {
        super();
        // -1 marks an id as not set; isSameAs ignores any incoming id below zero, so these
        // defaults never overwrite a known id.
        this.systemUpdateId = -1;
        this.xSystemUpdateId = -1;
    }

    private DmsNotifyData(Parcel source) {
        super(source);
        this.readFromParcel(source);
    }

    @Override
    public void readFromParcel(Parcel source) {
        // The read order must match writeToParcel: systemUpdateId, then xSystemUpdateId, then
        // contents. Swapping any two would put values into the wrong fields.
        this.systemUpdateId = source.readInt();
        this.xSystemUpdateId = source.readInt();
        this.contents = source.readParcelable(DmpContentsData.class.getClassLoader());
    }

    @Override
    public boolean isSameAs(NotifyData newNotifyData) {
        // Returns false, and leaves this object untouched, only when the argument is null or not a
        // DmsNotifyData; otherwise it merges the fields and returns true.
        boolean retval = true;

        if (!(newNotifyData instanceof DmsNotifyData)) {
            retval = false;
        } else {
            DmsNotifyData newDmsNotifyData = (DmsNotifyData)newNotifyData;

            // Example: this holds 5 and the new data holds -1, so 5 is kept; if the new data holds
            // 7, this becomes 7.
            if (newDmsNotifyData.getSystemUpdateId() >= 0) {
                this.systemUpdateId = newDmsNotifyData.getSystemUpdateId();
            }
            if (newDmsNotifyData.getXSystemUpdateId() >= 0) {
                this.xSystemUpdateId = newDmsNotifyData.getXSystemUpdateId();
            }
            // Unlike the ids, contents is always replaced, so a null in the new data clears it.
            this.contents = newDmsNotifyData.getContents();
        }

        return retval;
    }

    public DmpContentsData getContents() {
        return contents;
    }

    public int getSystemUpdateId() {
        return systemUpdateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getXSystemUpdateId() {
        return xSystemUpdateId;
    }

    public void setSystemUpdateId(int systemUpdateId) {
        this.systemUpdateId = systemUpdateId;
    }

    public void setXSystemUpdateId(int xSystemUpdateId) {
        this.xSystemUpdateId = xSystemUpdateId;
    }


    @Override
    public String toString() {
        // A null contents prints as an empty string instead of "null".
        String strDmpContents = (contents != null) ?
                this.contents.toString() :
                "";
        return String.format("[ %s ]" +
                "SystemUpdateId: %d, XSysmteUpdateId: %d," +
                " DmpContentsData: %s",
                DmsNotifyData.class.getSimpleName(),
                this.systemUpdateId, this.xSystemUpdateId,
                strDmpContents);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.systemUpdateId);
        dest.writeInt(this.xSystemUpdateId);
        dest.writeParcelable(this.contents, flags);
    }

    public static final Parcelable.Creator<DmsNotifyData> CREATOR = new Parcelable.Creator<DmsNotifyData>() {

        @Override
        public DmsNotifyData createFromParcel(final Parcel in) {
            return new DmsNotifyData(in);
        }

        @Override
        public DmsNotifyData[] newArray(final int size) {
            return new DmsNotifyData[size];
        }
    };

}
