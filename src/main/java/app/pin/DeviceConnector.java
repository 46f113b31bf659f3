/*
 * Performs the blocking steps of connecting to and disconnecting from a TV through DlnaManager,
 * and reports each outcome to one DeviceConnectionListener. connect, disconnect, reconnect and
 * terminateConnection share a one-permit semaphore taken with tryAcquire, so at most one of them
 * runs at a time and overlapping calls are dropped. A connection finds the device by UUID, parses
 * its saved description into a RemoteState, starts the Dmp, Dmc and Dms roles, points the
 * controller at the device's host, starts a background search for it and subscribes to its events.
 * Success, and so saving the state, depends only on the nrc subscription result.
 */
package app.pin;

import android.os.Build;
import android.util.Log;

import com.zennolor.ap.tv.vieraremote3.AppInfoLoader;
import com.zennolor.ap.tv.vieraremote3.Destinations;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

import java.util.concurrent.Semaphore;

import app.dlna.control.DlnaManager;
import app.log.Logger;
import app.media2.RemoteState;
import elrelia.support.DeviceInfoParser;
import elrelia.support.UrlUtils;

public class DeviceConnector
{
    private static final String TAG = "DeviceConnector";
    /**
     * Static, so it is shared by all instances; it holds the UUID whose background search is
     * running so that connectToUuid does not restart it for the same device.
     */
    private static String lastUuid;
    private DeviceConnectionListener listener = null;
    private DlnaManager controller;
    private Semaphore operationLock = new Semaphore(1);

    public DeviceConnector() {
        this.controller = ElreliaRemoteApplication.getInstance().getDlnaManager();
    }

    /**
     * These init results are ignored by cleanup.
     */
    private int initDlnaStack() { return this.controller.initialize(); }

    /**
     * Passes the app's files directory path and the device key to the controller.
     */
    private int initUpnp()
    {
        final ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        final String path = application.getFilesDir().getPath();
        final byte[] deviceKey = application.getDeviceKey();
        return this.controller.initUpnp(path, deviceKey);
    }

    /**
     * Called on the thread running the operation while the semaphore is still held, so a connector
     * call made from the listener is dropped.
     */
    private void notifyConnect(boolean result)
    {
        if (this.listener != null) {
            this.listener.onConnectDevice(result);
        }
    }

    private void notifyDisconnect(final boolean isSuccess)
    {
        if (this.listener != null)
            this.listener.onDisconnectDevice( isSuccess);
    }

    private void saveConnection(RemoteState remoteState)
    {
        if (remoteState == null)
            return;

        Log.d(TAG, "saveConnectedInformation start");
        final ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        application.getInfoLoader().save(remoteState);
        Log.d(TAG, "saveConnectedInformation end");
    }

    private int setConnectedDevice(String tvAddress) {
        return this.controller.setConnectedDeviceAddress(tvAddress);
    }

    /**
     * Returns -1 for a null UUID or when that UUID's search is already running. For example, with
     * lastUuid "A", a call with "A" returns -1 without restarting, while "B" stops the old search,
     * records "B" and starts a search for "uuid:B". startConnection ignores the result.
     */
    private int connectToUuid(String uuid)
    {
        if (uuid == null) {
            return -1;
        }

        if (DeviceConnector.lastUuid != null)
        {
            if (uuid.equals(DeviceConnector.lastUuid)) {
                return -1;
            }
            this.clearConnectedUuid();
        }

        DeviceConnector.lastUuid = uuid;
        this.controller.setBackgroundSearchTime(10000);
        return this.controller.startBackgroundSearch("uuid:" + uuid);
    }

    /**
     * The stop comes first, so a null renderer UDN returns -1 with the Dmc role left stopped.
     */
    private int setupDmc(RemoteState remoteState)
    {
        this.controller.stopDmc();

        final String title = remoteState.getDmrUdn();
        if (title == null)
            return -1;

        this.controller.searchDeviceOne(title, 1, false);
        this.controller.startDmc();
        return this.controller.connectRenderer(title);
    }

    /**
     * Mirrors setupDmc: with a null server UDN the Dmp role stays stopped and -1 is returned.
     */
    private int setupDmp(RemoteState remoteState)
    {
        this.controller.stopDmp();

        final String baseUrl = remoteState.getDmsUdn();
        if (baseUrl == null)
            return -1;

        this.controller.searchDeviceOne(baseUrl, 1, false);
        this.controller.startDmp();
        return this.controller.connectDmpServer(baseUrl);
    }

    /**
     * The return values of setupDmp, setupDmc and setupDms are ignored; only a non-negative
     * subscribeAll result counts as success. A device that cannot be found reports false without
     * saving anything.
     */
    private void startConnection(String uuid)
    {

        boolean isSuccess = false;
        final RemoteState connectedDevice = this.findDevice(uuid);
        if (connectedDevice != null)
        {
            // Key types and region rules come from the found device and are applied before any
            // role is started.
            Destinations.getInstance().setKeyTypes(connectedDevice.getKeyTypes());
            AppInfoLoader.applyRegionRules(connectedDevice);

            if (connectedDevice.isDms())
                this.setupDmp(connectedDevice);

            // Cursor-capable devices get a vector socket opened on their control URL.
            if (connectedDevice.isCursor())
            {
                this.controller.openVectorSocket(this.controller.getControlUrl(connectedDevice.getUdn()));
            }

            this.setupDmc( connectedDevice);
            this.setupDms();

            Logger.logVerbose(DeviceConnector.TAG, "startConnection : " + UrlUtils.extractHost(connectedDevice.getUrlBase()));
            Logger.logVerbose(DeviceConnector.TAG, "startConnection setConnectedDevice result : " +
                    this.setConnectedDevice(UrlUtils.extractHost(connectedDevice.getUrlBase())));

            this.connectToUuid(connectedDevice.getUdn());
            final int err = this.subscribeAll(connectedDevice);
            Logger.logVerbose(DeviceConnector.TAG, "subscribeResult = " + err);

            if (err >= 0)
                isSuccess = true;
        }

        if (isSuccess)
            this.saveConnection( connectedDevice);

        this.notifyConnect(isSuccess);
    }

    /**
     * Null data reports failure and stops nothing. Otherwise subscriptions end before the roles
     * stop, and success is reported whatever the controller calls return.
     */
    private void disconnectDevice(ElreliaInformationData data)
    {
        Log.d(TAG, "disconnectDevice start");
        if (data == null) {
            this.notifyDisconnect(false);
            return;
        }
        this.unsubscribeAll();

        if (data.isDms())
            this.controller.stopDmp();

        if (data.isCursor())
            this.controller.disableCursor();

        this.controller.stopDmc();
        this.controller.stopDms();
        this.notifyDisconnect(true);
        Log.d(TAG, "disconnectDevice end");
    }

    /**
     * A negative initDms result is returned without starting the server; the phone's model name is
     * passed to startDms.
     */
    private int setupDms()
    {
        this.controller.stopDms();
        final int err = this.controller.initDms("VIDEO", "IMAGE", "AUDIO");
        if(err < 0)
            return err;

        return this.controller.startDms(Build.MODEL, null, null, null, null);
    }

    /**
     * Only the nrc subscription result is returned; renderer and server subscription results are
     * discarded. The dms subscription is made when any of the three server flags is set.
     */
    private int subscribeAll(RemoteState remoteState)
    {
        Logger.logVerbose(DeviceConnector.TAG, "startSubScribe");
        Log.d(TAG, "startSubscribeAll start");

        final int err = this.controller.startSubscribeEvent("nrc", this.controller.getSubscribeEventUrl( remoteState.getUdn()));

        if (remoteState.isDmr())
        {
            this.controller.startSubscribeEvent("dmr_volume", this.controller.getSubscribeEventUrl(remoteState.getDmrUdn()));
            this.controller.startSubscribeEvent("dmr_transport_state", this.controller.getSubscribeEventServiceTypeUrl(remoteState.getDmrUdn(), "urn:schemas-upnp-org:service:AVTransport:1"));
        }

        if (remoteState.isDms() || remoteState.isDms720p() || remoteState.isVgaDms())
            this.controller.startSubscribeEvent("dms", this.controller.getSubscribeEventUrl(remoteState.getDmsUdn()));

        Log.d(TAG, "startSubscribeAll end");
        return err;
    }

    /**
     * All four event names are stopped whether or not each one was started.
     */
    private void unsubscribeAll()
    {
        this.controller.stopSubscribeEvent("dms");
        this.controller.stopSubscribeEvent("dmr_transport_state" );
        this.controller.stopSubscribeEvent("dmr_volume");
        this.controller.stopSubscribeEvent("nrc");
    }

    private void terminateDlnaStack() { this.controller.terminate(); }

    private int terminateUpnp() { return this.controller.terminateUpnp(); }

    /**
     * tryAcquire does not wait: a call made while another operation holds the lock is dropped with
     * no notification. The lock is released even when a step throws.
     */
    public void connect(String uuid)
    {
        if (this.operationLock.tryAcquire())
        {
            try {
                this.startConnection( uuid);
            } finally {
                this.operationLock.release();
            }
        }
    }

    public void disconnect(final ElreliaInformationData data)
    {
        if (this.operationLock.tryAcquire()) {
            try {
                this.disconnectDevice( data);
            } finally {
                this.operationLock.release();
            }
        }
    }

    /**
     * Returns null for a null UUID or when the controller has no vendor protocol XML for it.
     */
    public RemoteState getSavedDevice(String uuid)
    {
        if (uuid == null)
            return null;

        final String xml = this.controller.getVendorProtocol(uuid);
        RemoteState remoteState = null;
        if (xml != null)
            remoteState = DeviceInfoParser.parseDeviceInfo( xml);

        return remoteState;
    }

    /**
     * A negative search result yields null without reading the saved description.
     */
    public RemoteState findDevice(String uuid)
    {
        if (uuid == null)
            return null;

        final int err = this.controller.searchDeviceOne("uuid:" + uuid, 1, true);
        if (err < 0)
            return null;

        final RemoteState connectedDevice = this.getSavedDevice(uuid);
        return connectedDevice;
    }

    /**
     * Throws on null data since getUuid is called unguarded, releasing the lock first; the
     * disconnect step only runs when the manager reports CONNECT.
     */
    public void reconnect(ElreliaInformationData data)
    {
        if (this.operationLock.tryAcquire())
        {
            try {
                if(ConnectionManager.getInstance().getConnectState() == ConnectionManager.ConnectState.CONNECT)
                    this.disconnectDevice( data);
                this.cleanup();
                // Cleanup must precede the new connection so it starts from a freshly started DLNA stack
                // and UPnP.
                this.startConnection(data.getUuid());
            } finally {
                this.operationLock.release();
            }
        }
    }

    /**
     * UPnP is shut down before the DLNA stack and brought up after it; every result is ignored.
     */
    public void cleanup()
    {
        this.terminateUpnp();
        this.terminateDlnaStack();
        this.initDlnaStack();
        this.initUpnp();
    }

    public void setListener(DeviceConnectionListener listener) { this.listener = listener; }

    /**
     * After this call, connectToUuid starts a new search even for the UUID that was last used.
     */
    public int clearConnectedUuid()
    {
        DeviceConnector.lastUuid = null;
        return this.controller.stopBackgroundSearch();
    }

    /**
     * If another operation holds the lock, nothing is torn down and only the log lines run.
     * Otherwise disconnectDevice notifies the listener before the search and stacks are stopped.
     */
    public void terminateConnection()
    {
        Log.d(TAG, "terminateConnectDevice start");
        if (this.operationLock.tryAcquire())
        {
            try {
                final ElreliaInformationData data = new ElreliaInformationData();
                ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
                this.disconnectDevice(data);
                this.clearConnectedUuid();
                this.terminateUpnp();
                this.terminateDlnaStack();
            } finally {
                this.operationLock.release();
            }
        }

        Log.d(TAG, "terminateConnectDevice end");
    }

    public interface DeviceConnectionListener
    {
        void onDisconnectDevice(boolean isSuccess);

        void onConnectDevice(boolean isSuccess);
    }
}
