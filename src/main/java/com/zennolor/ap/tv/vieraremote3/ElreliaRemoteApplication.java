package com.zennolor.ap.tv.vieraremote3;

import android.app.Application;
import android.util.Base64;

import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

import java.security.SecureRandom;

import app.dlna.control.DlnaManager;
import app.log.Logger;
import app.pin.ConnectionManager;
import app.pin.PinStore;
import app.remote.AdvertisingLicenseStore;
import prefs.SettingsStore;

/**
 * The application: holds the one DlnaManager, the stored-TV record, the pairing store and the
 * flavour flags, and starts the connection watch.
 */
public class ElreliaRemoteApplication extends Application {
    /**
     * Prefix for this class's Logger lines.
     */
    private static final String TAG = "ElreliaRemoteApplication";

    /**
     * Build flavour: "gbl" (global) here, "jp" for the Japanese build.
     */
    private static final String FLAVOR = "gbl";

    /**
     * Set only in onCreate. Application.onCreate runs before any activity, so activities can rely
     * on getInstance.
     */
    private static ElreliaRemoteApplication instance;

    private DlnaManager dlnaManager;
    private AppInfoLoader infoLoader;
    private PinStore pinStore;
    private AdvertisingLicenseStore licenseStore;
    private boolean withoutDevice = false;

    public static ElreliaRemoteApplication getInstance() {
        return instance;
    }

    /**
     * True in the Japanese (JP) flavour.
     */
    public static boolean isDebugBuild() {
        return FLAVOR.equals("jp");
    }

    /**
     * True in the global (GBL) flavour.
     */
    public static boolean isReleaseBuild() {
        return FLAVOR.equals("gbl");
    }

    public static boolean isJapanRegion() {
        return isDebugBuild();
    }

    public static boolean checkEuRegion() {
        return isReleaseBuild();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the managers below are built, so anything they start can already reach
        // getInstance.
        instance = this;
        // Built here on the main thread: DlnaManager is the first to touch DLNACallbackManager,
        // whose Handler binds to the thread that creates it.
        this.dlnaManager = new DlnaManager(this);
        this.infoLoader = new AppInfoLoader(this);
        this.pinStore = new PinStore(this);
        this.licenseStore = new AdvertisingLicenseStore(this);
        // Stopped again in onTerminate.
        ConnectionManager.getInstance().register();
        // The phone's photo HTTP server, serving a folder under the app's files.
        HttpdManager.getInstance().init(this, getFilesDir().getPath() + "/httpd/");
        HttpdManager.getInstance().startServer();
        Logger.logVerbose(TAG, "onCreate");
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes. On devices, the watch and the
        // server end with the process.
        ConnectionManager.getInstance().unregister();
        HttpdManager.getInstance().stopServer();
        super.onTerminate();
    }

    public DlnaManager getDlnaManager() {
        return dlnaManager;
    }

    public AppInfoLoader getInfoLoader() {
        return infoLoader;
    }

    public AppInfoLoader getInformationStore() {
        return infoLoader;
    }

    public PinStore getPinStore() {
        return pinStore;
    }

    public AdvertisingLicenseStore getDebugLogger() {
        return licenseStore;
    }

    /**
     * Returns the key the UPnP stack is started with: made once per install and kept in the
     * settings.
     */
    public synchronized byte[] getDeviceKey() {
        SettingsStore settings = SettingsStore.getInstance(this);
        String stored = settings.getString("KEY_DEVICE_KEY");
        // First call on a new install: 16 random bytes are kept as 24 Base64 characters without
        // line breaks. The method is synchronized so two first calls cannot each store a different
        // key.
        if (stored == null || stored.isEmpty()) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            settings.putString("KEY_DEVICE_KEY", stored);
        }
        // Each call decodes the stored text again and returns a new array.
        return Base64.decode(stored, Base64.NO_WRAP);
    }

    /**
     * True while the user goes on without a TV.
     */
    public boolean isWithoutDevice() {
        return withoutDevice;
    }

    public void setWithoutDevice(boolean withoutDevice) {
        this.withoutDevice = withoutDevice;
    }

    /**
     * The background-music setting: false releases the local player when the app goes to the
     * background.
     */
    public boolean isBackgroundMusicEnabled() {
        // Defaults to on while the setting was never saved.
        return SettingsStore.getInstance(this).getBooleanOr("KEY_SAVE_SETTING_BACKGROUND_MUSIC_PLAYBACK", true);
    }

    /**
     * True when the stored TV speaks an NRC version below 2.0.
     */
    public boolean isOldFirmware() {
        ElreliaInformationData data = new ElreliaInformationData();
        infoLoader.load(data);
        // No stored TV (empty uuid) never counts as old, whatever the version field holds. With a
        // uuid, version 1.9 gives true and 2.0 gives false.
        return !data.getUuid().isEmpty() && data.getNrcVersion() < 2.0f;
    }

    /**
     * True in the Japanese flavour or when the stored TV is a Japanese one.
     */
    public boolean isJapanDevice() {
        ElreliaInformationData data = new ElreliaInformationData();
        infoLoader.load(data);
        return isDebugBuild() || Destinations.isJapan(data.getDestination());
    }
}
