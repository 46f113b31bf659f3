/*
 * Holds a name, value and label for parceling. Only name and value pass through the parcel, so an
 * instance rebuilt by CREATOR has a null label, while the no-argument constructor gives an empty
 * one. isSameAs returns false for every argument.
 */
package com.zennolor.ap.tv.vieraremote3.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyData implements Parcelable {

    public static final Creator<NotifyData> CREATOR = new Creator<NotifyData>() {
        @Override
        public NotifyData createFromParcel(Parcel in) {
            return new NotifyData(in);
        }

        @Override
        public NotifyData[] newArray(int size) {
            return new NotifyData[size];
        }
    };
    private String name;
    private String value;
    private String label;

    public NotifyData() {
        name = null;
        value = null;
        label = "";
    }

    protected NotifyData(Parcel in) {
        readFromParcel(in);
    }

    public boolean isSameAs(NotifyData other) {
        return false;
    }

    /**
     * Reads name then value, matching writeToParcel; label is not read and stays at its Java
     * default.
     */
    public void readFromParcel(Parcel parcel) {
        name = parcel.readString();
        value = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name is written before value, in the order readFromParcel expects.
        dest.writeString(name);
        dest.writeString(value);
    }
}
