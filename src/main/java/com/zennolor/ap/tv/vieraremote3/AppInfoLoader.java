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
        prefs = context.getSharedPreferences("ElreliaRemotePref", 0);
    }

    private ElreliaInformationData toInformationData(RemoteState state) {
        ElreliaInformationData data = new ElreliaInformationData();
        data.setNrcId(state.getHost());
        data.setBrowser(state.isLoading());
        data.setCursor(state.isVisible());
        data.setDmr(state.isMuted());
        data.setDms(state.isSearching());
        data.setGamePad(state.isEnabled());
        data.setLiveViewDms(state.isPlaying());
        data.setMac(state.isReady());
        data.setPower(state.isLoaded());
        data.setTvMute(state.isEnded());
        data.setVgaDms(state.isShuffled());
        data.setWol(state.isHidden());
        data.setAppLauncher(state.isLocked());
        data.setAppPac(state.isDirty());
        data.setAppVoice(state.isBuffering());
        data.setOwnPlay(state.isHiddenFlag());
        data.setFriendlyName(state.getStatusText());
        data.setUuid(state.getUdn());
        // Destination and pad type come from the Destinations singleton, not from the state, so
        // the saved snapshot reflects the region at the time of saving.
        data.setDestination(Destinations.getInstance().getDestination());
        data.setNrcVersion(state.getProgress());
        data.setRecDms(state.isRepeat());
        // Extra text is copied only while searching; otherwise it keeps whatever the new object
        // was constructed with.
        if ((state.isSearching())) {
            data.setExtraText(state.getBaseUrl());
        }
        data.setMultiTuner(state.isRegistered());
        data.setUpBrowser(state.isAvailable());
        data.setSimpleMode(state.isScanning());
        data.setMhcDevId(state.getLanguage());
        data.setAppMhc(state.isSubtitleOn());
        data.setAppTvAnywhere(state.isTracking());
        data.setAppTvAnytime(state.isConfirmed());
        data.setPadType(Destinations.getInstance().getPadType());
        data.setExtraFlag(state.isConfigured());
        return data;
    }

    /**
     * Clears feature flags on the given state according to the current destination; any other
     * destination leaves the state unchanged.
     */
    public static void applyRegionRules(RemoteState state) {
        switch (Destinations.getInstance().getDestination()) {
            case PAL9:
                state.setLocked(false);
                state.setScanning(false);
                state.setEnabled(false);
                state.setReady(false);
                state.setConfigured(false);
                state.setLoaded(false);
                state.setEnded(false);
                state.setVisibleFlag(false);
                state.setBuffering(false);
                state.setFailed(false);
                // PAL9 also takes the restrictions of the following regions
            case PAL7:
            case PAL8:
            case PAL10:
                state.setActive(false);
                state.setSearching(false);
                state.setConfirmed(false);
                state.setSending(false);
                state.setRepeat(false);
                state.setShuffled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Removes every key in this preference file, not just the ones written here; returns whether
     * the commit succeeded.
     */
    public boolean reset(){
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

    public boolean loadInformation(ElreliaInformationData data){
        return load(data);
    }

    public boolean readInformation(ElreliaInformationData data){
        return load(data);
    }

    public boolean storeInformation(ElreliaInformationData data){
        if(data == null) return false;
        return data.saveToPreferences(prefs);
    }

    /**
     * Builds a fresh snapshot from the state and persists it; returns false for null state,
     * otherwise the result of the save.
     */
    public boolean save(RemoteState state) {
        if (state == null) {
            return false;
        }
        ElreliaInformationData data = toInformationData(state);
        return storeInformation(data);
    }
}
