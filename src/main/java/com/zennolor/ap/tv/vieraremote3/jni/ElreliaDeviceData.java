/*
 * Describes one selectable device entry: uuid, name, capability flags and UI state such as
 * checked, delete-checked and history membership. A history entry is built from an
 * ElreliaInformationData, copying its uuid, name and capability flags and keeping its file index.
 * The no-argument form starts as a device on the local network. isGrayOut returns true only when
 * none of its four reachability and capability flags is set.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

public class ElreliaDeviceData {
    private String mUuid;
    private String mFriendlyName;

    private boolean mIsMhc;
    private boolean mIsTvAnyWhere;
    private boolean mIsTvAnyTime;
    private boolean mHasWakeOnLan;
    private boolean mHasSimpleMode;

    private boolean mIsChecked;
    private boolean mIsHistory;
    private boolean mIsOnLocalNW;
    /**
     * -1 means the entry has no history file; only the history constructor sets a real index.
     */
    private int mHistoryFileIndex = -1;
    private boolean mIsDeleteChecked;

    private ElreliaInformationData mElreliaInformationData;

    public enum DisplayType {
        MHC_ON_LOCAL_NW,
        MHC,
        ON_LOCAL_NW,
        DEMO,
        NONE
    }

    public ElreliaDeviceData() {
        super();
        // Only this constructor sets mIsOnLocalNW. History entries start with it false until
        // setIsOnLocalNW is called.
        this.mIsOnLocalNW = true;
    }

    public ElreliaDeviceData(ElreliaInformationData data, int index) {
        // With null data every field keeps its default: null uuid and name, all flags false, and
        // index -1, so the object is not marked as history.
        if (data == null) {
            return;
        }
        this.mUuid = data.getUuid();
        this.mFriendlyName = data.getFriendlyName();

        this.setIsMhc(data.isAppMhc());
        this.setIsTvAnyWhere(data.isAppTvAnywhere());
        this.setIsTvAnyTime(data.isAppTvAnytime());
        this.mHasWakeOnLan = data.isWol();
        this.mHasSimpleMode = data.isSimpleMode();
        // mIsOnLocalNW stays false here, so a history entry with no anywhere, anytime or
        // wake-on-LAN support reports isGrayOut true until it is marked as on the local network.
        this.mIsHistory = true;
        this.mElreliaInformationData = data;
        this.mHistoryFileIndex = index;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public int getHistoryFileIndex() {
        return mHistoryFileIndex;
    }

    public int getIconImage() {
        return mIsChecked ? getCheckedIconImage() : getNotCheckedIconImage();
    }

    private int getNotCheckedIconImage() {
        return 0;
    }

    private int getCheckedIconImage() {
        return 0;
    }

    public String getUuid() {
        return mUuid;
    }

    public ElreliaInformationData getElreliaInformationData() {
        return mElreliaInformationData;
    }

    public boolean hasSimpleMode() {
        return mHasSimpleMode;
    }

    public boolean hasWakeOnLan() {
        return mHasWakeOnLan;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public boolean isDeleteChecked() {
        return mIsDeleteChecked;
    }

    public boolean isGrayOut() {
        // True only when all four flags are false. Example: not on the local network and without
        // anywhere or anytime support, but with wake-on-LAN, gives false; clearing wake-on-LAN as
        // well gives true.
        return !mIsOnLocalNW && !mIsTvAnyWhere && !mIsTvAnyTime && !mHasWakeOnLan;
    }

    public boolean isHistory() {
        return mIsHistory;
    }

    public boolean isMhc() {
        return mIsMhc;
    }

    public boolean isOnLocalNW() {
        return mIsOnLocalNW;
    }

    public boolean isTvAnyTime() {
        return mIsTvAnyTime;
    }

    public boolean isTvAnyWhere() {
        return mIsTvAnyWhere;
    }

    public void setChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public void setFriendlyName(String friendlyName) {
        this.mFriendlyName = friendlyName;
    }

    public void setHasSimpleMode(boolean hasSimpleMode) {
        this.mHasSimpleMode = hasSimpleMode;
    }

    public void setHasWakeOnLan(boolean hasWakeOnLan) {
        this.mHasWakeOnLan = hasWakeOnLan;
    }

    public void setIsDeleteChecked(boolean isDeleteChecked) {
        this.mIsDeleteChecked = isDeleteChecked;
    }

    public void setIsMhc(boolean isMhc) {
        this.mIsMhc = isMhc;
    }

    public void setIsOnLocalNW(boolean isOnLocalNW) {
        this.mIsOnLocalNW = isOnLocalNW;
    }

    public void setIsTvAnyTime(boolean isTvAnyTime) {
        this.mIsTvAnyTime = isTvAnyTime;
    }

    public void setIsTvAnyWhere(boolean isTvAnyWhere) {
        this.mIsTvAnyWhere = isTvAnyWhere;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    public String toString() {
        return String.format("[ %s ] "
                        + "UUID: %s, Name: %s, IsMhc: %b, IsTvAnyWhere: %b ,"
                        + " IsTvAnyTime: %b, mHasWakeOnLan:%b,"
                        + " IsChecked: %b, IsHistory: %b, IsOnLocalNW: %b,"
                        + " HistoryFileIndex:%d, IsDeleteChecked: %b",
                ElreliaDeviceData.class.getSimpleName(),
                this.mUuid, this.mFriendlyName,
                this.mIsMhc, this.mIsTvAnyWhere, this.mIsTvAnyTime, this.mHasWakeOnLan,
                this.mIsChecked, this.mIsHistory, this.mIsOnLocalNW,
                this.mHistoryFileIndex, this.mIsDeleteChecked);
    }

}
