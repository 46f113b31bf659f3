/*
 * Base Parcelable for service responses that carries no fields of its own. Its readFromParcel and
 * writeToParcel do nothing, so a subclass calls them first and then reads or writes its own fields
 * after them. toInt and toBoolean let subclasses store booleans as ints.
 */
package com.zennolor.ap.tv.vieraremote3.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceResponseData implements Parcelable {
    public static final Creator<ServiceResponseData> CREATOR = new Creator<ServiceResponseData>() {
        @Override
        public ServiceResponseData createFromParcel(Parcel in) {
            return new ServiceResponseData(in);
        }

        @Override
        public ServiceResponseData[] newArray(int size) {
            return new ServiceResponseData[size];
        }
    };

    public ServiceResponseData() {
    }

    private ServiceResponseData(Parcel parcel) {
        readFromParcel(parcel);
    }

    protected int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Any positive value is true; 0 and negative values are false.
     */
    protected boolean toBoolean(int iValue) {
        return (iValue > 0) ? true : false;
    }

    /**
     * Empty, so a subclass's super call consumes nothing and the subclass's reads start at the
     * parcel's current position.
     */
    public void readFromParcel(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
