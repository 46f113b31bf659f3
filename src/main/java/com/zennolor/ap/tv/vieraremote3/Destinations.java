package com.zennolor.ap.tv.vieraremote3;

import java.util.ArrayList;

import app.remote.PadLayout;

/**
 * Destination, region and pad type of the connected TV, read from the key-type list (X_KEY_TYPE)
 * of its description. The version counter tells the remote screens when to rebuild their keys.
 */
public class Destinations {

    private static Destinations instance = new Destinations();

    /**
     * The region names getRegion returns.
     */
    private static final String[] REGIONS = {"JP", "EU_CIS_ASIA", "EU_CIS", "ASIA", "TAIWAN", "US", "MEXICO",
            "LATIN_BRAZIL", "CHINA", "IRAN"};

    /**
     * Destination of the connected TV. Its ordinal is stored (KEY_DESTINATION), so the order stays.
     */
    public enum Destination {
        NONE,
        JP,
        PAL7,
        PAL8,
        PAL9,
        PAL10
    }

    private Destination destination = Destination.NONE;
    private String region = "";
    private PadLayout padType = PadLayout.NONE;
    private ArrayList<String> keyTypes = new ArrayList<>();
    private int currentVersion = 0;
    private int appliedVersion = 0;

    public static Destinations getInstance() {
        return instance;
    }

    public static boolean isJapan(Destination destination) {
        return destination == Destination.JP;
    }

    /**
     * Takes the key-type list of the connected TV: an entry naming a destination, a region or a
     * pad type sets it; what the list does not name is back to none.
     */
    public synchronized void setPlaylist(ArrayList<String> keyTypes) {
        reset();
        if (keyTypes == null) {
            return;
        }
        this.keyTypes.addAll(keyTypes);
        for (String keyType : keyTypes) {
            String name = keyType.trim();
            for (Destination value : Destination.values()) {
                if (value.name().equals(name)) {
                    this.destination = value;
                }
            }
            for (String value : REGIONS) {
                if (value.equals(name)) {
                    this.region = value;
                }
            }
            for (PadLayout value : PadLayout.values()) {
                if (value.name().equals(name)) {
                    this.padType = value;
                }
            }
        }
    }

    public synchronized Destination getDestination() {
        return destination;
    }

    /**
     * Returns the region name ("JP", "EU_CIS_ASIA", ...), or "" when the TV names none.
     */
    public synchronized String getRegion() {
        return region;
    }

    public synchronized PadLayout getPadType() {
        return padType;
    }

    public synchronized ArrayList<String> getKeyTypes() {
        return new ArrayList<>(keyTypes);
    }

    public synchronized int getAppliedVersion() {
        return appliedVersion;
    }

    public synchronized int getCurrentVersion() {
        return currentVersion;
    }

    public synchronized void markVersionApplied() {
        this.appliedVersion = this.currentVersion;
    }

    /**
     * Forgets the TV's destination and key types.
     */
    public synchronized void reset() {
        this.destination = Destination.NONE;
        this.region = "";
        this.padType = PadLayout.NONE;
        this.keyTypes.clear();
        this.currentVersion++;
    }
}
