/*
 * Parcelable value holding a kind's display name, kind id, search-enabled flag and visible flag.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, booleans
 * as one byte each, so the two must change together.
 */
package com.zennolor.ap.tv.vieraremote3.swipeshare.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

public class KindItem implements Parcelable {

    private String name;
    private String kindId;
    private boolean searchEnable;
    private boolean visible; //表示/ 非表示

    /**
     * The default item has an empty name and kind id, search off and visible on.
     */
    public KindItem() {
        name = "";
        kindId = "";
        searchEnable = false;
        visible = true;
    }

    protected KindItem(Parcel in) {
        name = in.readString();
        kindId = in.readString();
        // Any nonzero byte reads back as true.
        searchEnable = in.readByte() != 0;
        visible = in.readByte() != 0;
    }
    public KindItem(String name, String kindId, boolean searchEnable) {
        this.name = name;
        this.kindId = kindId;
        this.searchEnable = searchEnable;
        // Items made through this constructor always start visible.
        this.visible = true; //表示にて生成
    }

    /**
     * VOD mediaKindId(String): 種別ID
     */
    public String getKindId() {
        return kindId;
    }
    public String getName() {
        return name;
    }
    public boolean isSearchEnable() {
        return searchEnable;
    }

    @SuppressLint("DefaultLocale")
    @SuppressWarnings("unused")
    @Override
    public String toString() {
        return String.format("name=%s, kindId=%s, searchEnable=%b, isVisible=%b",
                name, kindId, searchEnable, visible);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(kindId);
        dest.writeByte((byte) (searchEnable ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    /**
     * The platform rebuilds items and arrays from a Parcel through this field, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<KindItem> CREATOR = new Creator<KindItem>() {
        @Override
        public KindItem createFromParcel(Parcel in) {
            return new KindItem(in);
        }

        @Override
        public KindItem[] newArray(int size) {
            return new KindItem[size];
        }
    };
}
