/*
 * Holds one device's capability flags, identifiers, destination and pad layout, and moves them
 * through three channels. writeToParcel and readFromParcel move every field by position, in one
 * fixed order that both must share. saveToPreferences and loadFromPreferences move a subset under
 * named keys. toString lists a subset of the flags by label. The constructor's defaults equal the
 * defaults loadFromPreferences uses for missing keys.
 */
package com.zennolor.ap.tv.vieraremote3.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennolor.ap.tv.vieraremote3.Destinations;

import app.remote.PadLayout;

/**
 * To handle properties of a device.
 */
public class ElreliaInformationData implements Parcelable {

    /**
     * Rebuilds an instance through the private parcel constructor, which fills every field from
     * the parcel.
     */
    public static final Creator<ElreliaInformationData> CREATOR = new Creator<ElreliaInformationData>() {
        @Override
        public ElreliaInformationData createFromParcel(Parcel in) {
            return new ElreliaInformationData(in);
        }

        @Override
        public ElreliaInformationData[] newArray(int size) {
            return new ElreliaInformationData[size];
        }
    };
    private boolean appLauncher;
    private boolean appPac;
    private boolean appVoice;
    private boolean appMhc;
    private boolean appTvAnywhere;
    private boolean appTvAnytime;
    /**
     * auxFloat and the four auxInt fields have no accessors here. They are zeroed by the
     * constructor and otherwise set only by readFromParcel.
     */
    private float auxFloat;
    private String dmsUdn;
    /**
     * Kept as a float in both the parcel and the preferences, with 0.0 as the default.
     */
    private float nrcVersion;
    private String nrcId;
    private String mhcDevId;
    private String friendlyName;
    private String uuid;
    private int auxIntA;
    private int auxIntB;
    private int auxIntC;
    private int auxIntD;
    /**
     * Stored as its ordinal in both the parcel and the preferences, so it must never be null when
     * saving or parceling.
     */
    private PadLayout padType;
    /**
     * Also stored as an ordinal; NONE is the default here and in loadFromPreferences.
     */
    private Destinations.Destination destination;
    private boolean power;
    private boolean dmr;
    private boolean dms;
    private boolean recDms;
    private boolean vgaDms;
    private boolean gamePad;
    private boolean cursor;
    private boolean browser;
    private boolean upBrowser;
    private boolean mac;
    private boolean liveViewDms;
    private boolean tvMute;
    private boolean wol;
    private boolean ownPlay;
    private boolean upDms;
    private boolean multiTuner;
    private boolean simpleMode;

    /**
     * With these values a new object matches one loaded from empty preferences for every saved
     * field; multiTuner is not listed but starts false as a Java default.
     */
    public ElreliaInformationData() {
        friendlyName = "";
        uuid = "";
        destination = Destinations.Destination.NONE;
        power = false;
        dmr = false;
        dms = false;
        recDms = false;
        vgaDms = false;
        gamePad = false;
        cursor = false;
        browser = false;
        mac = false;
        liveViewDms = false;
        tvMute = false;
        wol = false;
        appLauncher = false;
        appPac = false;
        appVoice = false;
        ownPlay = false;
        nrcVersion = 0.0f;
        auxFloat = 0.0f;
        auxIntA = 0;
        auxIntD = 0;
        auxIntB = 0;
        auxIntC = 0;
        dmsUdn = "";
        upBrowser = false;
        appMhc = false;
        mhcDevId = "";
        padType = PadLayout.NONE;
        nrcId = "";
        upDms = false;
        appTvAnywhere = false;
        appTvAnytime = false;
        simpleMode = false;
    }

    /**
     * No defaults are set first; every field comes from the parcel in readFromParcel's order.
     */
    private ElreliaInformationData(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Pairs with toBoolean: true is written as 1, and 1 reads back as true.
     */
    private int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Any positive value counts as true; 0 and negative values count as false.
     */
    private boolean toBoolean(int iValue) {
        return iValue > 0;
    }

    public void setDms(boolean dms) {
        this.dms = dms;
    }

    public void setDmsUdn(String dmsUdn) {
        this.dmsUdn = dmsUdn;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setGamePad(boolean gamePad) {
        this.gamePad = gamePad;
    }

    public void setSimpleMode (boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public void setLiveViewDms(boolean liveViewDms) {
        this.liveViewDms = liveViewDms;
    }

    public void setMac(boolean mac) {
        this.mac = mac;
    }

    public void setAppMhc (boolean appMhc) {
        this.appMhc = appMhc;
    }

    public void setMhcDevId (String mhcDevId) {
        this.mhcDevId = mhcDevId;
    }

    public void setMultiTuner(boolean multiTuner) {
        this.multiTuner = multiTuner;
    }

    public void setNrcId(String nrcId) {
        this.nrcId = nrcId;
    }

    public void setNrcVersion(float nrcVersion) {
        this.nrcVersion = nrcVersion;
    }

    public void setOwnPlay(boolean ownPlay) {
        this.ownPlay = ownPlay;
    }

    public void setAppPac(boolean appPac) {
        this.appPac = appPac;
    }

    public void setPadType(PadLayout padType) {
        this.padType = padType;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public void setRecDms(boolean recDms) {
        this.recDms = recDms;
    }

    public void setAppTvAnytime(boolean appTvAnytime) {
        this.appTvAnytime = appTvAnytime;
    }

    public void setAppTvAnywhere(boolean appTvAnywhere) {
        this.appTvAnywhere = appTvAnywhere;
    }

    public void setTvMute(boolean tvMute) {
        this.tvMute = tvMute;
    }

    public void setUpBrowser(boolean upBrowser) {
        this.upBrowser = upBrowser;
    }

    public void setUpDms(boolean upDms) {
        this.upDms = upDms;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVgaDms(boolean vgaDms) {
        this.vgaDms = vgaDms;
    }

    public void setAppVoice(boolean appVoice) {
        this.appVoice = appVoice;
    }

    public void setWol(boolean wol) {
        this.wol = wol;
    }

    public Destinations.Destination getDestination() {
        return destination;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMhcDevId() {
        return mhcDevId;
    }

    public String getNrcId() {
        return nrcId;
    }

    public float getNrcVersion() {
        return nrcVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSimpleMode () {
        return simpleMode;
    }

    public boolean isBrowser() {
        return browser;
    }

    public boolean isCursor() {
        return cursor;
    }

    public boolean isDms() {
        return dms;
    }

    public boolean isAppMhc() {
        return appMhc;
    }

    public boolean isPower() {
        return power;
    }

    public boolean isAppTvAnytime() {
        return appTvAnytime;
    }

    public boolean isAppTvAnywhere() {
        return appTvAnywhere;
    }

    public boolean isAppVoice() {
        return appVoice;
    }

    public boolean isWol() {
        return wol;
    }

    /**
     * Returns false and leaves every field unchanged when prefs is null. Otherwise it overwrites
     * every saved field, uses each field's default for a missing key, and returns true.
     */
    public boolean loadFromPreferences(SharedPreferences prefs) {
        if (prefs == null) {
            return false;
        }
        friendlyName = prefs.getString("KEY_FRIENDLY_NAME", "");
        uuid = prefs.getString("KEY_UUID", "");
        // The stored int indexes values() directly, so an ordinal saved before the enum was
        // reordered can map to another constant, or throw when out of range.
        destination = Destinations.Destination.values()[prefs.getInt("KEY_DESTINATION", Destinations.Destination.NONE.ordinal())];
        power = prefs.getBoolean("KEY_POWER", false);
        dmr = prefs.getBoolean("KEY_DMR", false);
        dms = prefs.getBoolean("KEY_DMS", false);
        recDms = prefs.getBoolean("KEY_REC_DMS", false);
        vgaDms = prefs.getBoolean("KEY_VGA_DMS", false);
        gamePad = prefs.getBoolean("KEY_GAMEPAD", false);
        cursor = prefs.getBoolean("KEY_CURSOR", false);
        browser = prefs.getBoolean("KEY_BROWSER", false);
        mac = prefs.getBoolean("KEY_MAC", false);
        liveViewDms = prefs.getBoolean("KEY_LIVE_VIEW_DMS", false);
        tvMute = prefs.getBoolean("KEY_TV_MUTE", false);
        wol = prefs.getBoolean("KEY_WOL", false);
        appLauncher = prefs.getBoolean("KEY_APP_LAUNCHER", false);
        appPac = prefs.getBoolean("KEY_APP_PAC", false);
        appVoice = prefs.getBoolean("KEY_APP_VOICE", false);
        ownPlay = prefs.getBoolean("KEY_OWN_PLAY", false);
        multiTuner = prefs.getBoolean("KEY_MULTI_TUNER", false);
        upBrowser = prefs.getBoolean("KEY_UP_BROWSER", false);
        // This key has no KEY_ prefix, and saveToPreferences uses the same string; changing only
        // one of them loses the stored id.
        mhcDevId = prefs.getString("MHC_DEV_ID", "");
        // Same ordinal lookup as destination, with NONE as the default.
        padType = PadLayout.values()[prefs.getInt("KEY_PAD_TYPE", PadLayout.NONE.ordinal())];
        nrcId = prefs.getString("KEY_NRC_ID", "");
        nrcVersion = prefs.getFloat("KEY_NRC_VERSION", 0.0f);
        appMhc = prefs.getBoolean("KEY_APP_MHC", false);
        appTvAnywhere = prefs.getBoolean("KEY_APP_TVANYWHERE", false);
        appTvAnytime = prefs.getBoolean("KEY_APP_TVANYTIME", false);
        simpleMode = prefs.getBoolean("KEY_APP_SIMPLE_MODE", false);
        return true;
    }

    /**
     * The read order must match writeToParcel field for field, because values are read by
     * position. The aux fields, the DMS UDN and the up-DMS flag travel only through the parcel and are
     * never saved to preferences.
     */
    public void readFromParcel(Parcel parcel) {
        friendlyName = parcel.readString();
        uuid = parcel.readString();
        destination = Destinations.Destination.values()[parcel.readInt()];
        // Each boolean arrives as an int written by toInt, so each read here must match a toInt
        // write in the same position.
        power = toBoolean(parcel.readInt());
        dmr = toBoolean(parcel.readInt());
        dms = toBoolean(parcel.readInt());
        recDms = toBoolean(parcel.readInt());
        vgaDms = toBoolean(parcel.readInt());
        gamePad = toBoolean(parcel.readInt());
        cursor = toBoolean(parcel.readInt());
        browser = toBoolean(parcel.readInt());
        mac = toBoolean(parcel.readInt());
        liveViewDms = toBoolean(parcel.readInt());
        tvMute = toBoolean(parcel.readInt());
        wol = toBoolean(parcel.readInt());
        appLauncher = toBoolean(parcel.readInt());
        appPac = toBoolean(parcel.readInt());
        appVoice = toBoolean(parcel.readInt());
        ownPlay = toBoolean(parcel.readInt());
        nrcVersion = parcel.readFloat();
        auxFloat = parcel.readFloat();
        auxIntA = parcel.readInt();
        auxIntB = parcel.readInt();
        auxIntC = parcel.readInt();
        dmsUdn = parcel.readString();
        multiTuner = toBoolean(parcel.readInt());
        upBrowser = toBoolean(parcel.readInt());
        mhcDevId = parcel.readString();
        padType = PadLayout.values()[parcel.readInt()];
        nrcId = parcel.readString();
        upDms = toBoolean(parcel.readInt());
        appMhc = toBoolean(parcel.readInt());
        appTvAnywhere = toBoolean(parcel.readInt());
        appTvAnytime = toBoolean(parcel.readInt());
        simpleMode = toBoolean(parcel.readInt());
        // auxIntD comes last, after simpleMode and apart from the other aux ints, because
        // writeToParcel writes it last.
        auxIntD = parcel.readInt();
    }

    @Override
    public String toString() {
        // Appends a label and a trailing space for each true flag, so power and wol alone give
        // "Power WOL ", and no true flags give an empty string. Some labels differ from field
        // names (ownPlay prints as RemotePlay), and appMhc, upDms, appTvAnywhere and appTvAnytime
        // are not printed.
        String str = "";
        str += power ? "Power " : "";
        str += dmr ? "DMR " : "";
        str += dms ? "DMS " : "";
        str += recDms ? "RecDMS " : "";
        str += vgaDms ? "mVgaDms " : "";
        str += gamePad ? "GamePad " : "";
        str += cursor ? "Cursor " : "";
        str += browser ? "Browser " : "";
        str += mac ? "Mac " : "";
        str += liveViewDms ? "LiveView " : "";
        str += tvMute ? "TvMute " : "";
        str += wol ? "WOL " : "";
        str += appLauncher ? "AppLauncher " : "";
        str += appPac ? "PAC " : "";
        str += appVoice ? "Voice " : "";
        str += ownPlay ? "RemotePlay " : "";
        str += multiTuner ? "mMultiTuner " : "";
        str += upBrowser ? "UpBrowser " : "";
        str += simpleMode ? "SimpleMode " : "";
        return str;
    }

    /**
     * Writes the same keys that loadFromPreferences reads. Unlike that method it does not check
     * for null, so a null prefs throws NullPointerException.
     */
    public boolean saveToPreferences(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_FRIENDLY_NAME", friendlyName);
        editor.putString("KEY_UUID", uuid);
        editor.putInt("KEY_DESTINATION", destination.ordinal());
        editor.putBoolean("KEY_POWER", power);
        editor.putBoolean("KEY_DMR", dmr);
        editor.putBoolean("KEY_DMS", dms);
        editor.putBoolean("KEY_REC_DMS", recDms);
        editor.putBoolean("KEY_VGA_DMS", vgaDms);
        editor.putBoolean("KEY_GAMEPAD", gamePad);
        editor.putBoolean("KEY_CURSOR", cursor);
        editor.putBoolean("KEY_BROWSER", browser);
        editor.putBoolean("KEY_MAC", mac);
        editor.putBoolean("KEY_LIVE_VIEW_DMS", liveViewDms);
        editor.putBoolean("KEY_TV_MUTE", tvMute);
        editor.putBoolean("KEY_WOL", wol);
        editor.putBoolean("KEY_APP_LAUNCHER", appLauncher);
        editor.putBoolean("KEY_APP_PAC", appPac);
        editor.putBoolean("KEY_APP_VOICE", appVoice);
        editor.putBoolean("KEY_OWN_PLAY", ownPlay);
        editor.putBoolean("KEY_MULTI_TUNER", multiTuner);
        editor.putBoolean("KEY_UP_BROWSER", upBrowser);
        editor.putString("MHC_DEV_ID", mhcDevId);
        editor.putInt("KEY_PAD_TYPE", padType.ordinal());
        editor.putString("KEY_NRC_ID", nrcId);
        editor.putFloat("KEY_NRC_VERSION", nrcVersion);
        editor.putBoolean("KEY_APP_MHC", appMhc);
        editor.putBoolean("KEY_APP_TVANYWHERE", appTvAnywhere);
        editor.putBoolean("KEY_APP_TVANYTIME", appTvAnytime);
        editor.putBoolean("KEY_APP_SIMPLE_MODE", simpleMode);
        // commit writes synchronously and returns whether the write succeeded; that result is
        // passed on to the caller.
        return editor.commit();
    }

    public void setAppLauncher(boolean appLauncher) {
        this.appLauncher = appLauncher;
    }

    public void setBrowser(boolean browser) {
        this.browser = browser;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means adding a write here and a read at the same position in
        // readFromParcel; otherwise every later value is misread.
        dest.writeString(friendlyName);
        dest.writeString(uuid);
        // Ordinal of the destination, so destination must not be null.
        dest.writeInt(destination.ordinal());
        dest.writeInt(toInt(power));
        dest.writeInt(toInt(dmr));
        dest.writeInt(toInt(dms));
        dest.writeInt(toInt(recDms));
        dest.writeInt(toInt(vgaDms));
        dest.writeInt(toInt(gamePad));
        dest.writeInt(toInt(cursor));
        dest.writeInt(toInt(browser));
        dest.writeInt(toInt(mac));
        dest.writeInt(toInt(liveViewDms));
        dest.writeInt(toInt(tvMute));
        dest.writeInt(toInt(wol));
        dest.writeInt(toInt(appLauncher));
        dest.writeInt(toInt(appPac));
        dest.writeInt(toInt(appVoice));
        dest.writeInt(toInt(ownPlay));
        // nrcVersion and auxFloat are the only floats in the stream, in this order.
        dest.writeFloat(nrcVersion);
        dest.writeFloat(auxFloat);
        dest.writeInt(auxIntA);
        dest.writeInt(auxIntB);
        dest.writeInt(auxIntC);
        // dmsUdn travels in the parcel only, sitting between the aux ints and multiTuner.
        dest.writeString(dmsUdn);
        dest.writeInt(toInt(multiTuner));
        dest.writeInt(toInt(upBrowser));
        dest.writeString(mhcDevId);
        dest.writeInt(padType.ordinal());
        dest.writeString(nrcId);
        dest.writeInt(toInt(upDms));
        dest.writeInt(toInt(appMhc));
        dest.writeInt(toInt(appTvAnywhere));
        dest.writeInt(toInt(appTvAnytime));
        dest.writeInt(toInt(simpleMode));
        // Written last to match the final read in readFromParcel.
        dest.writeInt(auxIntD);
    }

    public void setCursor(boolean isCursor) {
        this.cursor = isCursor;
    }

    public void setDestination(Destinations.Destination destination) {
        this.destination = destination;
    }

    public void setDmr(boolean dmr) {
        this.dmr = dmr;
    }
}
