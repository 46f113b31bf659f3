package app.pin;

import android.util.Log;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;

import app.dlna.control.DlnaManager;
import app.media2.RemoteState;
import thumbnail.KindRepository;
import elrelia.support.DeviceInfoParser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Searches for TVs for the device list and connects to the one the user selects.
 *
 */
public class DeviceConnector2 {
    /** Tag to log this class. */
    private static final String TAG = "DeviceConnector2";

    /**
     * Interface to receive device polling results.
     */
    public static interface DeviceListener {
        /**
         * Provides the list of the available devices.
         *
         * @param  devices  The list of discovered devices.
         */
        void onDevicesFound(ArrayList<RemoteState> devices);

        /**
         * Provides the connection state information.
         *
         * @param  connected  Flag to indicate if the device was connected successfully.
         */
        void onConnectionChanged(boolean connected);
    }


    /** Handle to the DLNA manager. */
    DlnaManager dlnaManager = null;
    /** Timer to control device polling tasks. */
    private Timer pollTimer = null;
    /** Listener for connection state callbacks. */
    private DeviceListener listener = null;

    /**
     * Constructs with default settings.
     */
    public DeviceConnector2() {
        this.dlnaManager = ElreliaRemoteApplication.getInstance().getDlnaManager();
    }

    /**
     * Constructs with a device listener.
     *
     * @param  listener  Listener to receive device search and connection results.
     */
    public DeviceConnector2(DeviceListener listener) {
        this();
        this.listener = listener;
    }

    /**
     * Searches the network for devices with Remote services.
     *
     * @param  reset  The flag to indicate if we should refresh the device session.
     *
     * @return  An ArrayList of all the discovered Remote service devices.
     */
    private ArrayList<RemoteState> searchDevices(boolean reset) {
        ArrayList<RemoteState> devices = new ArrayList<RemoteState>();
        // A non-negative result is the number of found devices and sizes the URL array; a negative
        // one means the search failed and the list stays empty.
        int result = this.dlnaManager.searchDevice("urn:panasonic-com:device:p00RemoteController:1", 1, reset);

        if (result >= 0) {
            String[] uuids = new String[result];

            result = this.dlnaManager.getUuidData(result, uuids);

            if (result >= 0) {
                // UUIDs that resolve to no device description are skipped, so the returned list can
                // be shorter than the search count.
                for (int i = 0; i < uuids.length; i++) {
                    RemoteState device = this.findDevice(uuids[i]);
                    if (device != null) {
                        devices.add(device);
                    }
                }
            }
        }

        // While polling is active, each search schedules the next one 7 seconds later; the first
        // search resets the session and later ones do not. The check and the schedule hold the
        // same lock as stopPolling, so the timer cannot be cancelled between them.
        synchronized (this) {
            if (this.pollTimer != null) {
                this.pollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ArrayList<RemoteState> newDevices = searchDevices(false);

                        if (DeviceConnector2.this.listener != null) {
                            DeviceConnector2.this.listener.onDevicesFound(newDevices);
                        }
                    }
                }, 7000L);
            }
        }

        return devices;
    }

    /**
     * Generates a structured data model from the description of a found device.
     *
     * @param   uuid  UUID of the remote device.
     *
     * @return  The found device.
     */
    public RemoteState findDevice(String uuid) {
        if (uuid == null) return null;

        String xml = this.dlnaManager.getVendorProtocol(uuid);
        // A null response gives null rather than a partly filled device.
        return (xml != null) ? DeviceInfoParser.parseDeviceInfo(xml) : null;
    }

    /**
     * Generates a structure data model from UUID.
     *
     * @param   uuid  UUID of the remote device
     *
     * @return  The found device.
     */
    public RemoteState findDeviceByUuid(String uuid) {
        if (uuid == null) return null;

        // The UUID is prefixed with "uuid:" for the flag call, but findDevice receives the bare
        // UUID.
        int result = this.dlnaManager.searchDeviceOne("uuid:" + uuid, 1, true);
        return (result >= 0) ? this.findDevice(uuid) : null;
    }

    /**
     * Reconnects to a previously discovered device asynchronously
     * and notifies the listener upon connection change.
     *
     * @param   uuid  The UUID for the device to reconnect.
     *
     * @return  True if connection attempt started, false otherwise.
     */
    public boolean reconnect(final String uuid) {
        if (uuid == null) return false;

        Thread reconnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "reconnectDevice start");

                // The listener is added before connect, so the result callback cannot be missed;
                // it removes itself after the first result.
                ConnectionManager.getInstance().addListener(DeviceConnector2.this.connectionListener);
                ConnectionManager.getInstance().connect(uuid);

                Log.d(TAG, "reconnectDevice end");
            }
        });

        reconnectThread.start();
        return true;
    }

    /**
     * Disconnects the connected device asynchronously.
     *
     * @param  info  The structured information for the device to disconnect.
     */
    public boolean disconnectDevice(final ElreliaInformationData info) {
        // The thread only disconnects the device described by info and returns true once started,
        // not when the disconnect completes.
        Thread disconnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionManager.getInstance().disconnect(info);
            }
        });

        disconnectThread.start();

        return true;
    }

    /**
     * Starts UPnP on a new thread, passing the files directory and device key to the DLNA manager.
     */
    public void initUpnpInBackground() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ElreliaRemoteApplication app = ElreliaRemoteApplication.getInstance();

                dlnaManager.initUpnp(app.getFilesDir().getPath(), app.getDeviceKey());
            }
        });

        thread.start();
    }

    /** Connects to the given device asynchronously. */
    public boolean connectDevice(final RemoteState remote) {
        if (remote == null) return false;

        // Polling is stopped first so that a pending search cannot report devices while the
        // connection changes.
        this.stopPolling();
        KindRepository.getInstance().clear();
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "selectDevice Start");

                ElreliaInformationData infoData = new ElreliaInformationData();
                ElreliaRemoteApplication.getInstance().getInfoLoader().load(infoData);

                // An empty UUID means no device was stored, so the disconnect is skipped.
                if (!infoData.getUuid().isEmpty()) {
                    ConnectionManager.getInstance().disconnect(infoData);
                }

                ConnectionManager.getInstance().addListener(DeviceConnector2.this.connectionListener);
                ConnectionManager.getInstance().connect(remote.getUdn());

                Log.d(TAG, "selectDevice end");
            }
        });

        connectThread.start();
        return true;
    }

    /**
     * Listener for DLNA connection state callbacks.
     */
    ConnectionManager.ConnectionStateListener connectionListener = new ConnectionManager.ConnectionStateListener() {
        @Override
        public void onConnectResult(boolean result) {
            if (DeviceConnector2.this.listener != null) {
                DeviceConnector2.this.listener.onConnectionChanged(result);
            }

            ConnectionManager.getInstance().removeListener(this);
        }

        @Override
        public void onDisconnectResult(boolean result) {
        }
    };

    /**
     * Starts the device polling task.
     */
    public synchronized void startPolling() {
        if (this.pollTimer == null) {
            // A daemon timer does not keep the process alive on exit.
            this.pollTimer = new Timer(true);
        }

        // The connected device is cleared before the first search, so a new session starts without
        // a selected device.
        ConnectionManager.getInstance().clearConnectedDevice();

        this.pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ArrayList<RemoteState> newDevices = searchDevices(true);

                if (DeviceConnector2.this.listener != null) {
                    DeviceConnector2.this.listener.onDevicesFound(newDevices);
                }
            }
        }, 7000L);
    }

    /**
     * Stops the device polling task.
     */
    public synchronized void stopPolling() {
        if (this.pollTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is set to null and
            // startPolling creates a new timer; the null check in searchDevices also ends the
            // rescheduling chain.
            this.pollTimer.cancel();
            this.pollTimer.purge();
            this.pollTimer = null;
        }
    }
}
