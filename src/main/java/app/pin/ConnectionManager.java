/*
 * Tracks whether the app is connected to the stored TV and drives connecting and disconnecting
 * through a single DeviceConnector. Triggers come from SSDP messages via NotifyDispatcher, from
 * native search events and from network callbacks, and any of them may start a worker thread that
 * loads the saved device info and calls the connector. The connector answers through
 * onConnectDevice and onDisconnectDevice, which run the pairing session check, set the shared
 * state under stateLock and post the outcome to registered listeners on the main thread. SSDP
 * listening begins when the singleton is built, but search-event and network callbacks only arrive
 * after register.
 */
package app.pin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.connect.NetworkManager;
import com.zennolor.ap.tv.vieraremote3.data.ElreliaInformationData;
import com.zennolor.ap.tv.vieraremote3.jni.DLNACallbackManager;

import java.util.ArrayList;
import java.util.List;

import app.dlna.control.DlnaManager;
import thumbnail.KindRepository;
import app.media2.NotifyDispatcher;
import app.media2.ScreenEvent;
import app.upnp.DeviceInfo;

public class ConnectionManager implements NotifyDispatcher.PhotoListener, DeviceConnector.DeviceConnectionListener, NetworkManager.ConnectionListener
{
    private static final String TAG = "ConnectionManager";
    /**
     * Created eagerly when the class loads, and the constructor reaches into the application for
     * its DlnaManager through DeviceConnector, so the application instance must exist before this
     * class is first used.
     */
    private static ConnectionManager INSTANCE = new ConnectionManager();

    /**
     * listLock guards listeners during add, remove and notification; stateLock separately guards
     * connectState, so reading the state never waits on listener work.
     */
    private final Object listLock = new Object();
    private List<ConnectionStateListener> listeners = new ArrayList<>();
    private Object stateLock = new Object();

    /**
     * Event codes are matched against the ConnectState codes: 1 (CONNECT) starts a full reconnect
     * and 0 (DISCONNECT) a disconnect, while any other code, including -1, is ignored.
     */
    private DLNACallbackManager.NotifySearchEventListener searchEventListener = new DLNACallbackManager.NotifySearchEventListener()
    {
        @Override
        public void notifySearchEvent(int eventCode)
        {
            if (eventCode == ConnectState.CONNECT.getCode())
            {
                Log.d(ConnectionManager.getTag(), "Background Connect");
                ConnectionManager.this.reconnectInBackground();
            }
            else if (eventCode == ConnectState.DISCONNECT.getCode())
            {
                Log.d(ConnectionManager.getTag(), "Background Disconnect");
                ConnectionManager.this.startDisconnectionAsync();
            }
        }
    };

    /**
     * Sole route to the DLNA operations; it reports every result back to this object as its
     * listener.
     */
    private DeviceConnector connector;

    private ConnectState connectState = ConnectState.DISCONNECT;

    /**
     * Set while the phone's own player plays on with the app in the background.
     */
    private boolean suppressed;

    private ConnectionManager()
    {
        NotifyDispatcher.getInstance().addSsdpListener(this);
        this.connector = new DeviceConnector();
        this.connector.setListener(this);
    }

    static String getTag() { return TAG; }

    /**
     * The connector runs on a new thread so the caller, such as an SSDP callback, is not held up;
     * the info is reloaded so the currently stored UUID is used.
     */
    private void startConnectionAsync() {
        new Thread(new Runnable() {
            public void run()
            {
                final ElreliaInformationData data = new ElreliaInformationData();
                ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
                ConnectionManager.this.connector.connect(data.getUuid());
            }
        }).start();
    }

    private void startDisconnectionAsync() {
        new Thread(new Runnable() {
            public void run()
            {
                final ElreliaInformationData data = new ElreliaInformationData();
                ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
                ConnectionManager.this.connector.disconnect(data);
            }
        }).start();
    }

    public static ConnectionManager getInstance() {
        return ConnectionManager.INSTANCE;
    }

    /**
     * Posts one Runnable per listener to the main looper, so each listener is called on the UI
     * thread in registration order after this method has returned; the lock covers only the loop
     * that posts them.
     */
    private void notifyConnectResult(final boolean isSuccess)
    {
        synchronized (this.listLock)
        {
            for (final ConnectionStateListener observer : this.listeners)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() { observer.onConnectResult(isSuccess); }
                });
            }
        }
    }

    private void notifyDisconnectResult(final boolean isSuccess)
    {
        synchronized (this.listLock)
        {
            for (final ConnectionStateListener observer : this.listeners)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    public void run() { observer.onDisconnectResult( isSuccess); }
                } );
            }
        }
    }

    /**
     * Through connector.reconnect: tears down an existing connection, restarts the stacks and
     * connects to the stored UUID; it does nothing if another connector operation holds the lock.
     */
    private void reconnectInBackground()
    {
        new Thread(new Runnable() {
            public void run() {
                final ElreliaInformationData data = new ElreliaInformationData();
                ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
                ConnectionManager.this.connector.reconnect(data);
            }
        }).start();
    }

    /**
     * Returns 0 on success or when the device's NRC version is below 4.0, -1 when no valid stored
     * app ID and keyword exist, otherwise the session request result.
     */
    private int connectDevice()
    {
        final ElreliaRemoteApplication application = ElreliaRemoteApplication.getInstance();
        final PinStore pinStore = application.getPinStore();
        final ElreliaInformationData data = new ElreliaInformationData();
        application.getInfoLoader().load(data);

        // For example, a TV reporting version 3.5 skips pairing entirely and the method returns 0,
        // so onConnectDevice treats the link as connected.
        if(data.getNrcVersion() >= 4.0f) {
            final String uuid = data.getUuid();
            final String appId = pinStore.getAppId(uuid);
            final String keyword = pinStore.getKeyword(uuid);
            // Returning -1 here makes onConnectDevice set DISCONNECT and report failure to
            // listeners.
            if (!pinStore.isValid(appId, keyword)) {
                return -1;
            }

            final DlnaManager dlnaManager = application.getDlnaManager();
            // One-element array used as an out parameter that requestGetEncSessionId fills with
            // its result code.
            final int[] rc = new int[1];
            dlnaManager.requestGetEncSessionId(dlnaManager.getControlUrl(uuid), rc, appId, keyword);

            // Result 606 clears the stored pairing for this UUID and resets the PIN information
            // and loaded info, so the next attempt starts unpaired; 606 is still returned and counts as
            // failure.
            if (rc[0] == 606)
            {
                application.getPinStore().clear(uuid);
                application.getDlnaManager().resetPinAuthenticateInformation();
                application.getInfoLoader().reset();
            }

            return rc[0];
        }

        return 0;
    }

    /**
     * Fills KindRepository with the video services the connected TV supports (its tabs on the
     * swipe-share page).
     */
    private void loadKinds()
    {
        final DlnaManager dlnaManager = ElreliaRemoteApplication.getInstance().getDlnaManager();
        final ElreliaInformationData data = new ElreliaInformationData();
        ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);
        // Called only after a successful connect in onConnectDevice, so the control URL is that of
        // the device just connected.
        KindRepository.getInstance().load(dlnaManager.getSupportContents(dlnaManager.getControlUrl(data.getUuid())));
    }

    /**
     * Synchronized on this, the same monitor as the two result callbacks, so an SSDP message waits
     * until a running result callback finishes; messages for any other UUID are ignored.
     */
    private synchronized void handleSsdpMessage(DeviceInfo ssdpMessage)
    {
        final ElreliaInformationData data = new ElreliaInformationData();
        ElreliaRemoteApplication.getInstance().getInfoLoader().load(data);

        if (ssdpMessage.getUuid().equals(data.getUuid())) {
            switch (ssdpMessage.getSsdpType()) {
                // Alive and m-search connect only from DISCONNECT, so repeats while connected, or
                // while the state is NONE, start nothing.
                case 0: // alive
                    Log.d(TAG, "alive");
                    if (this.getConnectState() != ConnectState.DISCONNECT) {
                        break;
                    }

                    this.startConnectionAsync();
                    break;
                // Bye-bye disconnects only from CONNECT; in any other state it is ignored.
                case 1: // bye-bye
                    Log.d(TAG, "bye-bye");
                    if (this.getConnectState() == ConnectState.CONNECT)
                        this.startDisconnectionAsync();
                    break;
                case 2: // m-search
                    Log.d(TAG, "m-search");
                    if (this.getConnectState() != ConnectState.DISCONNECT) {
                        break;
                    }

                    this.startConnectionAsync();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onSsdpMessage(DeviceInfo ssdpMessage) {
        this.handleSsdpMessage(ssdpMessage);
    }

    /**
     * Runs on the connector's worker thread. A failed disconnect leaves the state unchanged, but
     * listeners are still told of the failure.
     */
    @Override
    public synchronized void onDisconnectDevice(boolean result)
    {
        Log.d(TAG, "onDisConnectDevice");
        if (result)
        {
            this.setConnectState(ConnectState.DISCONNECT);
            NotifyDispatcher.getInstance().getNrcNotifyData().setScreenType(ScreenEvent.DISCONNECT);
        }
        else
            Log.d(TAG, "Disconnect failed");

        this.notifyDisconnectResult(result);
    }

    /**
     * A transport-level success can still be downgraded: if connectDevice returns nonzero, for
     * example -1 when no valid pairing is stored or 606, the state becomes DISCONNECT and
     * listeners receive false.
     */
    @Override
    public synchronized void onConnectDevice(boolean result)
    {
        Log.d(TAG, "onConnectDevice");

        if (result)
        {
            if (this.connectDevice() != 0)
            {
                this.setConnectState(ConnectState.DISCONNECT);
                result = false;
            }
            else {
                this.setConnectState(ConnectState.CONNECT);
                this.loadKinds();
            }
        }
        else
        {
            Log.d(TAG, "Connect failed");
            this.setConnectState(ConnectState.DISCONNECT);
        }

        this.notifyConnectResult(result);
    }

    /**
     * Network recovery triggers a full reconnect; losing the network only logs and leaves
     * connectState as it was.
     */
    @Override
    public void onConnected()
    {
        Log.d(TAG, "Network Connected");
        this.reconnectInBackground();
    }

    @Override
    public void onDisconnected()
    {
        Log.d(TAG, "Network Disconnected");
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void addListener(ConnectionStateListener listener)
    {
        if (listener != null && !this.listeners.contains(listener))
        {
            synchronized (this.listLock)
            {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike the async helpers, and is dropped if the
     * connector is busy.
     */
    public void connect(String uuid) { this.connector.connect(uuid); }

    public void disconnect(ElreliaInformationData data) { this.connector.disconnect( data); }

    public ConnectionManager.ConnectState getConnectState()
    {
        synchronized (this.stateLock) {
            return connectState;
        }
    }

    public void removeListener(ConnectionStateListener listener)
    {
        if (listener != null && this.listeners.contains(listener))
        {
            synchronized (this.listLock)
            {
                this.listeners.remove(listener);
            }
        }
    }

    public void setConnectState(ConnectState state)
    {
        synchronized (this.stateLock)
        {
            // Only CONNECT is tested, so NONE is logged as DISCONNECT.
            String stateString = state == ConnectState.CONNECT ? "CONNECT" : "DISCONNECT";
            Log.d(TAG, "ConnectedState : " + stateString);
            this.connectState = state;
        }
    }

    /**
     * Must be called to receive search events and network changes; unregister reverses both.
     */
    public void register()
    {
        DLNACallbackManager.getInstance().addNotifySearchEventListener(ConnectionManager.this.searchEventListener);
        NetworkManager.getInstance().addListener(this);
    }

    /**
     * True while the phone's own player plays music on in the background (the player's page sets
     * it when the app leaves the foreground and clears it when it comes back).
     */
    public void setSuppressed(boolean suppressed) { this.suppressed = suppressed; }

    /**
     * Returns the controller's result for stopping the background search.
     */
    public int clearConnectedDevice() { return this.connector.clearConnectedUuid(); }

    /**
     * The listeners are removed first; the teardown of the connection and the DLNA stack is
     * skipped if another connector operation holds the lock.
     */
    public void unregister()
    {
        NetworkManager.getInstance().removeListener( this);
        DLNACallbackManager.getInstance().removeNotifySearchEventListener(this.searchEventListener);
        this.connector.terminateConnection();
    }

    /**
     * Both methods are called on the main thread, as posted by the notify helpers.
     */
    public interface ConnectionStateListener
    {
        void onConnectResult(final boolean isSuccess);
        void onDisconnectResult(final boolean isSuccess);
    }

    /**
     * Codes are compared with the native search event codes in searchEventListener.
     */
    public enum ConnectState
    {
        NONE(-1),
        DISCONNECT(0),
        CONNECT(1);

        private int code;

        private ConnectState(int code)
        {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
