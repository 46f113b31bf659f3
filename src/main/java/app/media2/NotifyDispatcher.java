/*
 * Receives DLNA and NRC callbacks as one registered listener and turns each, by runtime class and
 * code, into parsed state. It keeps the latest state per notify type in stateMap and re-posts it
 * to the matching registered listeners on the main thread. onDLNACmdCallback parses, stores
 * through storeNotifyData and queues one message per listener; the main-looper handler later
 * routes each message by listener interface. getNrcNotifyData reads stateMap, which
 * clearNotifyStates and code-2 events refill with fresh objects.
 */
package app.media2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zennolor.ap.tv.vieraremote3.data.NotifyData;
import com.zennolor.ap.tv.vieraremote3.dlna.dmc.DmrTransportNotifyData;
import com.zennolor.ap.tv.vieraremote3.dlna.dmc.DmrVolumeNotifyData;
import com.zennolor.ap.tv.vieraremote3.dlna.dmc.TransportNotifyParser;
import com.zennolor.ap.tv.vieraremote3.dlna.dms.DmsNotifyData;
import com.zennolor.ap.tv.vieraremote3.dlna.nrc.NrcNotifyData;
import com.zennolor.ap.tv.vieraremote3.jni.DLNACallbackManager;

import app.dlna.control.DlnaResponse;
import app.dlna.dms.DmsCallbackMessage;
import app.dlna.dms.DmsParser;
import app.dlna.event.DlnaEventMessage;
import app.dlna.event.DmrVolumeParser;
import app.dmp.DmpSessionParams;
import app.upnp.DeviceInfo;
import app.elrelia.remote.NrcCallbackMessage;
import app.elrelia.remote.NrcNotifyParser;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class NotifyDispatcher implements DLNACallbackManager.CallbackListener {
    private static final String TAG = "NotifyDispatcher";

    /**
     * Created when the class loads, so the dispatcher is registered with DLNACallbackManager
     * before getInstance can return it.
     */
    private static NotifyDispatcher instance = new NotifyDispatcher();

    /**
     * Plain lists walked in onDLNACmdCallback; the add methods skip null and entries already
     * present.
     */
    private LinkedList<TransportListener> transportListeners = new LinkedList<>();
    private LinkedList<VolumeListener> volumeListeners = new LinkedList<>();
    private LinkedList<PlaybackListener> playbackListeners = new LinkedList<>();
    private LinkedList<DmsListener> dmsListeners = new LinkedList<>();
    private LinkedList<NrcListener> nrcListeners = new LinkedList<>();
    private LinkedList<PhotoListener> ssdpListeners = new LinkedList<>();
    /**
     * After clearNotifyStates it holds one entry for every NotifyType, NONE included, sized to the
     * number of types.
     */
    private ConcurrentHashMap<NotifyType, NotifyData> stateMap = new ConcurrentHashMap<>(NotifyType.values().length);

    /**
     * Maps the type string of an event message to its stateMap key; NONE, with the empty string,
     * is the fallback.
     */
    private enum NotifyType {
        DMR_TRANSPORT("dmr_transport_state"),
        DMR_VOLUME("dmr_volume"),
        DMS_NOTIFY("dms"),
        NRC_NOTIFY("nrc"),
        NONE("");

        private String value;

        NotifyType(String t) {
            value = t;
        }

        public boolean matches(String v) {
            return value.equals(v);
        }
    }

    /**
     * Scans the constants in declaration order and returns the first match; for example
     * "dmr_volume" gives DMR_VOLUME, while "DMR_VOLUME" or null gives NONE.
     */
    private NotifyType findNotifyType(String v) {
        for (NotifyType type : NotifyType.values()) {
            if (type.matches(v))
                return type;
        }
        return NotifyType.NONE;
    }

    /**
     * Registers with the callback manager and fills stateMap so every type has an entry.
     */
    private NotifyDispatcher() {
        DLNACallbackManager.getInstance().addCallbackListener(this);
        clearNotifyStates();
    }

    public static NotifyDispatcher getInstance() {
        return instance;
    }

    /**
     * NONE falls through to the base NotifyData; the cast in getNrcNotifyData relies on NRC_NOTIFY
     * producing an NrcNotifyData here.
     */
    private NotifyData createNotifyData(NotifyType type) {
        switch (type) {
            case NRC_NOTIFY:
                return new NrcNotifyData();
            case DMR_TRANSPORT:
                return new DmrTransportNotifyData();
            case DMR_VOLUME:
                return new DmrVolumeNotifyData();
            case DMS_NOTIFY:
                return new DmsNotifyData();
        }
        return new NotifyData();
    }

    /**
     * Replaces an existing entry with a fresh object and reports true; an absent key stays absent
     * and gives false.
     */
    private boolean resetNotifyData(NotifyType type) {
        if (stateMap.containsKey(type)) {
            stateMap.remove(type);
            stateMap.putIfAbsent(type, createNotifyData(type));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Carries either parsed data from dispatchNotify or the raw response from dispatchEvent, with
     * the other field left null.
     */
    private class NotifyMessage {
        NotifyListener listener;
        DlnaResponse event;
        NotifyData data;
    }

    /**
     * Bound to the main looper, so listener callbacks run on the main thread in posting order,
     * whichever thread delivered the DLNA callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NotifyMessage m = (NotifyMessage)msg.obj;
            NotifyListener l = m.listener;
            // The first matching interface in this order wins: an object implementing several
            // listener interfaces gets only that one callback, with the payload cast to its type.
            if (l instanceof TransportListener) {
                ((TransportListener)l).onTransportChanged((DmrTransportNotifyData)m.data);
            } else
            if (l instanceof VolumeListener) {
                ((VolumeListener)l).onVolumeChanged((DmrVolumeNotifyData)m.data);
            } else
            if (l instanceof PlaybackListener) {
                ((PlaybackListener)l).onPlaybackChanged((DlnaEventMessage)m.event);
            } else
            if (l instanceof DmsListener) {
                ((DmsListener)l).onDmsChanged((DmsNotifyData)m.data);
            } else
            if (l instanceof NrcListener) {
                ((NrcListener) l).onNrcChanged((NrcNotifyData)m.data);
            } else
            if (l instanceof PhotoListener) {
                ((PhotoListener)l).onSsdpMessage((DeviceInfo)m.event);
            }
        }
    };

    private boolean dispatchNotify(NotifyListener listener, NotifyData data) {
        return postMessage(listener, null, data, 0);
    }

    private boolean dispatchEvent(NotifyListener listener, DlnaResponse event) {
        return postMessage(listener, event, null, 0);
    }

    /**
     * Uses a pooled Message with zero delay and returns true whatever sendMessageDelayed reports.
     */
    private boolean postMessage(NotifyListener listener, DlnaResponse event, NotifyData data, long delay) {
        Message msg = Message.obtain();
        NotifyMessage m = new NotifyMessage();
        m.listener = listener;
        m.event = event;
        m.data = data;
        msg.obj = m;
        handler.sendMessageDelayed(msg, delay);
        return true;
    }

    // copies the received values into the stored state of the given type
    private boolean storeNotifyData(NotifyType type, NotifyData source) {
        // NONE has no state to update, so unknown types give false; other types expect their entry
        // to exist, as clearNotifyStates and resetNotifyData leave it.
        if (type != NotifyType.NONE) {
            NotifyData target = stateMap.get(type);
            target.isSameAs(source);
            return true;
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event Callback Listener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onDLNACmdCallback(int command, DlnaResponse response) {
        // Branches on the response's runtime class, then its code: code 1 parses the payload,
        // stores it and notifies listeners; code 2 on an event message resets that type's state
        // and forwards the raw message to playback listeners; other codes are ignored. Returns
        // false on every path.
        if (response instanceof DlnaEventMessage) {
            String type = ((DlnaEventMessage) response).getType();
            switch (response.getCode()) {
                case 1:
                    NotifyData data;
                    // Only these two type strings are handled at code 1; any other type is dropped
                    // without storing.
                    switch (type) {
                        case "dmr_transport_state":
                            // Every transport listener receives this same parsed object, which is
                            // also passed to storeNotifyData.
                            data = TransportNotifyParser.parse(((DlnaEventMessage)response).getData());
                            storeNotifyData(findNotifyType(type), data);
                            for (TransportListener l : transportListeners) {
                                dispatchNotify(l, data);
                            }
                            break;
                        case "dmr_volume":
                            data = DmrVolumeParser.parse(((DlnaEventMessage)response).getData());
                            storeNotifyData(findNotifyType(type), data);
                            for (VolumeListener l : volumeListeners) {
                                dispatchNotify(l, data);
                            }
                            break;
                    }
                    break;
                case 2:
                    Log.d(TAG, "finalize " + type);
                    // For example "dmr_volume" replaces the DMR_VOLUME entry with a fresh
                    // DmrVolumeNotifyData, while an unknown type resets the NONE entry.
                    resetNotifyData(findNotifyType(type));
                    for (PlaybackListener l : playbackListeners) {
                        dispatchEvent(l, response);
                    }
                    break;
            }
        } else if (response instanceof DmsCallbackMessage) {
            switch (response.getCode()) {
                case 1:
                    NotifyData data = DmsParser.parse(((DmsCallbackMessage)response).getData());
                    storeNotifyData(NotifyType.DMS_NOTIFY, data);
                    for (DmsListener l : dmsListeners) {
                        dispatchNotify(l, data);
                    }
                    break;
            }
        } else if (response instanceof DmpSessionParams) {
            // session parameters are not dispatched
        } else if (response instanceof NrcCallbackMessage) {
            switch (response.getCode()) {
                case 1:
                    NotifyData data = NrcNotifyParser.parseNrcNotify(((NrcCallbackMessage)response).getData());
                    storeNotifyData(NotifyType.NRC_NOTIFY, data);
                    for (NrcListener l : nrcListeners) {
                        dispatchNotify(l, data);
                    }
                    break;
            }
        } else if (response instanceof DeviceInfo) {
            // Device messages are forwarded as they arrive, with nothing kept in stateMap.
            for (PhotoListener l : ssdpListeners) {
                dispatchEvent(l, response);
            }
        }
        return false;
    }

    // NotifyData storage
    public NrcNotifyData getNrcNotifyData() {
        // Returns the map's object itself; after a reset or clearNotifyStates, a reference taken
        // earlier is no longer the one storeNotifyData updates.
        return (NrcNotifyData) stateMap.get(NotifyType.NRC_NOTIFY);
    }

    /**
     * Clears before refilling, so each type gets a new object and every earlier reference is
     * detached from stateMap.
     */
    public void clearNotifyStates() {
        stateMap.clear();
        for (NotifyType type : NotifyType.values()) {
            stateMap.putIfAbsent(type, createNotifyData(type));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event Listeners
    ///////////////////////////////////////////////////////////////////////////

    public static interface NotifyListener {
    }

    public static interface VolumeListener extends NotifyListener {
        void onVolumeChanged(DmrVolumeNotifyData state);
    }

    /**
     * The state passed is the parsed object shared by all transport listeners for that event.
     */
    public static interface TransportListener extends NotifyListener {
        void onTransportChanged(DmrTransportNotifyData state);
    }

    /**
     * Receives the raw code-2 event message instead of parsed state.
     */
    public static interface PlaybackListener extends NotifyListener {
        void onPlaybackChanged(DlnaEventMessage state);
    }

    public static interface DmsListener extends NotifyListener {
        void onDmsChanged(DmsNotifyData state);
    }

    public static interface NrcListener extends NotifyListener {
        void onNrcChanged(NrcNotifyData state);
    }

    public static interface PhotoListener extends NotifyListener {
        void onSsdpMessage(DeviceInfo ssdpMessage);
    }

    /**
     * contains uses equals, so an equal listener is not added twice; a null listener is ignored.
     */
    public void addNrcListener(NrcListener l) {
        if (l != null && !nrcListeners.contains(l)) {
            nrcListeners.add(l);
        }
    }

    public void removeNrcListener(NrcListener l) {
        if (l != null && nrcListeners.contains(l)) {
            nrcListeners.remove(l);
        }
    }

    public void addSsdpListener(PhotoListener l) {
        if (l != null && !ssdpListeners.contains(l)) {
            ssdpListeners.add(l);
        }
    }
}
