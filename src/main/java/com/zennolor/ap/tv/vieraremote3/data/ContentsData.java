/*
 * Describes one content item for parceling: storage location, title, thumbnail, timestamp, content
 * type, enabled flag and extra text, on top of the ServiceResponseData base. writeToParcel writes
 * the base part first and then these fields, and readFromParcel reads them back in the same order.
 * The timestamp is kept in milliseconds and converted to and from "yyyy-MM-dd HH:mm:ss" text by
 * one formatter shared by all instances.
 */
package com.zennolor.ap.tv.vieraremote3.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.remote.ContentsType;

public class ContentsData extends ServiceResponseData {
    public enum StorageLocation {LOCAL, TV}


    public final static Parcelable.Creator<ContentsData> CREATOR = new Parcelable.Creator<ContentsData>() {
        @Override
        public ContentsData createFromParcel(Parcel in) {
            return new ContentsData(in);
        }

        @Override
        public ContentsData[] newArray(int size) {
            return new ContentsData[size];
        }
    };
    /**
     * Static, so every instance formats and parses with this one object in the device's default
     * time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private StorageLocation storage;
    protected String title;
    private Bitmap thumbnail;
    /**
     * Milliseconds since the epoch; set to -1 when setFormattedDate cannot parse its input.
     */
    protected long timeMillis;
    protected ContentsType kind;
    private boolean enabled;
    private String extra;

    public ContentsData() {
        super();
    }

    private ContentsData(Parcel parcel) {
        super();
        readFromParcel(parcel);
    }

    /**
     * The no-argument constructor leaves storage and kind null, while writeToParcel needs both to
     * be set.
     */
    public ContentsData(ContentsType kind, StorageLocation storage) {
        super();
        this.kind = kind;
        this.storage = storage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFormattedDate() {
        return dateFormat.format(new Date(timeMillis));
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Both enums travel as ordinals. Reordering their constants changes what a parcel decodes
        // to, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        storage = StorageLocation.values()[parcel.readInt()];
        title = parcel.readString();
        thumbnail = parcel.readParcelable(Bitmap.class.getClassLoader());
        timeMillis = parcel.readLong();
        kind = ContentsType.values()[parcel.readInt()];
        enabled = toBoolean(parcel.readInt());
        extra = parcel.readString();
    }

    public void setFormattedDate(String formattedDate) {
        try {
            // "2020-01-02 03:04:05" parses to that local time in milliseconds. Text in any other
            // shape lands in the catch, leaving -1, which getFormattedDate then shows as one
            // millisecond before the epoch.
            timeMillis = dateFormat.parse(formattedDate).getTime();
        } catch (ParseException e) {
            timeMillis = -1L;
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The superclass writes first so the field order matches readFromParcel, which also calls
        // super first.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(storage.ordinal());
        parcel.writeString(title);
        parcel.writeParcelable(thumbnail, flags);
        parcel.writeLong(timeMillis);
        parcel.writeInt(kind.ordinal());
        parcel.writeInt(toInt(enabled));
        parcel.writeString(extra);
    }
}
