/*
 * Carries a TV's input, keyboard, screen and app-state enums plus two text fields as a Parcelable
 * notification payload. Each enum starts at a "nothing new" constant (NONE or NO_REFRESH).
 * isSameAs merges a newer NrcNotifyData into this one and skips screen, input and app values equal
 * to that constant. Enums cross the Parcel as ordinals and strings as they are, in one fixed order
 * shared by readFromParcel and writeToParcel.
 */
package com.zennolor.ap.tv.vieraremote3.dlna.nrc;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennolor.ap.tv.vieraremote3.data.NotifyData;

import app.media2.InputMode;
import app.media2.KeyboardType;
import app.media2.ScreenEvent;
import app.media2.ScreenMode;

public class NrcNotifyData extends NotifyData {

    private InputMode inputType;
    private KeyboardType keyType;
    private ScreenEvent screenType;
    private ScreenMode appInfo;
    private String hybridcastInfo;
    private String synoViaInfo;

    public NrcNotifyData() {
        super();
        // These starting values are the same constants isSameAs treats as carrying nothing new for
        // screen, input and app info.
        this.inputType = InputMode.NONE;
        this.keyType = KeyboardType.NONE;
        this.screenType = ScreenEvent.NONE;
        this.appInfo = ScreenMode.NO_REFRESH;
        this.hybridcastInfo = "";
        this.synoViaInfo = "";
    }

    private NrcNotifyData(final Parcel source) {
        this.readFromParcel(source);
    }

    @Override
    public void readFromParcel(final Parcel source) {
        // Each int is an ordinal written by writeToParcel, so writer and reader need the same enum
        // constant order. An index outside values() throws ArrayIndexOutOfBoundsException.
        this.inputType = InputMode.values()[source.readInt()];
        this.keyType = KeyboardType.values()[source.readInt()];
        this.screenType = ScreenEvent.values()[source.readInt()];
        this.appInfo = ScreenMode.values()[source.readInt()];
        this.hybridcastInfo = source.readString();
        this.synoViaInfo = source.readString();
    }

    @Override
    public boolean isSameAs(final NotifyData receivedNotifyData) {
        // Returns false, without changing this object, only when the argument is null or not an
        // NrcNotifyData.
        boolean retval = true;

        // If received notify is NrcNotifyData class data
        if (receivedNotifyData instanceof NrcNotifyData) {
            final NrcNotifyData newNotifyData = (NrcNotifyData)receivedNotifyData;
            // Example: the current screen event is X and the new data carries NONE, so X stays;
            // any other value replaces it. Input follows the same rule with NONE, and app info
            // with NO_REFRESH.
            if (newNotifyData.getScreenType() != ScreenEvent.NONE) {
                this.screenType = newNotifyData.getScreenType();
            }
            if (newNotifyData.getInputType() != InputMode.NONE) {
                this.inputType = newNotifyData.getInputType();
            }
            if (newNotifyData.getAppInfo() != ScreenMode.NO_REFRESH) {
                this.appInfo = newNotifyData.getAppInfo();
            }
            // Key type and both strings are always copied, even when they are NONE, empty or null.
            this.keyType = newNotifyData.getKeyType();
            this.hybridcastInfo = newNotifyData.getHybridcastInfo();
            this.synoViaInfo = newNotifyData.getSynoViaInfo();
        } else {
            retval = false;
        }

        return retval;
    }

    public ScreenMode getAppInfo() {
        return appInfo;
    }

    public String getSynoViaInfo() {
        return synoViaInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHybridcastInfo() {
        return hybridcastInfo;
    }

    public InputMode getInputType() {
        return inputType;
    }

    public KeyboardType getKeyType() {
        return keyType;
    }

    public ScreenEvent getScreenType() {
        return screenType;
    }

    public void setAppInfo(final ScreenMode appInfo) {
        this.appInfo = appInfo;
    }

    public void setSynoViaInfo(final String synoViaInfo) {
        this.synoViaInfo = synoViaInfo;
    }

    public void setHybridcastInfo(final String hybridcastInfo) {
        this.hybridcastInfo = hybridcastInfo;
    }

    public void setInputType(final InputMode inputType) {
        this.inputType = inputType;
    }

    public void setKeyType(final KeyboardType keyType) {
        this.keyType = keyType;
    }

    public void setScreenType(final ScreenEvent screenType) {
        this.screenType = screenType;
    }


    @Override
    public String toString() {
        // Every enum field must be non-null here, since toString is called on each directly.
        return String.format("[ %s ]" + "Input: %s, KeyType: %s," +
                        " Screen: %s, AppInfo: %s, HybridcastInfo: %s, SynoViaInfo: %s",
                NrcNotifyData.class.getSimpleName(),
                this.inputType.toString(),
                this.keyType.toString(),
                this.screenType.toString(),
                this.appInfo.toString(),
                this.hybridcastInfo,
                this.synoViaInfo);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes in the order readFromParcel reads. ordinal() also needs each enum field to be
        // non-null.
        dest.writeInt(this.inputType.ordinal());
        dest.writeInt(this.keyType.ordinal());
        dest.writeInt(this.screenType.ordinal());
        dest.writeInt(this.appInfo.ordinal());
        dest.writeString(this.hybridcastInfo);
        dest.writeString(this.synoViaInfo);
    }

    public static final Parcelable.Creator<NrcNotifyData> CREATOR = new Parcelable.Creator<NrcNotifyData>() {

        @Override
        public NrcNotifyData createFromParcel(final Parcel in) {
            return new NrcNotifyData(in);
        }

        @Override
        public NrcNotifyData[] newArray(final int size) {
            return new NrcNotifyData[size];
        }
    };

}
