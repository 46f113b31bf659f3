/*
 * Gives the app one object for DLNA and TV-remote work by forwarding each call to a helper built
 * from the same Context. Discovery, subscriptions and device URLs go to upnpController, renderer
 * control by int handle to dmcController, content serving to dmsController, the DMP service to
 * dmpController, and TV requests to tvClient. initialize, terminate and getUrlBase call
 * DLNAConnect directly. All these forwarding methods are synchronized on the manager, so only one
 * runs at a time per instance. Callbacks arrive through DLNACallbackManager at onDLNACmdCallback,
 * which is not synchronized; it passes event messages to dmcController and then sends every
 * response to the registered listeners.
 */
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
    private DmpController dmpController;
    private TvClient tvClient;
    /**
     * Copy-on-write, so notifyCallbacks iterates without a lock while addListener and
     * removeListener change the list from other threads; each change copies the array.
     */
    private CopyOnWriteArrayList<DlnaListener> listeners;
    private UpnpController upnpController;
    /**
     * Renderer control keyed by an int handle (play, pause, seek, stop, transport URI, position
     * and transport info), and the first receiver of event messages.
     */
    private PositioningController dmcController;
    /**
     * Content side: init, start and stop of its service, adding and removing contents, and the
     * connected TV address.
     */
    private ControlPointController dmsController;
    /**
     * Obtained from getInstance(); the constructor registers this manager with it, which is how
     * onDLNACmdCallback gets called.
     */
    private DLNACallbackManager callbackManager;
    private Context context;

    public DlnaManager(Context context) {
        this.context = context;
        // Every helper receives the same Context the manager was given.
        this.upnpController = new UpnpController(this.context);
        this.tvClient = new TvClient(this.context);
        this.dmpController = new DmpController(this.context);
        this.dmcController = new PositioningController(this.context);
        this.dmsController = new ControlPointController(this.context);
        // Listeners are created before registering for callbacks, so a callback fired right
        // after registration finds the list.
        this.listeners = new CopyOnWriteArrayList<>();
        this.callbackManager = DLNACallbackManager.getInstance();
        this.callbackManager.addCallbackListener(this);
    }

    /**
     * Goes to the DLNAConnect object from getInstance(), not to a helper, and returns its init
     * code unchanged.
     */
    public synchronized int initialize() {
        return DLNAConnect.getInstance().init();
    }

    /**
     * Returns nothing, so callers cannot see whether terminate succeeded.
     */
    public synchronized void terminate() {
        DLNAConnect.getInstance().terminate();
    }

    /**
     * Returns whatever terminateUpnp reports.
     */
    public synchronized int terminateUpnp() {
        return this.upnpController.terminateUpnp();
    }

    /**
     * Starts the player (DMP) service and returns its result code.
     */
    public synchronized int startDmp() {
        return this.dmpController.startService();
    }

    /**
     * Stops the player (DMP) service and returns its result code.
     */
    public synchronized int stopDmp() {
        return this.dmpController.stopService();
    }

    public synchronized int stopBackgroundSearch() {
        return this.upnpController.stopBackgroundSearch();
    }


    public synchronized int stopDms() {
        return this.dmsController.stopService();
    }

    /**
     * Like stop, play and seek, this acts on whatever handle selects in dmcController and passes
     * the controller's code back unchanged.
     */
    public synchronized int pause(int handle) {
        return this.dmcController.pause(handle);
    }

    public synchronized int connectDmpServer(String dmsUdn) {
        return this.dmpController.connectServer(dmsUdn);
    }

    public synchronized int startBackgroundSearch(String deviceId) {
        return this.upnpController.startBackgroundSearch(deviceId);
    }


    public synchronized int stopSubscribeEvent(String subscriptionId) {
        return this.upnpController.stopSubscribeEvent(subscriptionId);
    }

    public synchronized int stopDmc() {
        return this.dmcController.stopService();
    }

    public synchronized int initDms(String video, String image, String audio) {
        return this.dmsController.initService(video, image, audio);
    }

    /**
     * Forwards the files directory and the device key to initUpnp.
     */
    public synchronized int initUpnp(String filesDir, byte[] deviceKey) {
        return this.upnpController.initUpnp(filesDir, deviceKey);
    }

    public synchronized int startDms(String name, String numFiles, String numFolder, String ifaceName, String location) {
        return this.dmsController.startService(name, numFiles, numFolder, ifaceName, location);
    }

    public synchronized int getUuidData(int count, String[] uuidList) {
        return this.upnpController.getUuidData(count, uuidList);
    }

    /**
     * res is passed by reference, so anything the controller sets on it is visible to the caller
     * after return; the same holds for getTransportInfo.
     */
    public synchronized int getPositionInfo(int handle, DmcPositionInfoRes res) {
        return this.dmcController.getPositionInfo(handle, res);
    }

    public synchronized String registerContent(String fileName, String filePath, String contentId, String folderId, String parentFolderId, String resolution, int bitrate, int time) {
        return this.dmsController.addContents(fileName, filePath, contentId, folderId, parentFolderId, resolution, bitrate, time);
    }

    public synchronized int searchDevice(String searchTarget, int mx, boolean searchFlag) {
        return this.upnpController.searchDevice(searchTarget, mx, searchFlag);
    }

    public synchronized int searchDeviceOne(String deviceId, int mx, boolean searchFlag) {
        return this.upnpController.searchDeviceOne(deviceId, mx, searchFlag);
    }

    public synchronized int startSubscribeEvent(String subscriptionId, String subscribeEventUrl) {
        return this.upnpController.startSubscribeEvent(subscriptionId, subscribeEventUrl);
    }

    public synchronized int getTransportInfo(int handle, DmcTransportInfoRes res) {
        return this.dmcController.getTransportInfo(handle, res);
    }

    public synchronized int startDmc() {
        return this.dmcController.startService();
    }

    public synchronized int stop(int handle) {
        return this.dmcController.stop(handle);
    }

    public synchronized int play(int handle, String speed) {
        return this.dmcController.play(handle, speed);
    }

    public synchronized int seek(int handle, String target) {
        return this.dmcController.seek(handle, target);
    }

    public synchronized String getVendorProtocol(String deviceId) {
        return this.upnpController.getVendorProtocol(deviceId);
    }

    public synchronized String getControlUrl(String deviceId) {
        return this.upnpController.getControlUrl(deviceId);
    }

    public synchronized int setConnectedDeviceAddress(String tvAddress) {
        return this.dmsController.setConnectedDeviceAddress(tvAddress);
    }

    public synchronized int setDataSource(String dmrUdn, int handle, String url, String metadata) {
        // Looks up the renderer by dmrUdn first, with mx 1 and searchFlag false, before any URI is
        // set.
        int searchDeviceOne = this.upnpController.searchDeviceOne(dmrUdn, 1, false);
        // Any negative search result, say -3, becomes -1 and setAvTransportUri is skipped; a
        // result of 0 or a positive value goes on.
        if (searchDeviceOne < 0) {
            return -1;
        }
        // The URI goes to the target chosen by handle; dmrUdn serves only the lookup above.
        return this.dmcController.setAvTransportUri(handle, url, metadata);
    }


    public synchronized int connectRenderer(String dmrUdn) {
        return this.dmcController.connectRenderer(dmrUdn);
    }

    public synchronized String getSubscribeEventUrl(String deviceId) {
        return this.upnpController.getSubscribeEventUrl(deviceId);
    }

    /**
     * Returns the URL base ("http://host:port/") of the device with this id.
     */
    public synchronized String getUrlBase(String udn) {
        // A static DLNAConnect call, unlike the neighbouring URL getters that go through
        // upnpController.
        return DLNAConnect.VRGETVENDORURLBASE(udn);
    }

    public synchronized String getSubscribeEventServiceTypeUrl(String deviceId, String serviceType) {
        return this.upnpController.getSubscribeEventServiceTypeUrl(deviceId, serviceType);
    }

    public synchronized int unregisterContent(String contentUrl) {
        return this.dmsController.removeContents(contentUrl);
    }

    /**
     * Sends an NRC string and returns nothing.
     */
    public synchronized void sendNrcString(String url, String text) {
        this.tvClient.sendNrcString(url, text);
    }

    public synchronized int sendRemoteControlKey(String url, String key) {
        return this.tvClient.sendRemoteControlKey(url, key);
    }

    /**
     * rc is an array, so the callee can write into it and the caller sees the change; the same
     * holds for rc in requestAuthPinCode and displayPinCode and for startIndex in getContentsList.
     */
    public synchronized int requestGetEncSessionId(String url, int[] rc, String appId, String keyword) {
        return this.tvClient.requestGetEncSessionId(url, rc, appId, keyword);
    }

    public synchronized String requestAuthPinCode(String url, int[] rc, String pin, String session) {
        return this.tvClient.requestAuthPinCode(url, rc, pin, session);
    }

    public synchronized String displayPinCode(String url, int[] rc, String name) {
        return this.tvClient.displayPinCode(url, rc, name);
    }

    public synchronized String installTvApplication(String url, String typeName, String packageName) {
        return this.tvClient.installTvApplication(url, typeName, packageName);
    }

    /**
     * Returns the encryption IV bytes from the TV client.
     */
    public synchronized byte[] getAdIdEncIv() {
        return this.tvClient.getAdIdEncIv();
    }

    /**
     * Returns the encryption key bytes from the TV client.
     */
    public synchronized byte[] getAdIdEncKey() {
        return this.tvClient.getAdIdEncKey();
    }

    public synchronized String getContentDescriptionDetail(String url, String uuid, String filter, String dirptr, String response) {
        return this.tvClient.getContentDescriptionDetail(url, uuid, filter, dirptr, response);
    }

    public synchronized byte[] receiveSynoVia(String url, String port) {
        return this.tvClient.receiveSynoVia(url, port);
    }

    public synchronized byte[] receiveHybridcast(String url) {
        return this.tvClient.receiveHybridcast(url);
    }

    public synchronized String getContentsList(String url, int[] startIndex, String filter, String sort, int count, byte[] flag) {
        return this.tvClient.getContentsList(url, startIndex, filter, sort, count, flag);
    }

    public synchronized int launchTvApplication(String url, String typeName, String packageName) {
        return this.tvClient.launchTvApplication(url, typeName, packageName);
    }

    public synchronized String getTvApplicationList(String url) {
        return this.tvClient.getTvApplicationList(url);
    }

    public synchronized String getVoiceTransferInfo(String url) {
        return this.tvClient.getVoiceTransferInfo(url);
    }

    public synchronized void resetPinAuthenticateInformation() {
        this.tvClient.resetPinAuthenticateInformation();
    }

    public synchronized int openVectorSocket(String url) {
        return this.tvClient.openVectorSocket(url);
    }

    public synchronized boolean sendBrowserUrl(String url, String pageUrl) {
        // Turns the int result into a boolean: 0 or 5 gives true, -1 gives false.
        return this.tvClient.sendBrowserUrl(url, pageUrl) >= 0;
    }

    public synchronized void setBackgroundSearchTime(int time) {
        this.upnpController.setBackgroundSearchTime(time);
    }

    public synchronized String getSupportContents(String url) {
        return this.tvClient.getSupportContents(url);
    }

    public synchronized void disableCursor() {
        // Only closes the TV client's TCP socket; no other state in the manager changes.
        this.tvClient.closeTcpSocket();
    }

    /**
     * Event messages go to the DMC controller before any listener sees them, so listeners observe the
     * updated state.
     */
    @Override
    public boolean onDLNACmdCallback(int code, DlnaResponse response) {
        // instanceof is false for null and for plain DlnaResponse objects, so those skip
        // handleEvent and go straight to the listeners.
        if (response instanceof DlnaEventMessage) {
            this.dmcController.handleEvent(code, (DlnaEventMessage) response);
        }
        // This method is not synchronized, so delivery does not wait for a thread that is inside
        // one of the synchronized calls.
        notifyCallbacks(code, response);
        // Returns false for every callback, whatever the listeners did.
        return false;
    }

    /**
     * Listeners run on the callback's thread; the iterator walks a snapshot, so listeners may be
     * added or removed meanwhile, from any thread or from inside onResponse.
     */
    public void notifyCallbacks(int code, DlnaResponse response) {
        Iterator<DlnaListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            // A listener that throws ends the loop, and the exception reaches onDLNACmdCallback's
            // caller, so later listeners miss this response.
            it.next().onResponse(code, response);
        }
    }

    public boolean addListener(DlnaListener listener) {
        // A null listener is refused with false.
        if (this.listeners == null || listener == null) {
            return false;
        }
        // A listener already in the list is not added again but still gets true, so it receives
        // each response once.
        if (this.listeners.contains(listener)) {
            return true;
        }
        this.listeners.add(listener);
        return true;
    }

    public boolean removeListener(DlnaListener listener) {
        if (listener == null || this.listeners == null) {
            return false;
        }
        // Returns true whether or not the listener was in the list.
        this.listeners.remove(listener);
        return true;
    }

    /**
     * Dlnaコールバック
     *
     */
    public interface DlnaListener {
        /**
         * code is the callback code as received; response may be a DlnaEventMessage that
         * dmcController has already handled.
         */
        void onResponse(int code, DlnaResponse response);
    }
}
