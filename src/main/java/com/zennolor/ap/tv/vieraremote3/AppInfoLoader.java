/*
 * Converts the live RemoteState of the connected TV into an ElreliaInformationData record, and
 * persists or restores that record through one preferences file. save builds the record and hands
 * it to storeInformation, while load and its two aliases fill a caller-supplied record from the
 * same preferences. applyRegionRules is a separate static step that switches off features in a
 * RemoteState according to the current destination; save does not call it.
 */
package com.zennolor.ap.tv.vieraremote3;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

import app.media2.RemoteState;

/**
 * Stores the record of the connected TV in the "ElreliaRemotePref" preferences.
 */
public class AppInfoLoader {

    private SharedPreferences prefs = null;

    public AppInfoLoader(Context context){
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("ElreliaRemotePref", 0);
    }

    /**
     * Most fields are copied straight from the state, but destination and pad type are read from
     * the Destinations singleton at conversion time, not from the state.
     */
    private ElreliaInformationData toInformationData(RemoteState state) {
        ElreliaInformationData data = new ElreliaInformationData();
        data.setNrcId(state.getNrcId());
        data.setBrowser(state.isBrowser());
        data.setCursor(state.isCursor());
        data.setDmr(state.isDmr());
        data.setDms(state.isDms());
        data.setGamePad(state.isGamePad());
        data.setLiveViewDms(state.isLiveViewDms());
        data.setMac(state.isMac());
        data.setPower(state.isPower());
        data.setTvMute(state.isTvMute());
        data.setVgaDms(state.isVgaDms());
        data.setWol(state.isWol());
        data.setAppLauncher(state.isAppLauncher());
        data.setAppPac(state.isAppPac());
        data.setAppVoice(state.isAppVoice());
        data.setOwnPlay(state.isOwnPlay());
        data.setFriendlyName(state.getFriendlyName());
        data.setUuid(state.getUdn());
        data.setDestination(Destinations.getInstance().getDestination());
        data.setNrcVersion(state.getNrcVersion());
        data.setRecDms(state.isRecDms());
        // The DMS UDN is copied only when the TV has a DMS; otherwise it keeps
        // whatever the new object was constructed with.
        if ((state.isDms())) {
            data.setDmsUdn(state.getDmsUdn());
        }
        data.setMultiTuner(state.isMultiTuner());
        data.setUpBrowser(state.isUpBrowser());
        data.setSimpleMode(state.isSimpleMode());
        data.setMhcDevId(state.getMhcDeviceId());
        data.setAppMhc(state.isAppMhc());
        data.setAppTvAnywhere(state.isAppTvAnywhere());
        data.setAppTvAnytime(state.isAppTvAnytime());
        data.setPadType(Destinations.getInstance().getPadType());
        data.setUpDms(state.isUpDms());
        return data;
    }

    public static void applyRegionRules(RemoteState state) {
        // Cases fall through: PAL9 clears its own launcher, browser, input, power and wake flags
        // and then also has the DMS-related flags cleared. PAL7, PAL8 and PAL10 clear only those
        // DMS-related flags, and any other destination leaves the state unchanged.
        switch (Destinations.getInstance().getDestination()) {
            case PAL9:
                state.setAppLauncher(false);
                state.setBrowser(false);
                state.setGamePad(false);
                state.setMac(false);
                state.setUpDms(false);
                state.setPower(false);
                state.setTvMute(false);
                state.setCursor(false);
                state.setAppVoice(false);
                state.setWol(false);
                // PAL9 also takes the restrictions of the following regions
            case PAL7:
            case PAL8:
            case PAL10:
                state.setDms720p(false);
                state.setDms(false);
                state.setAppTvAnytime(false);
                state.setMediaDms(false);
                state.setRecDms(false);
                state.setVgaDms(false);
                break;
            default:
                break;
        }
    }

    public boolean reset(){
        // commit writes synchronously and returns whether the cleared state was stored.
        return prefs.edit().clear().commit();
    }

    /**
     * Reads the stored values from prefs into the given object; storeInformation is the one that
     * persists. Null input returns false without touching prefs.
     */
    public boolean load(ElreliaInformationData data){
        if(data == null) return false;
        return data.loadFromPreferences(prefs);
    }

    /**
     * loadInformation and readInformation both delegate to load and behave identically.
     */
    public boolean loadInformation(ElreliaInformationData data){
        return load(data);
    }

    public boolean readInformation(ElreliaInformationData data){
        return load(data);
    }

    /**
     * Null input returns false; otherwise the record writes itself into these preferences.
     */
    public boolean storeInformation(ElreliaInformationData data){
        if(data == null) return false;
        return data.saveToPreferences(prefs);
    }

    /**
     * A null state returns false without writing; otherwise the result is whatever
     * storeInformation reports.
     */
    public boolean save(RemoteState state) {
        if (state == null) {
            return false;
        }
        ElreliaInformationData data = toInformationData(state);
        return storeInformation(data);
    }
}
