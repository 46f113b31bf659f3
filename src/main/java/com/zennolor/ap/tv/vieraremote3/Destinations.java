package com.zennolor.ap.tv.vieraremote3;

import java.util.ArrayList;

import app.remote.PadLayout;

/**
 * Destination, region and pad type of the connected TV, read from the key-type list (X_KEY_TYPE)
 * of its description. The version counter tells the remote screens when to rebuild their keys.
 */
public class Destinations {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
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
        /**
         * NONE is the value before any list arrives, after reset, and when the list names no
         * destination.
         */
        NONE,
        JP,
        PAL7,
        PAL8,
        PAL9,
        PAL10
    }

    private Destination destination = Destination.NONE;
    /**
     * Empty means no region. Every regionLabel then returns "NONE", and the ten keys use TEN_KEYS.
     */
    private String region = "";
    private PadLayout padType = PadLayout.NONE;
    private ArrayList<String> keyTypes = new ArrayList<>();
    /**
     * currentVersion rises on every reset, and so on every setKeyTypes. A screen whose
     * appliedVersion lags rebuilds its keys. Example: current 3 and applied 2 means a rebuild;
     * after markVersionApplied both are 3.
     */
    private int currentVersion = 0;
    private int appliedVersion = 0;

    public static Destinations getInstance() {
        return instance;
    }

    /**
     * Checks the destination, not the region. An entry "JP" sets both, but a later region entry
     * can change the region alone.
     */
    public static boolean isJapan(Destination destination) {
        return destination == Destination.JP;
    }

    /**
     * Takes the key-type list of the connected TV: an entry naming a destination, a region or a
     * pad type sets it; what the list does not name is back to none.
     */
    public synchronized void setKeyTypes(ArrayList<String> keyTypes) {
        // Resets first, so nothing from a previous TV survives and the version rises even for a
        // null list.
        reset();
        if (keyTypes == null) {
            return;
        }
        // Entries are stored untrimmed; only matching uses the trimmed name. A null entry throws
        // NullPointerException at trim.
        this.keyTypes.addAll(keyTypes);
        for (String keyType : keyTypes) {
            String name = keyType.trim();
            // The loops never stop early, so a later entry of the same kind wins. With ["PAL7",
            // "PAL9"] the destination ends as PAL9.
            for (Destination value : Destination.values()) {
                // Matching is exact and case-sensitive, so "pal7" matches nothing.
                if (value.name().equals(name)) {
                    this.destination = value;
                }
            }
            for (String value : REGIONS) {
                if (value.equals(name)) {
                    this.region = value;
                }
            }
            // One entry can set a destination, a region and a pad type at once; the three checks
            // run independently.
            for (PadLayout value : PadLayout.values()) {
                if (value.name().equals(name)) {
                    this.padType = value;
                }
            }
        }
    }

    /**
     * Synchronized, so a read cannot land between the reset and the filling in setKeyTypes. Two
     * separate reads can still span two different lists.
     */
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
        // Returns a copy, so callers can change it without touching the stored list.
        return new ArrayList<>(keyTypes);
    }

    public synchronized int getAppliedVersion() {
        return appliedVersion;
    }

    public synchronized int getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Call after the keys are rebuilt. A reset in between raises currentVersion again, so the next
     * check still sees the change.
     */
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
        // Raised even when the fields were already empty, so setKeyTypes with the same list still
        // triggers a rebuild.
        this.currentVersion++;
    }

    // The remote-control tab's keys. Each label is the command the TV takes for a key
    // ("NRC_<KEY>-ONOFF"), or "NONE" where the connected TV lacks the key.

    // The editable keys (remote.RegionButton): each constant is the key's position inside its
    // region block, the index its region's get...Label takes.
    public static final int BUTTON_DATA_JP = 0;
    public static final int BUTTON_RECLIST_JP = 1;
    public static final int BUTTON_HOLD_JP = 2;
    public static final int BUTTON_MENU_JP = 3;
    public static final int BUTTON_ECO_JP = 4;
    public static final int BUTTON_INFO_JP = 5;
    public static final int BUTTON_EPG_JP = 6;
    public static final int BUTTON_OFFTIMER_JP = 7;
    public static final int BUTTON_MPX_JP = 8;
    public static final int BUTTON_DIGA_CTL_JP = 9;
    public static final int BUTTON_CC_JP = 10;
    public static final int BUTTON_GUIDE_JP = 11;
    public static final int BUTTON_DISP_MODE_JP = 12;
    public static final int BUTTON_ELRELIA_LINK_JP = 13;
    public static final int BUTTON_SPLIT_JP = 14;
    public static final int BUTTON_MEDIA_SERVER_JP = 15;
    public static final int BUTTON_FAVORITE_JP = 16;
    public static final int BUTTON_SWAP_JP = 17;
    public static final int BUTTON_R_SCREEN_JP = 18;
    public static final int BUTTON_3D_JP = 19;
    public static final int BUTTON_INTERNET_JP = 20;
    public static final int BUTTON_VOD_JP = 21;
    public static final int BUTTON_DRIVE_JP = 22;
    public static final int BUTTON_BD_JP = 23;

    public static final int BUTTON_ASPECT_EU_CIS_ASIA = 0;
    public static final int BUTTON_MENU_EU_CIS_ASIA = 1;
    public static final int BUTTON_GUIDE_EU_CIS_ASIA = 2;
    public static final int BUTTON_TEXT_EU_CIS_ASIA = 3;
    public static final int BUTTON_STTL_EU_CIS_ASIA = 4;
    public static final int BUTTON_AD_STTL_EU_CIS_ASIA = 5;
    public static final int BUTTON_INFO_EU_CIS_ASIA = 6;
    public static final int BUTTON_HELP_EU_CIS_ASIA = 7;
    public static final int BUTTON_OFFTIMER_EU_CIS_ASIA = 8;
    public static final int BUTTON_MEDIAPLAYER_EU_CIS_ASIA = 9;
    public static final int BUTTON_SURROUND_EU_CIS_ASIA = 10;
    public static final int BUTTON_STILL_EU_CIS_ASIA = 11;
    public static final int BUTTON_3D_EU_CIS_ASIA = 12;
    public static final int BUTTON_SDCARD_EU_CIS_ASIA = 13;
    public static final int BUTTON_HOLD_EU_CIS_ASIA = 14;
    public static final int BUTTON_INDEX_EU_CIS_ASIA = 15;

    /**
     * The _EU constants index EU_CIS_KEYS and belong to getEuCisLabel, whose region name is
     * "EU_CIS".
     */
    public static final int BUTTON_ASPECT_EU = 0;
    public static final int BUTTON_MENU_EU = 1;
    public static final int BUTTON_GUIDE_EU = 2;
    public static final int BUTTON_TEXT_EU = 3;
    public static final int BUTTON_STTL_EU = 4;
    public static final int BUTTON_INFO_EU = 5;
    public static final int BUTTON_HELP_EU = 6;
    public static final int BUTTON_OFFTIMER_EU = 7;
    public static final int BUTTON_MEDIAPLAYER_EU = 8;
    public static final int BUTTON_SURROUND_EU = 9;
    public static final int BUTTON_3D_EU = 10;
    public static final int BUTTON_SDCARD_EU = 11;
    public static final int BUTTON_HOLD_EU = 12;
    public static final int BUTTON_INDEX_EU = 13;

    public static final int BUTTON_ASPECT_ASIA = 0;
    public static final int BUTTON_MENU_ASIA = 1;
    public static final int BUTTON_GUIDE_ASIA = 2;
    public static final int BUTTON_TEXT_ASIA = 3;
    public static final int BUTTON_AD_STTL_ASIA = 4;
    public static final int BUTTON_INFO_ASIA = 5;
    public static final int BUTTON_HELP_ASIA = 6;
    public static final int BUTTON_OFFTIMER_ASIA = 7;
    public static final int BUTTON_MEDIAPLAYER_ASIA = 8;
    public static final int BUTTON_STILL_ASIA = 9;
    public static final int BUTTON_SURROUND_ASIA = 10;
    public static final int BUTTON_3D_ASIA = 11;

    public static final int BUTTON_ASPECT_TAIWAN = 0;
    public static final int BUTTON_MENU_TAIWAN = 1;
    public static final int BUTTON_GUIDE_TAIWAN = 2;
    public static final int BUTTON_SAP_TAIWAN = 3;
    public static final int BUTTON_INFO_TAIWAN = 4;
    public static final int BUTTON_STILL_TAIWAN = 5;
    public static final int BUTTON_HELP_TAIWAN = 6;
    public static final int BUTTON_3D_TAIWAN = 7;
    public static final int BUTTON_PICTURE_TAIWAN = 8;
    public static final int BUTTON_OFFTIMER_TAIWAN = 9;
    public static final int BUTTON_SDCARD_TAIWAN = 10;

    public static final int BUTTON_CC_US = 0;
    public static final int BUTTON_SAP_US = 1;
    public static final int BUTTON_MENU_US = 2;
    public static final int BUTTON_SLEEP_US = 3;
    public static final int BUTTON_INFO_US = 4;
    public static final int BUTTON_FORMAT_US = 5;
    public static final int BUTTON_MEDIAPLAYER_US = 6;
    public static final int BUTTON_FAVORITE_US = 7;
    public static final int BUTTON_SURROUND_US = 8;
    public static final int BUTTON_HELP_US = 9;
    public static final int BUTTON_3D_US = 10;
    public static final int BUTTON_SD_USB_US = 11;
    public static final int BUTTON_SDCARD_US = 12;
    public static final int BUTTON_GAME_US = 13;

    public static final int BUTTON_CC_MEXICO = 0;
    public static final int BUTTON_SAP_MEXICO = 1;
    public static final int BUTTON_MENU_MEXICO = 2;
    public static final int BUTTON_SLEEP_MEXICO = 3;
    public static final int BUTTON_INFO_MEXICO = 4;
    public static final int BUTTON_FORMAT_MEXICO = 5;
    public static final int BUTTON_MEDIAPLAYER_MEXICO = 6;
    public static final int BUTTON_FAVORITE_MEXICO = 7;
    public static final int BUTTON_SURROUND_MEXICO = 8;
    public static final int BUTTON_HELP_MEXICO = 9;
    public static final int BUTTON_ULTRAVIVID_MEXICO = 10;

    public static final int BUTTON_MEDIAPLAYER_LATIN_BRAZIL = 0;
    public static final int BUTTON_ASPECT_LATIN_BRAZIL = 1;
    public static final int BUTTON_MENU_LATIN_BRAZIL = 2;
    public static final int BUTTON_GUIDE_LATIN_BRAZIL = 3;
    public static final int BUTTON_SAP_LATIN_BRAZIL = 4;
    public static final int BUTTON_INFO_LATIN_BRAZIL = 5;
    public static final int BUTTON_OFFTIMER_LATIN_BRAZIL = 6;
    public static final int BUTTON_HELP_LATIN_BRAZIL = 7;
    public static final int BUTTON_STILL_LATIN_BRAZIL = 8;
    public static final int BUTTON_ULTRAVIVID_LATIN_BRAZIL = 9;
    public static final int BUTTON_SURROUND_LATIN_BRAZIL = 10;
    public static final int BUTTON_3D_LATIN_BRAZIL = 11;
    public static final int BUTTON_SD_USB_LATIN_BRAZIL = 12;
    public static final int BUTTON_SDCARD_LATIN_BRAZIL = 13;
    /**
     * Index 14 of LATIN_BRAZIL_KEYS is the "P_NR" entry.
     */
    public static final int BUTTON_ASPECT_P_NR_BRAZIL = 14;
    /**
     * Index 15 of LATIN_BRAZIL_KEYS sends "NRC_ELRELIA_LINK-ONOFF".
     */
    public static final int BUTTON_VIERALINK_LATIN_BRAZIL = 15;

    public static final int BUTTON_ASPECT_CHINA = 0;
    public static final int BUTTON_MENU_CHINA = 1;
    public static final int BUTTON_GUIDE_CHINA = 2;
    public static final int BUTTON_PICTAI_CHINA = 3;
    public static final int BUTTON_I_II_CHINA = 4;
    public static final int BUTTON_INFO_CHINA = 5;
    public static final int BUTTON_OFFTIMER_CHINA = 6;
    public static final int BUTTON_HELP_CHINA = 7;
    public static final int BUTTON_STILL_CHINA = 8;
    public static final int BUTTON_3D_CHINA = 9;
    public static final int BUTTON_ELRELIA_LINK_CHINA = 10;

    public static final int BUTTON_MEDIAPLAYER_IRAN = 0;
    public static final int BUTTON_ASPECT_IRAN = 1;
    public static final int BUTTON_MENU_IRAN = 2;
    public static final int BUTTON_I_II_IRAN = 3;
    public static final int BUTTON_GUIDE_IRAN = 4;
    public static final int BUTTON_TEXT_IRAN = 5;
    public static final int BUTTON_STTL_IRAN = 6;
    public static final int BUTTON_INFO_IRAN = 7;
    public static final int BUTTON_INDEX_IRAN = 8;
    public static final int BUTTON_HOLD_IRAN = 9;
    public static final int BUTTON_3D_IRAN = 10;
    public static final int BUTTON_SDCARD_IRAN = 11;
    /**
     * Index 12 of IRAN_KEYS sends "NRC_ELRELIA_LINK-ONOFF".
     */
    public static final int BUTTON_VIERALINK_IRAN = 12;

    // Key names of the editable keys, a block a region, in the order of the constants above.
    private static final String[] JP_KEYS = {
            "DATA", "RECLIST", "HOLD", "MENU", "ECO", "INFO", "EPG", "OFFTIMER", "MPX", "DIGA_CTL", "CC", "GUIDE",
            "DISP_MODE", "ELRELIA_LINK", "SPLIT", "MEDIA_SERVER", "FAVORITE", "SWAP", "R_SCREEN", "3D", "INTERNET",
            "VOD", "DRIVE", "BD"};
    /**
     * Each array must match its constants in order and length. Inserting a name shifts every later
     * key onto another command.
     */
    private static final String[] EU_CIS_ASIA_KEYS = {
            "ASPECT", "MENU", "GUIDE", "TEXT", "STTL", "AD_STTL", "INFO", "HELP", "OFFTIMER", "MEDIAPLAYER",
            "SURROUND", "STILL", "3D", "SDCARD", "HOLD", "INDEX"};
    private static final String[] EU_CIS_KEYS = {
            "ASPECT", "MENU", "GUIDE", "TEXT", "STTL", "INFO", "HELP", "OFFTIMER", "MEDIAPLAYER", "SURROUND", "3D",
            "SDCARD", "HOLD", "INDEX"};
    private static final String[] ASIA_KEYS = {
            "ASPECT", "MENU", "GUIDE", "TEXT", "AD_STTL", "INFO", "HELP", "OFFTIMER", "MEDIAPLAYER", "STILL",
            "SURROUND", "3D"};
    private static final String[] TAIWAN_KEYS = {
            "ASPECT", "MENU", "GUIDE", "SAP", "INFO", "STILL", "HELP", "3D", "PICTURE", "OFFTIMER", "SDCARD"};
    private static final String[] US_KEYS = {
            "CC", "SAP", "MENU", "SLEEP", "INFO", "FORMAT", "MEDIAPLAYER", "FAVORITE", "SURROUND", "HELP", "3D",
            "SD_USB", "SDCARD", "GAME"};
    private static final String[] MEXICO_KEYS = {
            "CC", "SAP", "MENU", "SLEEP", "INFO", "FORMAT", "MEDIAPLAYER", "FAVORITE", "SURROUND", "HELP",
            "ULTRAVIVID"};
    private static final String[] LATIN_BRAZIL_KEYS = {
            "MEDIAPLAYER", "ASPECT", "MENU", "GUIDE", "SAP", "INFO", "OFFTIMER", "HELP", "STILL", "ULTRAVIVID",
            "SURROUND", "3D", "SD_USB", "SDCARD", "P_NR", "ELRELIA_LINK"};
    private static final String[] CHINA_KEYS = {
            "ASPECT", "MENU", "GUIDE", "PICTAI", "I_II", "INFO", "OFFTIMER", "HELP", "STILL", "3D", "ELRELIA_LINK"};
    private static final String[] IRAN_KEYS = {
            "MEDIAPLAYER", "ASPECT", "MENU", "I_II", "GUIDE", "TEXT", "STTL", "INFO", "INDEX", "HOLD", "3D",
            "SDCARD", "ELRELIA_LINK"};

    /**
     * Command of an editable JP key (a BUTTON_*_JP constant); "NONE" unless the TV's region is JP.
     */
    public String getJpLabel(int code) {
        // Example: with region "JP", getJpLabel(BUTTON_EPG_JP), which is getJpLabel(6), returns
        // "NRC_EPG-ONOFF".
        return regionLabel("JP", JP_KEYS, code);
    }

    /**
     * Command of an editable EU_CIS_ASIA key (a BUTTON_*_EU_CIS_ASIA constant); "NONE" unless the TV's region is EU_CIS_ASIA.
     */
    public String getEuCisAsiaLabel(int code) {
        // The block has 16 keys, so code 16 or higher returns "NONE".
        return regionLabel("EU_CIS_ASIA", EU_CIS_ASIA_KEYS, code);
    }

    /**
     * Command of an editable EU_CIS key (a BUTTON_*_EU constant); "NONE" unless the TV's region is EU_CIS.
     */
    public String getEuCisLabel(int code) {
        // The region here is "EU_CIS", although the constants end in _EU.
        return regionLabel("EU_CIS", EU_CIS_KEYS, code);
    }

    /**
     * Command of an editable ASIA key (a BUTTON_*_ASIA constant); "NONE" unless the TV's region is ASIA.
     */
    public String getAsiaLabel(int code) {
        return regionLabel("ASIA", ASIA_KEYS, code);
    }

    /**
     * Command of an editable TAIWAN key (a BUTTON_*_TAIWAN constant); "NONE" unless the TV's region is TAIWAN.
     */
    public String getTaiwanLabel(int code) {
        return regionLabel("TAIWAN", TAIWAN_KEYS, code);
    }

    /**
     * Command of an editable US key (a BUTTON_*_US constant); "NONE" unless the TV's region is US.
     */
    public String getUsLabel(int code) {
        return regionLabel("US", US_KEYS, code);
    }

    /**
     * Command of an editable MEXICO key (a BUTTON_*_MEXICO constant); "NONE" unless the TV's region is MEXICO.
     */
    public String getMexicoLabel(int code) {
        return regionLabel("MEXICO", MEXICO_KEYS, code);
    }

    /**
     * Command of an editable LATIN_BRAZIL key (a BUTTON_*_LATIN_BRAZIL constant); "NONE" unless the TV's region is LATIN_BRAZIL.
     */
    public String getLatinBrazilLabel(int code) {
        return regionLabel("LATIN_BRAZIL", LATIN_BRAZIL_KEYS, code);
    }

    /**
     * Command of an editable CHINA key (a BUTTON_*_CHINA constant); "NONE" unless the TV's region is CHINA.
     */
    public String getChinaLabel(int code) {
        return regionLabel("CHINA", CHINA_KEYS, code);
    }

    /**
     * Command of an editable IRAN key (a BUTTON_*_IRAN constant); "NONE" unless the TV's region is IRAN.
     */
    public String getIranLabel(int code) {
        return regionLabel("IRAN", IRAN_KEYS, code);
    }

    // Key names of the fixed keys of the two remote pages, indexed by remote.RemoteKey's code.
    private static final String[] POWER_KEYS = {"POWER"};
    private static final String[] DIRECTION_KEYS = {"UP", "DOWN", "LEFT", "RIGHT", "ENTER", "SUBMENU", "RETURN"};
    private static final String[] VOLUME_CHANNEL_KEYS = {
            "CH_UP", "CH_DOWN", "VOLUP", "VOLDOWN", "INPUT", "MUTE", "NETWORK", "NET_TD", "NET_BS", "NET_CS", "NET_4K"};
    private static final String[] MEDIA_KEYS = {
            "REW", "PLAY", "FF", "SKIP_PREV", "PAUSE", "SKIP_NEXT", "REC", "STOP", "30S_SKIP", "10S_BACK"};
    /**
     * Null entries mark codes with no Pad_Mode key and give "NONE". Example: code 13 gives
     * "NRC_TOOLS-ONOFF", 18 gives "NRC_APPS-ONOFF" and 0 gives "NONE".
     */
    private static final String[] PAD_MODE_KEYS = {
            null, null, null, null, null, null, null, null, null, null, null, null, null,
            "TOOLS", "EXIT", null, null, "HOME", "APPS"};
    private static final String[] COLOR_KEYS = {"BLUE", "RED", "GREEN", "YELLOW"};
    /** JP's number keys run 1 to 12; elsewhere the last three are last view, 0 and minus. */
    private static final String[] TEN_KEYS_JP = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    /**
     * Both ten-key arrays hold twelve entries, so the same codes are valid everywhere. Code 9
     * gives "NRC_10-ONOFF" on JP and "NRC_LAST_VIEW-ONOFF" elsewhere.
     */
    private static final String[] TEN_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "LAST_VIEW", "0", "MINUS"};

    /**
     * Command of a Ten_Key key of the remote pages (its RemoteKey code).
     */
    public String getTenKeyLabel(int code) {
        // The array is picked from the current region, so one code can send a different command
        // after setKeyTypes.
        return label("JP".equals(getRegion()) ? TEN_KEYS_JP : TEN_KEYS, code);
    }

    /**
     * Command of a Pad_Mode key of the remote pages (its RemoteKey code).
     */
    public String getPadModeLabel(int code) {
        // The fixed keys do not check the region; only the code decides.
        return label(PAD_MODE_KEYS, code);
    }

    /**
     * Command of a Direction key of the remote pages (its RemoteKey code).
     */
    public String getDirectionLabel(int code) {
        return label(DIRECTION_KEYS, code);
    }

    /**
     * Command of a Media key of the remote pages (its RemoteKey code).
     */
    public String getMediaLabel(int code) {
        return label(MEDIA_KEYS, code);
    }

    /**
     * Command of a Volume_Channel key of the remote pages (its RemoteKey code).
     */
    public String getVolumeChannelLabel(int code) {
        return label(VOLUME_CHANNEL_KEYS, code);
    }

    /**
     * Command of a Power key of the remote pages (its RemoteKey code).
     */
    public String getPowerLabel(int code) {
        // Only code 0 exists; any other code gives "NONE".
        return label(POWER_KEYS, code);
    }

    /**
     * Command of a Color key of the remote pages (its RemoteKey code).
     */
    public String getColorLabel(int code) {
        return label(COLOR_KEYS, code);
    }

    /**
     * A region's keys exist only on a TV whose key-type list names that region.
     */
    private String regionLabel(String region, String[] keys, int code) {
        // Compares the region only; destination and pad type play no part.
        return region.equals(getRegion()) ? label(keys, code) : "NONE";
    }

    private static String label(String[] keys, int code) {
        // Negative codes, codes past the end and null slots all give "NONE", the same as a key the
        // TV lacks, so callers need no bounds check.
        if (code < 0 || code >= keys.length || keys[code] == null) {
            return "NONE";
        }
        // Example: "VOLUP" becomes "NRC_VOLUP-ONOFF".
        return "NRC_" + keys[code] + "-ONOFF";
    }
}
