package app.dlna.control;

import android.content.Context;

import app.dmp.DmpController;
import app.upnp.UpnpController;
import app.tv.remote.TvClient;
import app.dmc.PositioningController;
import app.dlna.event.DlnaEventMessage;
import app.controlpoint.ControlPointController;

import com.zennolor.ap.tv.vieraremote3.jni.DLNACallbackManager;
import com.zennolor.ap.tv.vieraremote3.jni.DLNAConnect;
import com.zennolor.ap.tv.vieraremote3.jni.DmcPositionInfoRes;
import com.zennolor.ap.tv.vieraremote3.jni.DmcTransportInfoRes;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DLNAマネージャを担うクラス
 *
 */
public class DlnaManager implements DLNACallbackManager.CallbackListener {
    /**
     * The field names do not match the calls made on them, so check the delegated method before
     * relying on a wrapper's name.
     */
    private DmpController transport;
    private TvClient browser;
    private CopyOnWriteArrayList<DlnaListener> listeners;
    private UpnpController renderer;
    private PositioningController positioning;
    private ControlPointController controlPoint;
    private DLNACallbackManager callbackManager;
    private Context context;

    public DlnaManager(Context obj) {
        this.context = obj;
        this.renderer = new UpnpController(this.context);
        this.browser = new TvClient(this.context);
        this.transport = new DmpController(this.context);
        this.positioning = new PositioningController(this.context);
        this.controlPoint = new ControlPointController(this.context);
        // Listeners are created before registering for callbacks, so a callback fired right
        // after registration finds the list.
        this.listeners = new CopyOnWriteArrayList<>();
        // Registers this manager for native callbacks from construction on, with no matching
        // removal anywhere in this class.
        this.callbackManager = DLNACallbackManager.getInstance();
        this.callbackManager.addCallbackListener(this);
    }

    /**
     * All wrappers are synchronized on this manager, so native calls made through it never
     * overlap.
     */
    public synchronized int initialize() {
        return DLNAConnect.getInstance().init();
    }

    public synchronized void terminateConnection() {
        DLNAConnect.getInstance().terminate();
    }

    /**
     * Returns whatever terminateUpnp reports, despite the getter name.
     */
    public synchronized int getConnectionStatus() {
        return this.renderer.terminateUpnp();
    }

    /**
     * Starts the transport service and returns its result code.
     */
    public synchronized int getRendererState() {
        return this.transport.startService();
    }

    /**
     * Stops the transport service and returns its result code.
     */
    public synchronized int getTransportStatus() {
        return this.transport.stopService();
    }

    /**
     * Stops background search and returns its result code.
     */
    public synchronized int getRemoteCount() {
        return this.renderer.stopBackgroundSearch();
    }


    public synchronized int resetRegistration() {
        return this.controlPoint.getControlStatus();
    }

    public synchronized int pause(int handle) {
        return this.positioning.getMediaStatus(handle);
    }

    public synchronized int getTransportInfo(String serviceType) {
        return this.transport.connectServer(serviceType);
    }

    public synchronized int getRemoteStatus(String serviceType) {
        return this.renderer.startBackgroundSearch(serviceType);
    }


    public synchronized int getRemoteInfo(String serviceType) {
        return this.renderer.stopSubscribeEvent(serviceType);
    }

    public synchronized int getPositionStatus() {
        return this.positioning.getPositionStatus();
    }

    public synchronized int sendControlCommand(String str, String str2, String str3) {
        return this.controlPoint.sendControlCommand(str, str2, str3);
    }

    /**
     * Forwards the data to initUpnp together with the string.
     */
    public synchronized int sendCommandData(String str, byte[] data) {
        return this.renderer.initUpnp(str, data);
    }

    public synchronized int sendRemoteRequest(String serviceType, String str, String str2, String str3, String str4) {
        return this.controlPoint.sendRemoteRequest(serviceType, str, str2, str3, str4);
    }

    public synchronized int getRemoteList(int handle, String[] fields) {
        return this.renderer.getUuidData(handle, fields);
    }

    public synchronized int getPositionInfo(int handle, DmcPositionInfoRes res) {
        return this.positioning.getPositionInfo(handle, res);
    }

    public synchronized String registerContent(String str, String str2, String str3, String str4, String str5, String str6, int param7, int param8) {
        return this.controlPoint.sendUpnpRequest(str, str2, str3, str4, str5, str6, param7, param8);
    }

    /**
     * Runs searchDevice with the given flag and count, and returns its result.
     */
    public synchronized int setRemoteOption(String str, int param2, boolean param3) {
        return this.renderer.searchDevice(str, param2, param3);
    }

    public synchronized int setRemoteFlag(String str, int param2, boolean param3) {
        return this.renderer.searchDeviceOne(str, param2, param3);
    }

    public synchronized int setRemoteValue(String str, String str2) {
        return this.renderer.startSubscribeEvent(str, str2);
    }

    public synchronized int getTransportInfo(int handle, DmcTransportInfoRes res) {
        return this.positioning.getTransportInfo(handle, res);
    }

    public synchronized int getPositionCount() {
        return this.positioning.getPositionCount();
    }

    public synchronized int stop(int param1) {
        return this.positioning.getMediaInfo(param1);
    }

    public synchronized int play(int handle, String metadata) {
        return this.positioning.setMetadata(handle, metadata);
    }

    public synchronized int seek(int handle, String streamUrl) {
        return this.positioning.setStreamUrl(handle, streamUrl);
    }

    public synchronized String getRemoteUrl(String str) {
        return this.renderer.getVendorProtocol(str);
    }

    public synchronized String getStatus(String str) {
        return this.renderer.getControlUrl(str);
    }

    public synchronized int queryPlayState(String serviceType) {
        return this.controlPoint.queryPlayState(serviceType);
    }

    /**
     * Searches once for a device of this type first; a negative search result ends here with -1
     * and playback is never started.
     */
    public synchronized int setDataSource(String serviceType, int param2, String str2, String str3) {
        // Count 1 and false are fixed for this search; the caller cannot change them.
        int searchDeviceOne = this.renderer.searchDeviceOne(serviceType, 1, false);
        if (searchDeviceOne < 0) {
            return -1;
        }
        return this.positioning.startPlayback(param2, str2, str3);
    }


    public synchronized int seekTo(String serviceType) {
        return this.positioning.seekTo(serviceType);
    }

    public synchronized String getDeviceName(String serviceType) {
        return this.renderer.getSubscribeEventUrl(serviceType);
    }

    /**
     * Returns the URL base ("http://host:port/") of the device with this id.
     */
    public synchronized String getName(String udn) {
        return DLNAConnect.VRGETVENDORURLBASE(udn);
    }

    public synchronized String getServiceUrl(String str, String str2) {
        return this.renderer.getSubscribeEventServiceTypeUrl(str, str2);
    }

    public synchronized int unregisterContent(String serviceType) {
        return this.controlPoint.setPlaybackSpeed(serviceType);
    }

    /**
     * Sends an NRC string and returns nothing, regardless of the name.
     */
    public synchronized void setPairingCode(String str, String str2) {
        this.browser.sendNrcString(str, str2);
    }

    public synchronized int getUpnpValue(String str, String str2) {
        return this.browser.sendRemoteControlKey(str, str2);
    }

    public synchronized int browseChildren(String str, int[] iArr, String str2, String str3) {
        return this.browser.requestGetEncSessionId(str, iArr, str2, str3);
    }

    public synchronized String sendDeviceRequest(String str, int[] iArr, String str2, String str3) {
        return this.browser.requestAuthPinCode(str, iArr, str2, str3);
    }

    public synchronized String getDeviceData(String str, int[] iArr, String str2) {
        return this.browser.displayPinCode(str, iArr, str2);
    }

    public synchronized String getDeviceInfo(String str, String str2, String str3) {
        return this.browser.installTvApplication(str, str2, str3);
    }

    /**
     * Returns the encryption IV bytes from the browser client.
     */
    public synchronized byte[] readBuffer() {
        return this.browser.getAdIdEncIv();
    }

    /**
     * Returns the encryption key bytes from the browser client.
     */
    public synchronized byte[] readImageData() {
        return this.browser.getAdIdEncKey();
    }

    public synchronized String getContentUri(String str, String str2, String str3, String str4, String str5) {
        return this.browser.getContentDescriptionDetail(str, str2, str3, str4, str5);
    }

    public synchronized byte[] fetchThumbnail(String str, String str2) {
        return this.browser.receiveSynoVia(str, str2);
    }

    public synchronized byte[] fetchIcon(String str) {
        return this.browser.receiveHybridcast(str);
    }

    public synchronized String fetchContentData(String str, int[] param2, String str2, String str3, int param5, byte[] obj) {
        return this.browser.getContentsList(str, param2, str2, str3, param5, obj);
    }

    public synchronized int queryContentCount(String str, String str2, String str3) {
        return this.browser.launchTvApplication(str, str2, str3);
    }

    public synchronized String getContentName(String str) {
        return this.browser.getTvApplicationList(str);
    }

    public synchronized String getContentId(String str) {
        return this.browser.getVoiceTransferInfo(str);
    }

    public synchronized void resetBrowse() {
        this.browser.resetPinAuthenticateInformation();
    }

    public synchronized int browseContent(String str) {
        return this.browser.openVectorSocket(str);
    }

    public synchronized boolean hasContent(String str, String str2) {
        // Any non-negative result counts as success; only negative codes give false.
        return this.browser.sendBrowserUrl(str, str2) >= 0;
    }

    public synchronized void setTimeout(int time) {
        this.renderer.setBackgroundSearchTime(time);
    }

    public synchronized String getDeviceUuid(String str) {
        return this.browser.getSupportContents(str);
    }

    public synchronized void disableCursor() {
        this.browser.closeTcpSocket();
    }

    /**
     * Event messages go to positioning before any listener sees them, so listeners observe the
     * updated state.
     */
    @Override
    public boolean onDLNACmdCallback(int code, DlnaResponse response) {
        if (response instanceof DlnaEventMessage) {
            this.positioning.handleEvent(code, (DlnaEventMessage) response);
        }
        notifyCallbacks(code, response);
        // Always false, whatever the listeners did with the event.
        return false;
    }

    /**
     * Listeners run on the callback's thread; the iterator walks a snapshot, so listeners may be
     * added or removed meanwhile, from any thread or from inside onResponse.
     */
    public void notifyCallbacks(int code, DlnaResponse response) {
        Iterator<DlnaListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onResponse(code, response);
        }
    }

    public boolean addListener(DlnaListener listener) {
        // Null listener is rejected; the list check covers a callback arriving before construction
        // finishes.
        if (this.listeners == null || listener == null) {
            return false;
        }
        // A listener already present is not added twice, so each is notified once per event.
        if (this.listeners.contains(listener)) {
            return true;
        }
        this.listeners.add(listener);
        return true;
    }

    /**
     * Returns true for any non-null listener, even one that was never registered.
     */
    public boolean removeListener(DlnaListener listener) {
        if (listener == null || this.listeners == null) {
            return false;
        }
        this.listeners.remove(listener);
        return true;
    }

    /**
     * Dlnaコールバック
     *
     */
    public interface DlnaListener {
        void onResponse(int code, DlnaResponse response);
    }
}
