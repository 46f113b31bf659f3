/*
 * Every field keeps its default until its setter runs, and each plain getter returns the stored
 * value without checks or copying, so readers see null, false, 0 or the placeholder name for
 * anything not yet reported. getUrlBase is the one member that reaches outside, asking the
 * application's DlnaManager about the current udn on every call.
 */
package app.media2;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import java.util.ArrayList;

/**
 * Plain mutable holder, with no synchronization, of what a TV's device description tells: its
 * names and UDNs, its NRC and PAC versions, and one flag per capability it lists.
 */
public class RemoteState {
    /**
     * Capability flags start false, so a freshly built object reports every capability as absent.
     */
    private boolean upBrowser;
    private boolean dms720p;
    private boolean cursor;
    private boolean dmr;
    private boolean dms;
    private boolean appMhc;
    private boolean liveViewDms;
    private boolean browser;
    private boolean mediaDms;
    private boolean mac;
    private boolean recDms;
    private boolean vgaDms;
    private boolean gamePad;
    private boolean appVoice;
    private boolean wol;
    private boolean ownPlay;
    private boolean appLauncher;
    private boolean appPac;
    private boolean power;
    private boolean tvMute;
    private boolean simpleMode;
    private boolean multiTuner;
    private boolean appTvAnytime;
    private boolean appTvAnywhere;
    private boolean upDms;
    private String deviceType;
    /**
     * Key that getUrlBase looks up; the service UDNs below are stored separately and are not used
     * by it.
     */
    private String udn;
    /**
     * Defaults to the placeholder text until setFriendlyName is called.
     */
    private String friendlyName = "NO STRING";
    /**
     * These ints start at 0, which a reader cannot tell apart from a reported 0.
     */
    private int panelType = 0;
    private int panelSubType = 0;
    private int market = 0;
    private int offset = 0;
    private int volume = 0;
    private String title = null;
    /**
     * Null until set, so getDmrUdn and getDmsUdn return null for a TV that has not reported them.
     */
    private String dmrUdn;
    private String dmsUdn;
    private String nrcUdn;
    private String mhcDeviceId;
    private String pacUdn;
    private String appVersion;
    private String nrcId;
    /**
     * Versions start at 0f, so an unset version compares lower than any reported positive version.
     */
    private float nrcVersion = 0f;
    private float pacVersion = 0f;
    /**
     * Both lists stay null until set, so getKeyTypes can return null instead of an empty list.
     */
    private ArrayList<String> keyTypes = null;
    private ArrayList<String> padTypes = null;
    private boolean mes;

    public boolean isUpBrowser() {
        return upBrowser;
    }

    public boolean isUpDms() {
        return upDms;
    }

    public boolean isCursor() {
        return cursor;
    }

    public boolean isVgaDms() {
        return vgaDms;
    }

    public boolean isAppVoice() {
        return appVoice;
    }

    public boolean isWol() {
        return wol;
    }

    public boolean isMultiTuner() {
        return multiTuner;
    }

    /**
     * Setters store values as given, with no checks on null, range or format.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDmrUdn(String dmrUdn) {
        this.dmrUdn = dmrUdn;
    }

    public void setDmsUdn(String dmsUdn) {
        this.dmsUdn = dmsUdn;
    }

    /**
     * Accepts null, which replaces the placeholder, so getFriendlyName can return null afterwards.
     */
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setDms720p(boolean dms720p) {
        this.dms720p = dms720p;
    }

    public void setAppLauncher(boolean appLauncher) {
        this.appLauncher = appLauncher;
    }

    public void setBrowser(boolean browser) {
        this.browser = browser;
    }

    public void setDmr(boolean dmr) {
        this.dmr = dmr;
    }

    public void setDms(boolean dms) {
        this.dms = dms;
    }

    public void setGamePad(boolean gamePad) {
        this.gamePad = gamePad;
    }

    public void setLiveViewDms(boolean liveViewDms) {
        this.liveViewDms = liveViewDms;
    }

    public void setMac(boolean mac) {
        this.mac = mac;
    }

    public void setMediaDms(boolean mediaDms) {
        this.mediaDms = mediaDms;
    }

    public void setAppMhc(boolean appMhc) {
        this.appMhc = appMhc;
    }

    public void setOwnPlay(boolean ownPlay) {
        this.ownPlay = ownPlay;
    }

    public void setAppPac(boolean appPac) {
        this.appPac = appPac;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public void setRecDms(boolean recDms) {
        this.recDms = recDms;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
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

    public void setCursor(boolean cursor) {
        this.cursor = cursor;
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

    /**
     * The list is stored by reference, so later changes by the caller show through getKeyTypes.
     */
    public void setKeyTypes(ArrayList<String> keyTypes) {
        this.keyTypes = keyTypes;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    /**
     * Sets the mes flag, which has no getter in this class.
     */
    public void setMes(boolean mes) {
        this.mes = mes;
    }

    public void setMhcDeviceId(String mhcDeviceId) {
        this.mhcDeviceId = mhcDeviceId;
    }

    public void setMultiTuner(boolean multiTuner) {
        this.multiTuner = multiTuner;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setNrcId(String nrcId) {
        this.nrcId = nrcId;
    }

    public void setNrcUdn(String nrcUdn) {
        this.nrcUdn = nrcUdn;
    }

    /**
     * As a float, 2.10f equals 2.1f, so such version pairs cannot be told apart here.
     */
    public void setNrcVersion(float nrcVersion) {
        this.nrcVersion = nrcVersion;
    }

    public void setPacUdn(String pacUdn) {
        this.pacUdn = pacUdn;
    }

    public void setPacVersion(float pacVersion) {
        this.pacVersion = pacVersion;
    }

    /**
     * Stores the caller's list by reference, like setKeyTypes.
     */
    public void setPadTypes(ArrayList<String> padTypes) {
        this.padTypes = padTypes;
    }

    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    public void setPanelSubType(int panelSubType) {
        this.panelSubType = panelSubType;
    }

    /**
     * Changing udn redirects the next getUrlBase call to the new device's entry.
     */
    public void setUdn(String udn) {
        this.udn = udn;
    }

    public String getDmrUdn() {
        return this.dmrUdn;
    }

    public String getDmsUdn() {
        return this.dmsUdn;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it alter this object's state.
     */
    public ArrayList<String> getKeyTypes() {
        return keyTypes;
    }

    public String getMhcDeviceId() {
        return mhcDeviceId;
    }

    public String getNrcId() {
        return nrcId;
    }

    /**
     * Returns 0f when setNrcVersion was never called.
     */
    public float getNrcVersion() {
        return nrcVersion;
    }

    /**
     * The TV's URL base ("http://host:port/"), looked up by udn in the application's
     * DlnaManager.
     */
    public String getUrlBase() {
        // Not cached: each call goes through the application singleton, so the application must be
        // set up, and with udn never set the lookup key is null.
        return ElreliaRemoteApplication.getInstance().getDlnaManager().getUrlBase(udn);
    }

    public String getUdn() {
        return udn;
    }

    public boolean isDms720p() {
        return dms720p;
    }

    public boolean isAppLauncher() {
        return appLauncher;
    }

    public boolean isBrowser() {
        return browser;
    }

    public boolean isDmr() {
        return dmr;
    }

    public boolean isDms() {
        return dms;
    }

    public boolean isGamePad() {
        return gamePad;
    }

    public boolean isLiveViewDms() {
        return liveViewDms;
    }

    public boolean isMac() {
        return mac;
    }

    public boolean isAppMhc() {
        return appMhc;
    }

    public boolean isOwnPlay() {
        return ownPlay;
    }

    public boolean isAppPac() {
        return appPac;
    }

    public boolean isPower() {
        return power;
    }

    public boolean isRecDms() {
        return recDms;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    public boolean isAppTvAnytime() {
        return appTvAnytime;
    }

    public boolean isAppTvAnywhere() {
        return appTvAnywhere;
    }

    public boolean isTvMute() {
        return tvMute;
    }
}
