/*
 * Connects Java callers to the native DLNA and UPnP libraries in both directions. A single
 * instance is created when the class initialises, and its constructor loads the two native
 * libraries. Most public methods pass their arguments to a private static native method and return
 * its status code, string or bytes unchanged. A few also reject null input, parse strings or
 * decode returned bytes. In the other direction, private static callback methods build message
 * objects and publish them through DLNACallbackManager. The one piece of shared state is the P2P
 * protocol id: initP2p stores it, and connectP2p and finishP2p read it, so initP2p should run
 * first.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

import android.annotation.SuppressLint;
import android.util.Log;

import callback.DLNACallbackMessage;
import app.dmp.DmpSessionParams;
import app.dlna.dms.DmsCallbackMessage;
import app.dlna.event.DlnaEventMessage;
import app.log.Logger;
import app.elrelia.remote.NrcCallbackMessage;
import app.upnp.DeviceInfo;

/**
 * JNI bridge to the native DLNA / UPnP libraries.
 */
public class DLNAConnect {
    /**
     * Log tag for the Logger and Log calls here. The boolean overload of searchDevice logs under
     * the literal tag "TEST" instead.
     */
    private static final String TAG = "DLNAConnect";
    /**
     * P2P Protocol ID
     */
    private static int mP2PProtocolId;
    /**
     * Built during class initialisation, so the first use of any static member runs the private
     * constructor and loads the native libraries. Static fields initialise in textual order, so
     * the libraries are loaded before the field below is filled.
     */
    private static DLNAConnect sInstance = new DLNAConnect();
    /**
     * Filled from DLNACallbackManager.getInstance() after the libraries load. The callbacks in
     * this class call getInstance() again each time rather than reading this field.
     */
    private static DLNACallbackManager sDLNACallbackManager = DLNACallbackManager.getInstance();
    /** The Constant P2P_RETURN_NG. */
    public static final int P2P_RETURN_NG = 0;
    /** The Constant P2P_RETURN_OK. */
    public static final int P2P_RETURN_OK = 1;

    /**
     * Used as the first argument of publishCallback in notify_dmp_callback, ssdp_callback and
     * native_notify_callback. native_finalize_callback passes its own message code instead.
     */
    private static final int DLNA_PLAYER_CALLBACK_TYPE_ERR = 0;

    /** The Enum SsdpType. This define a DLNA Connect SSDP Type. */
    public enum SsdpType {

        /** The UNKNOWN */
        UNKNOWN,

        /** The Alive. */
        SSDP_TYPE_ALIVE,

        /** The Bye-bye. */
        SSDP_TYPE_BYEBYE,

        /** The M search. */
        SSDP_TYPE_M_SEARCH;
    };

    /**
     * This public enum is used to define the background search type.
     */
    public enum BackgroundSearchType {
        /** Unknown */
        UNKNOWN,
        /** TV device appeared */
        APPEAR,
        /** TV device disappeared */
        DISAPPEAR;
    };

    // Do not allow to create an instance; loads the native libraries.
    private DLNAConnect() {
        // The libraries load in this order when the instance is built. If either is missing,
        // System.loadLibrary throws UnsatisfiedLinkError. That fails class initialisation, and
        // every later use of the class then fails as well.
        System.loadLibrary("tvconnect");
        System.loadLibrary("wrapper-main");
    }

    /**
     * Gets an instance of DLNAConnect class for call static members.
     *
     * @return a class instance.
     */
    public static DLNAConnect getInstance() {
        // Returns the instance built at class load. The constructor is private and no other
        // instance is created here, so this object is also the lock the synchronized methods
        // share.
        return sInstance;
    }

    /**
     * (JNI)Searches for TV devices.
     */
    private static native int VRSEARCH(String string, int timeout, int sleep);

    /**
     * Gets the Friendly Name.
     *
     * @param UUID
     *            the UUID
     * @return the Friendly Name
     */
    private static native String VRGETFRIENDLYNAME(String UUID);

    /**
     * (JNI)Initializes UPnP library.
     */
    private static native int native_initUpnp(String ipAddress, byte[] key);

    /**
     * (JNI)Searches for one TV device.
     */
    public static native int VRSEARCHONE(String string, int timeout, int sleep);

    /**
     * (JNI)Gets the number of TV devices.
     *
     * @return TV count
     */
    private static native int VRTVNUM();

    private static native String VRXGETVECTORINFO(String UUID);

    /**
     * Gets the own NRC srv UUID.
     *
     * @return UUID
     */
    private static native String native_GetOwnNrcSrvUUID();

    /**
     * (JNI)Searches for background devices.
     */
    private static native int VRBACKGROUNDSEARCHSTART(String string);

    /**
     * (JNI)Stops searching background devices.
     */
    private static native int VRBACKGROUNDSEARCHSTOP();

    private static native void VRBACKGROUNDSEARCHSETPOLLINGTIME(final int timeIntetvalSec);

    private static native String VRGETVENDORPROTOCOL(String UUID);

    private static native int VRGETPORT(int protocolId);

    private static native int VRGETIPADDRESS();

    private static native void VRGETUUIDDATA(int protocolId, String[] uuid);

    private static native int VROPENSOCKET(String ipAddress, int socketPort);

    private static native int VRCURSORTAP(int x, int y, int touchPoints, int keepMsec);

    private static native int VRCURSORSWIPE(int x1, int y1, int x2, int y2, int keepMsec);

    private static native int VRCURSORPINCH(int centreX, int centreY, int sub);

    private static native int VRCURSORWHEEL(int x, int y, int sub, int keepMsec);

    private static native int VRCURSORCLICK(int x, int y, int sub);

    private static native void VREVENTRESETIPADDRESS(int protocolId);

    private static native int VRDMCGETPROTOCOLINFO(int port, DmcProtocolInfoRes result);

    private static native void VRCLOSESOCKET();

    private static native int VRREMOTECONTROLKEY(String ipAddress, String keyCode);

    private static native String VRREMOTECONTROLCMD(String ipAddress, int cmd, int type, String arg);

    private static native int native_dmp_is_prepared();

    private static native int native_dmp_set_player_params(String id, int protId, int type, boolean webPIN);

    private static native int VRGETENCRYPTSESSIONID(String IpAddr, int[] sessionID, String adId, String adIdHashed);

    private static native String VRDISPLAYPINCODE(String IpAddr, int[] sessionID, String passWord);

    private static native String VRREQUESTAUTH(String IpAddr, int[] authId, String adId, String adIdHashed);

    private static native void VRRESETENCINFO();

    // P2P JNI API

    private static native int native_p2p_init(byte[] secertKey, byte[] localPrivateKey, int p2PProtId,
            byte[] stunIp, boolean isIgnoreSSL, String workingDir);

    private static native String native_p2p_get_signed_deviceId(String nonce, boolean isHEnx, String deviceId, byte[] remotePublickey);

    private static native int native_p2p_p2p_connect(byte[] targetUuid, byte[] peerPublicKey, int p2PProtId,
            int localPort);

    private static native int native_p2p_finish(int p2PProtId);

    private static native int native_p2p_p2p_disconnect(int socket);

    private static native int native_p2p_create_player();

    private static native int native_p2p_delete_player();

    private static native int native_p2p_set_player_params(String Ip, int port, int externalPort);

    private static native int native_p2p_set_play_content(String playerParameter);

    private static native int native_p2p_set_playerPortParam(int playerParameter);

    private static native int native_p2p_set_playerDocumentRootParam(String playerParameter);

    private static native int native_p2p_set_playlistFileName(String playerParameter);

    private static native int native_p2p_player_stop_threads();

    private static native int native_p2p_player_stop();

    private static native int native_p2p_player_seek(long seektime, char dlna_flag);

    /**
     * Function is used by the DLNA library core to notify events
     */
    private static void p2p_init_cb(int oId, int status) {
        // NO operation
    }

    /**
     * Ask device for subscribe events
     */
    private static native int native_startSubscribe(String server, String service);

    /**
     * Stops an event subscription.
     */
    private static native void native_stopSubscribe(String id);

    /**
     * Function is used by the DLNA library core to notify events
     */
    @SuppressLint("DefaultLocale")
    private static void p2p_connect_cb(int oId, int p2pSessionId, int state, int retError, short peerFailNum, short sameFailNum) {
        // NO operation
    }

    /**
     * Function is used by the DLNA library core to notify events
     */
    private static void p2p_disconnect_cb(int p2pSessionId) {
        // NO operation
    }

    /**
     * Function is used by the DLNA library core to notify events
     */
    private static void p2p_event_cb(int oId, int port, int target) {
        // NO operation
    }

    /**
     * Called by native layer for player events
     */
    private static void notify_dmp_callback(int type, int remyId, int isScp, int isSet) {
        // Only type 0 is handled. Every other type falls to the default branch and nothing is
        // published.
        switch (type) {
            case 0:
                {
                    // isSet becomes the range start and isScp the range end. The message carries
                    // type 1 and is published under code 0.
                    DmpSessionParams result = new DmpSessionParams();
                    result.setType(1);
                    result.setRangeStart(isSet);
                    result.setRangeEnd(isScp);
                    DLNACallbackManager.getInstance().publishCallback(DLNA_PLAYER_CALLBACK_TYPE_ERR, result);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by native layer on background search results
     */
    private static void notify_background_search_callback(String description, int backgroundSearchType) {

        // The switch only chooses the log text: one message for 0, another for 1, a third for any
        // other value. The notification after the switch is sent for every value, unknown ones
        // included.
        switch (backgroundSearchType) {
            case 0:
                Logger.logVerbose(TAG, "[" + "notify_background_search_callback" + "]\t" + description + "\t 機器が見つからなくなった");
                break;
            case 1:
                Logger.logVerbose(TAG, "[" + "notify_background_search_callback" + "]\t" + description + "\t 機器が見つかった");
                break;
            default:
                Logger.logVerbose(TAG, "[" + "notify_background_search_callback" + "]\t" + description + "\t その他");
                break;
        }

        // The raw int goes to notifySearchEvent unchanged, so the manager sees the same 0, 1 or
        // other value that was logged.
        DLNACallbackManager.getInstance().notifySearchEvent(backgroundSearchType);
    }

    private static void native_finalize_callback(String callId, int message) {
        Logger.logDebug(TAG, "finalize_callback " + callId);
        DlnaEventMessage eventMessage = new DlnaEventMessage();
        // Type 2 separates this finalize notice from the type 1 events built in
        // native_notify_callback. callId becomes the path, and the caller-supplied message value
        // is the publish code.
        eventMessage.setType(2);
        eventMessage.setPath(callId);
        DLNACallbackManager.getInstance().publishCallback(message, eventMessage);
    }

    private static void ssdp_callback(int ssdpType, String uuid) {
        DeviceInfo ssdpMessage = new DeviceInfo();
        // Code 1 is set on every SSDP notice. The notice is then published under code 0, like the
        // player and state-change callbacks.
        ssdpMessage.setCode(1);
        // The SSDP type (0 alive, 1 bye-bye, 2 m-search reply) and the UUID of the announcing
        // device travel as they are.
        ssdpMessage.setSsdpType(ssdpType);
        ssdpMessage.setUuid(uuid);
        DLNACallbackManager.getInstance().publishCallback(DLNA_PLAYER_CALLBACK_TYPE_ERR, ssdpMessage);
    }

    /**
     * Called by native layer on device state change
     */
    private static void native_notify_callback(String id, int type, String xml, int useSharedDrive) {
        // id must be non-null. String concatenation in the log tolerates null, but the equals
        // checks below would throw NullPointerException.
        Logger.logDebug(TAG, "path: " + id);

        DLNACallbackMessage callbackMessage = null;

        // Dispatch is by exact, case-sensitive match on id. For example, id "dms" with type 3
        // gives a DmsCallbackMessage with status 1, subscription id "dms", count 3 and the XML as
        // data. "nrc" builds an NrcCallbackMessage the same way.
        if (id.equals("nrc")) {
        	NrcCallbackMessage nrcMessage = new NrcCallbackMessage();
        	nrcMessage.setStatus(1);
            nrcMessage.setSubscriptionId(id);
            nrcMessage.setCount(type);
            nrcMessage.setData(xml);
            callbackMessage = nrcMessage;
        } else if (id.equals("dmr_transport_state") || id.equals("dmr_volume")) {
        	DlnaEventMessage eventMessage = new DlnaEventMessage();
        	eventMessage.setType(1);
        	eventMessage.setPath(id);
        	eventMessage.setId(type);
        	eventMessage.setData(xml);
        	callbackMessage = eventMessage;
        } else if (id.equals("dms")) {
            DmsCallbackMessage mediaServerMessage = new DmsCallbackMessage();
            mediaServerMessage.setStatus(1);
            mediaServerMessage.setSubscriptionId(id);
            mediaServerMessage.setCount(type);
            mediaServerMessage.setData(xml);
            callbackMessage = mediaServerMessage;
        } else {
            // Any other id, the empty string included, returns here and nothing is published.
            return;
        }

        DLNACallbackManager.getInstance().publishCallback(DLNA_PLAYER_CALLBACK_TYPE_ERR, callbackMessage);
    }

    public static native String VRDMPSORTCAPABILITIES();

	private static native int VRDMPGETPOSITION(long duration, long trackDuration, char percentage, int streamBitrate);

    /**
     * Setup DLNA Renderer control.
     */
    private static native int VRDMCINIT(int protecId);

    private static native int VRDMCTERMINATE();

    private static native int VRDMCSETCONNECTRNDERER(String ipAddress);

    private static native int VRDMCSETCONNECTSERVER(String connectSever);

    private static native int VRDMCSETAVTRANSPORTURI(int InstanceID, int protecId, String uri, String param);

    public static native int VRDMCGETMEDIAINFO(int InstanceID, long port, DmcMediaInfoRes result);

    private static native int VRDMCGETTRANSPORTINFO(int InstanceID, long port, DmcTransportInfoRes result);

    private static native int VRDMCGETPOSITIONINFO(int InstanceID, long port, DmcPositionInfoRes result);

    private static native int VRDMCGETMUTE(int instanceID, String channel);

    private static native int VRDMCGETVOLUME(int instanceID, String channel);

    private static native int VRDMCSETSUBTITLEID(int instanceID, int subtitleId);

    private static native int VRDMCSETAUDIOID(int instanceID, int audioId);

    private static native int VRDMCSETDUALMONOMODEID(int instanceID, int modeId);

    private static native int VRDMCSETSUBTITLECHARCODEID(int instanceID, int charCodeId);

    private static native int VRDMCPLAY(int instanceID, int protecId, String param);

    private static native int VRDMCPAUSE(int instanceID, int protecId);

    private static native int VRDMCSTOP(int instanceID, int protecId);

    private static native int VRDMCSEEK(int instanceID, int protecId, String param1, String param2);

    private static native int VRDMCSETMUTE(int instanceID, String ch, int param);

    private static native int VRDMCSETVOLUME(int instanceID, String ch, int param);

    /**
     * Initialize DLNA media server.
     */
    private static native int VRDMSINIT(final int nrcPort, final String appName, final String appVersion,
            final String appType);

    /**
     * Adds a content to the media server.
     *
     * @return String with fileMimeType
     */
    private static native String VRDMSADDCONTENTS(final String fileName, final String filePath, final String contentId,
            final String folderId, final String parentFolderId, final String resolution, final int bitrate,
            final int time);

    private static native int VRDMSREMOVECONTENTS(final String ruuid);

    /**
     * Terminate media server.
     */
    private static native int VRDMSTERMINATE();

    private static native int VRDMSSTARTSERVER(final String oUuid, final String mNumFiles, final String mNumFolder,
            final String ifacename, final String ulocation);

    private static native int VRDMSSTOPSERVER();

    private static native int VRDMSSETCONNECTEDDEVICEADDRESS(String ip);

    private static native int VRDMPINIT();

    private static native int VRDMPEND();

    private static native int VRDMPSTOPTHREADS();

    private static native int VRDMPSETPLAYCONTENT(String device_id, String path);

    private static native int VRDMPSETCONNECTSERVER(String connect);

    private static native int VRDMPSETPLAYLISTFILENAME(String playlist_filename);

    private static native int VRDMPSETDOCUMENTROOT(String root);

    private static native int VRDMPSETPORT(int port);

    private static native int VRDMPSETCONTENTBYTE(long size);

    private static native int VRDMPSETCONTENTDURATION(long duration);

    private static native int VRDMPPLAY();

    private static native int VRDMPUNPAUSE();

    private static native int VRDMPPAUSE();

    private static native int VRDMPSEEK(long time, char unit);

    private static native int VRDMPSTOP();

    private static native int VRDMPGETSEARCHCONTENTSLIST(String device_id, String searchCriteria, int startIndex,
            int maxItems, String xmlResponse, DmpContentsResponse response);

    private static native int VRDMPGETSEARCHCONTENTSLIST(String device_id, String containerId, int startIndex,
            int maxItems, String value, String searchResponse, String filter, DmpContentsResponse xmlResponse);

    private static native int VRDMPGETBROWSE(String device_id, String containerId, String searchCriteria,
            int startIndex, int maxItems, String xmlResponse, DmpContentsResponse response);

    private static native int native_get_drive_list(String IpAddr, int num, int startIndex, DmpContentsResponse response);

    private static native String native_launch_app(String IpAddr, String appName, String launchParam);

    /**
     * (JNI) Installs an app on the connected TV.
     */
    public static native String VRXGETINSTALLAPP(String addrIP, String appName, String appId);

    private static native void VRXSENDSTRING(String loggingBuffer, String buffer);

    public static native byte[] VRXGETSUPPORTCONTENTS(String ipAddress);

    private static native int VRGAMEPADITEM(int os, int key);

    /**
     * (JNI) Gets apps list from the connected TV.
     */
    public static native String VRXGETAPPLIST(String IpAddr);

    /**
     * (JNI) Gets app information from the connected TV.
     */
    private static native String VRXGETAPPINFO(String appId);

    private static native String VRXGETGAMEPADINFO(String ipAddress);

    private static native String VRXGETVOICETRANSFERINFO(String IpAddr);

    public static native byte[] VRXGETCONTENTSLIST(String IpAddr, String value, String filter, String sort, String containerId, byte[] response,
            byte[] num);

    public static native byte[] VRXGETCONTENTSDESCRIPTIONDETAIL(String IpAddr, String value, String filter, String containerId, String responseFlag);

    private static native String VRGETCONTROLURL(String deviceDescriptionURL);

    private static native String VRGETEVENTSUBURL(String IDuuid);

    public static native String VRGETVENDORURLBASE(String device_id);

    private static native String VRGETSERVICELISTEVENTSUBURL(String deviceDescriptionURL, String searchCriteria);

    /**
     * Gets the version of the DLNA stack.
     */
    private static native String VRGETVERSIONINFO();

    private static native void native_terminateDlnaStack();

    private static native void native_terminateUpnp();

    private static native String native_getNotificationUrl(String DeviceUUID);

    private static native String native_getUploadInfomation(String ipAddress, String targetUuid, String sourceString);

    private static native byte[] native_get_ad_id_enc_key();
    private static native byte[] native_get_ad_id_enc_iv();

    private static native int native_initDlnaStack(String mDeceiveName);

    private static native int native_searchDevice(String uuid, int type, boolean isHEnx);

    private static native String native_receive_browser_url(String key, String subKey, int type);

    private static native byte[] native_receive_synovia(String port, String version, int size, String host);

    private static native byte[] native_receive_hybridcast(String serviceName, String majorVersion, int minorVersion,
            String protocolVersion);

    private static native int native_send_browser_url(String hex, String encoding, int type, String key);

    private static native String native_receive_bookmark_title(String key, String encoding, int type);

    private static native int native_send_bookmark_url(String uuid, String en, int type, String filename);

    /**
     * Connects to a P2P peer.
     *
     * @return P2P session id, 0 when no target is given
     */
    public int connectP2p(String targetPeerDeviceId, String peerPublicKey, int localPort) {
        // Starts at 0, the same value as P2P_RETURN_NG. It is returned unchanged when no target is
        // given.
        int p2pSessionId = 0;

        // the first parameter (string) is converted to char *, the second as a byte array
        if (targetPeerDeviceId != null) {
            // Both strings become bytes in the platform default charset. peerPublicKey must be
            // non-null whenever a target is given. The protocol id is whatever initP2p stored
            // last.
            p2pSessionId = native_p2p_p2p_connect(targetPeerDeviceId.getBytes(), peerPublicKey.getBytes(), mP2PProtocolId, localPort);
        }
        return p2pSessionId;
    }

    /**
     * Disconnects P2P socket.
     *
     * @param socket
     *            socket number as a decimal string
     */
    public int disconnectP2p(String socket) {
        int ret = 0;

        // Null or empty input returns 0 without a native call.
        if (socket == null || socket.isEmpty()) {
            return ret;
        }

        try {
            // The text is parsed as a signed decimal: "42" gives socket 42 and "-1" gives -1. Text
            // such as "4a" throws NumberFormatException, which is caught here and turned into
            // P2P_RETURN_NG.
            ret = native_p2p_p2p_disconnect(Integer.valueOf(socket));
        } catch (NumberFormatException e) {
            Log.e(TAG, "ERROR : NumberFormatException", e);
            ret = P2P_RETURN_NG;
        }

        return ret;
    }

	/**
     * Finish.
     *
     */
	public int finishP2p () {
		// Takes no protocol argument, so it always finishes the protocol id stored by the most
		// recent initP2p call.
		return native_p2p_finish(mP2PProtocolId);
	}

	/**
     * Create Player
     *
     */
	public int createPlayer() {
		// From here to setP2pSeek, each method maps one to one onto a native P2P player call and
		// returns its code unchanged. No Java-side state records whether a player exists.
		return native_p2p_create_player();
	}

	/**
     * Delete Player
     *
     */
	public int deletePlayer() {
		return native_p2p_delete_player();
	}

	/**
     * @param servicePort
	 */
	public int setP2PPlayerParams(String ip, int port, int servicePort) {
		int ret = 0;

		// servicePort fills the native call's third parameter, declared there as externalPort.
		ret = native_p2p_set_player_params(ip, port, servicePort);

		return ret;
	}

	/**
     * @param parameter
	 */
	public int setP2pPlayContents(String parameter) {

		return native_p2p_set_play_content(parameter);
	}

	/**
     * @param port
	 */
	public int setP2pPort(int port) {

		return native_p2p_set_playerPortParam(port);
	}

	/**
     * @param directory
	 */
	public int setP2pDocumentRoot(String directory) {

		return native_p2p_set_playerDocumentRootParam(directory);
	}

	/**
     * @param fileName
     */
	public int setP2PPlaylistFileName(String fileName) {
		return native_p2p_set_playlistFileName(fileName);
	}

	public int setP2pStopThreads() {

		return native_p2p_player_stop_threads();
	}

	public int setP2pStop() {

		return native_p2p_player_stop();
	}

	/**
     * @param seektime
     * @param dlna_flag
	 */
	public int setP2pSeek(long seektime, char dlna_flag) {

		// dlna_flag travels as a 16-bit Java char together with the 64-bit seek time.
		return native_p2p_player_seek(seektime, dlna_flag);
	}

    /**
     * Initialise the DLNA stack.
     */
    public int init() {
        // Passes null for the native device-name parameter and returns the native status code
        // unchanged.
        return native_initDlnaStack(null);
    }

    /**
     * Initialise UPnP Library
     */
    public int initUpnp(String filesDir, byte[] deviceKey) {

        return native_initUpnp(filesDir, deviceKey);
    }

    public void setBackgroundSearchTime(final int pollingTime) {
        // The method is void, so this layer gives the caller no status for the interval it sets.
        VRBACKGROUNDSEARCHSETPOLLINGTIME(pollingTime);
    }

    /**
     * Terminate the DLNA stack.
     */
    public void terminate() {
        // Terminating the DLNA stack and terminating UPnP are separate native calls. This one does
        // not call terminateUpnp.
        native_terminateDlnaStack();
    }

    /**
     * Terminate UPnP Library
     */
    public void terminateUpnp() {
        native_terminateUpnp();
    }

    /**
     * Subscribe Event
     */
    public int startSubscribeEvent(String subscriptionId, String subscribeEventUrl) {
        // subscriptionId fills the native server argument and subscribeEventUrl the service
        // argument, in the order given.
        return native_startSubscribe(subscriptionId, subscribeEventUrl);
    }

    /**
     * Synchronized on the single instance, so it never overlaps with setPlayerParams or
     * setDmpPlaylistFileName. Other methods take no lock and may run at the same time.
     */
    public synchronized int isPreparedDmp() {
        return native_dmp_is_prepared();
    }

    public synchronized int setPlayerParams(String Ip, int port, int ssl, boolean broadcast) {
        // ssl goes into the native type parameter and broadcast into the boolean parameter, in
        // argument order.
        return native_dmp_set_player_params(Ip, port, ssl, broadcast);
    }

    /**
     * Get own NRC service UUID
     *
     * @return UUID
     */
    public String getOwnNrcSrvUUID() {
        return native_GetOwnNrcSrvUUID();
    }

    public int openTcpSocket(String ip, int port) {

        // The int from VROPENSOCKET is returned as is. closeTcpSocket takes no argument, so the
        // caller never names which socket it closes.
        return VROPENSOCKET(ip, port);
    }

    public int getSocketPort(int socket) {

        // getP2pSocketPort makes the identical VRGETPORT call with its argument, so the two
        // methods differ only in name.
        return VRGETPORT(socket);
    }

    public int getP2pSocketPort(int socket) {

        return VRGETPORT(socket);
    }

    public String getVectorPort(String url) {

        return VRXGETVECTORINFO(url);
    }

    public String getVendorProtocol(String deviceId) {

        return VRGETVENDORPROTOCOL(deviceId);
    }

    public void closeTcpSocket() {
        VRCLOSESOCKET();
    }

    public void getUuidData(int count, String[] uuidList) {
        // uuidList reaches the native side as the array object itself. Any strings the native call
        // stores into its elements are visible to the caller after return.
        VRGETUUIDDATA(count, uuidList);
    }

    public int getIpAddress() {

        return VRGETIPADDRESS();

    }

    public void resetEventIpAddress(int oId) {
        VREVENTRESETIPADDRESS(oId);
    }

    /**
     * Stop Event Subscribe
     *
     * @param id
     *            SID
     */
    public void stopSubscribeEvent(String id) {
        native_stopSubscribe(id);
    }

    public String sendPacControlCmd(String IpAddr, int cmdId, int msecHoldKey, String keyCode) {
        // msecHoldKey fills the native type argument and keyCode the string argument, in the order
        // given.
        return VRREMOTECONTROLCMD(IpAddr, cmdId, msecHoldKey, keyCode);
    }

    public String getElreliaApplicationInfo(String appId) {

        return VRXGETAPPINFO(appId);
    }

    public String getElreliaApplicationList(String url) {

        return VRXGETAPPLIST(url);
    }

    public String launchElreliaApplication(String url, String typeName, String packageName) {

        return native_launch_app(url, typeName, packageName);
    }

    public String installElreliaApplication(String url, String typeName, String packageName) {

        return VRXGETINSTALLAPP(url, typeName, packageName);
    }

    public String receiveBrowserUrl(String key, String subKey, int type) {

        return native_receive_browser_url(key, subKey, type);
    }

    public int sendBrowserUrl(String url, String encoding, int type, String pageUrl) {

        return native_send_browser_url(url, encoding, type, pageUrl);
    }

    /**
     * @return the received data, null if the native layer reported no data
     */
	public byte[] receiveSynoVia(String IpAddr, String port, int version, String host) {
        try {
            // A NullPointerException raised through the native call is logged and turned into the
            // null return below. Any other runtime exception still reaches the caller.
            return native_receive_synovia(IpAddr, port, version, host);
        } catch (NullPointerException e) {
            Log.e(TAG, "Received SynoVia data is null.", e);
		}
		return null;
	}

    /**
     * @return the received data, null if the native layer reported no data
     */
    public byte[] receiveHybridcast(String IpAddr, String serviceName, int majorVersion, String minorVersion) {
        try {
            // Exceptions are handled as in receiveSynoVia: only NullPointerException is caught,
            // logged and turned into null.
            return native_receive_hybridcast(IpAddr, serviceName, majorVersion, minorVersion);
        } catch (NullPointerException e) {
            Log.e(TAG, "Received Hybridcast data is null.", e);
        }
        return null;
    }

	public String receiveBookmarkTitle(String key, String subKey, int type) {
		return native_receive_bookmark_title(key, subKey, type);
	}

	public int sendBookmarkUrl(String type, String certificate, int title, String lang) {

		return native_send_bookmark_url(type, certificate, title, lang);
	}

	/**
     * Stops player threads.
	 */
	public int stopDmpThreads() {

		return VRDMPSTOPTHREADS();
	}

	/**
     * Gets the version of the DLNA stack.
	 */
	public String getDlnaStackVersion() {

		return VRGETVERSIONINFO();
	}

	public int getDmpPosition(long unitSizeBytSent, long downloadedBytes, char duration, int remaintime) {

		return VRDMPGETPOSITION(unitSizeBytSent, downloadedBytes, duration, remaintime);
	}

	public int setDmpSeek(long unitSizeBytSent, char duration) {

		// The char argument fills the native unit parameter next to the 64-bit time value.
		return VRDMPSEEK(unitSizeBytSent, duration);
	}

	public int setDmpStop() {

		// Play, pause, unpause and stop each return the native status directly. Nothing on this
		// side checks the order in which they are called.
		return VRDMPSTOP();
	}

	public int setDmpPause() {

		return VRDMPPAUSE();
	}

	public int setDmpUnPause() {

		return VRDMPUNPAUSE();
	}

	public int setDmpPlay() {

		return VRDMPPLAY();
	}

	/**
     * @param uri
     * @param parentFolderId
	 */
	public int setDmpPlayContents(String uri, String parentFolderId) {

		return VRDMPSETPLAYCONTENT(uri, parentFolderId);
	}

	/**
     * @param filePath
	 */
	public synchronized int setDmpPlaylistFileName(String filePath) {

		// Synchronized like isPreparedDmp and setPlayerParams, so a playlist change cannot
		// interleave with those two.
		return VRDMPSETPLAYLISTFILENAME(filePath);
	}

	/**
     * @param build
	 */
	public int setDmpPort(int build) {

		return VRDMPSETPORT(build);
	}

	/**
     * @param root
	 */
	public int setDocumentRoot(String root) {

		return VRDMPSETDOCUMENTROOT(root);
	}

	/**
     * @param key
	 */
	public int sendRemoteControlKey(String IpAddr, String key) {

		return VRREMOTECONTROLKEY(IpAddr, key);
	}

	/**
	 * The cursor methods below pass their ints to the native gesture calls in the order given and
	 * return the native result. No range check is made here.
	 */
	public int sendCursorTap(int changeX, int changeY, int keepMsec, int startTouchpoints) {

		return VRCURSORTAP(changeX, changeY, keepMsec, startTouchpoints);
	}

    public int sendCursorWheel(int startX, int startY, int step, int keepMsec) {

        return VRCURSORWHEEL(startX, startY, step, keepMsec);
    }

	public int sendCursorSwipe(int changeX, int changeY, int destPositionX, int destPositionY, int touchDistance) {

		return VRCURSORSWIPE(changeX, changeY, destPositionX, destPositionY, touchDistance);
	}

	public int sendCursorClick(int changeX, int changeY, int keepMsec) {

		return VRCURSORCLICK(changeX, changeY, keepMsec);
	}

	public int sendCursorPinch(int changeY, int keepMsec, int startTouchpoints) {

		return VRCURSORPINCH(changeY, keepMsec, startTouchpoints);
	}

	public int sendGamepadCommand(int os, int GamekeyId) {

		return VRGAMEPADITEM(os, GamekeyId);
	}

	/**
     * @param url
	 */
	public void sendNrcString(String url, String text) {

		// void, so the caller gets no status. url is the first native string argument and text the
		// second.
		VRXSENDSTRING(url, text);
	}

	/**
     * @param UUID
	 */
	public String getGamepadPort(String UUID) {

		return VRXGETGAMEPADINFO(UUID);
	}

	/**
     * @param ip
	 */
	public String getVoiceTransferInfo(String ip) {

		return VRXGETVOICETRANSFERINFO(ip);
	}

	public int startBackgroundSearch(String deviceId) {

		return DLNAConnect.VRBACKGROUNDSEARCHSTART(deviceId);
	}

	public int stopBackgroundSearch() {
		return DLNAConnect.VRBACKGROUNDSEARCHSTOP();
	}

	/**
     * @param searchTarget
	 */
	public int searchDevice(String searchTarget, int timeout, int sleep) {
		// Chosen over the boolean overload when the third argument is an int. timeout and sleep
		// reach VRSEARCH unchanged.
		return DLNAConnect.VRSEARCH(searchTarget, timeout, sleep);
	}

	public String getFriendlyName(String UUID) {
		return VRGETFRIENDLYNAME(UUID);
	}

	public int searchTvNum() {
		return VRTVNUM();
	}

	public String getNotificationUrl(String DeviceUUID) {
		return native_getNotificationUrl(DeviceUUID);
	}

	public String sendDisplayPinCode(String url, int[] rc, String name) {

		// A null name returns null without contacting the TV.
		if (name == null) {
			Logger.logWtf(TAG, "sendDisplayPinCode: Illegal argument.");
			return null;
		}
		// rc is passed as the array object, so elements written by the native call are visible to
		// the caller. url and rc are not checked for null here.
		return DLNAConnect.VRDISPLAYPINCODE(url, rc, name);
	}

	/**
     * @param url
     * @param appId
     * @param keyword
	 */
	public int sendRequestGetEncSessionId(String url, int[] rc, String appId, String keyword) {

		// When the app id or the keyword is null, -1 is returned without a native call.
		if (appId == null || keyword == null) {
			Logger.logWtf(TAG, "sendRequestGetEncSessionId: Illegal argument.");
			return -1;
		}

		// Only appId and keyword are checked. url and rc go through to the native call even when
		// null.
		return DLNAConnect.VRGETENCRYPTSESSIONID(url, rc, appId, keyword);
	}

	/**
     * @param url
     * @param pin
     * @param session
	 */
	public String sendRequestAuthPinCode(String url, int[] rc, String pin, String session) {

		// When the PIN or the session is null, null is returned without a native call.
		if (pin == null || session == null) {
			Logger.logWtf(TAG, "sendRequestAuthPinCode: Illegal argument.");
			return null;
		}

		// Same rule as sendDisplayPinCode: rc is the caller's own array, and only pin and session
		// are tested for null.
		return VRREQUESTAUTH(url, rc, pin, session);
	}

	public void resetPinAuthenticateInformation() {

		VRRESETENCINFO();
	}

	public String getSubscribeEventUrl(String uuid) {

		return VRGETEVENTSUBURL(uuid);
    }

    public String getUploadInfomation(String ipAddress, String targetUuid, String sourceString) {
        return native_getUploadInfomation(ipAddress, targetUuid, sourceString);
    }

    public byte[] getAdIdEncKey() {
        return native_get_ad_id_enc_key();
    }

    public byte[] getAdIdEncIv() {
        return native_get_ad_id_enc_iv();
	}

	/**
     * @param dmsUdn
	 */
	public int setDmpConnectServer(String dmsUdn) {

		return VRDMPSETCONNECTSERVER(dmsUdn);
	}

	public int initDmpService() {

		return VRDMPINIT();
	}

	public int terminateDmpService() {

		return VRDMPEND();
	}

	public String getContentDescriptionDetail(String ip, String uuid, String filter, String dirptr, String response) {

		// A null or empty uuid or dirptr returns null at once. ip, filter and response are not
		// checked.
		if (uuid == null || uuid.isEmpty() || dirptr == null || dirptr.isEmpty()) {
			return null;
		}
		byte[] ptr = VRXGETCONTENTSDESCRIPTIONDETAIL(ip, uuid, filter, dirptr, response);
		if (ptr == null) {
			Logger.logInfo(TAG, "getContentDescriptionDetail: Receive data is null.");
		} else {
			// The bytes are decoded with the platform default charset, which is UTF-8 on Android.
			return new String(ptr);
		}

		return null;
	}

	/**
     * @param deviceId
     * @param mx
	 */
	public int searchDeviceOne(String deviceId, int mx, int searchFlag) {
		return VRSEARCHONE(deviceId, mx, searchFlag);
	}

	/**
     * @param searchTarget
     * @param mx
	 */
	public int searchDevice(String searchTarget, int mx, boolean searchFlag) {
        // Logs at verbose level under the literal tag "TEST", not under TAG.
        Logger.logVerbose("TEST", "TEST searchDevice " + searchTarget + " " + mx + " " + searchFlag);
		// Chosen over the int overload when the third argument is a boolean. That flag fills the
		// native isHEnx parameter.
		return DLNAConnect.native_searchDevice(searchTarget, mx, searchFlag);
	}

    public int getDmpSearch(String uuid, String data1, int type, int getLower, String startTime, String nextUuid, String info,
            DmpContentsResponse data8) {

        // The eight arguments select the eight-argument native overload. type and getLower fill
        // its start index and max item slots in order.
        return VRDMPGETSEARCHCONTENTSLIST(uuid, data1, type, getLower, startTime, nextUuid, info, data8);
	}

    public int getDmpBrowse(String uuid, String data1, String data6, int type, int getLower, String startTime,
            DmpContentsResponse data8) {

        return VRDMPGETBROWSE(uuid, data1, data6, type, getLower, startTime, data8);
	}

    public int getDmpDriveList(String data1, int drive, int num, DmpContentsResponse data11) {

        return native_get_drive_list(data1, drive, num, data11);
	}

	/**
     * @param deviceId
     * @param serviceType
	 */
	public String getSubscribeEventServiceTypeUrl(String deviceId, String serviceType) {
		return VRGETSERVICELISTEVENTSUBURL(deviceId, serviceType);
	}

	/**
     * @param info
	 */
	public int getDmcTransportInfo(int id, long time, DmcTransportInfoRes info) {
		// The result object is passed by reference, so fields the native call sets on it can be
		// read after return. The int is the native status. getDmcPositionInfo works the same way.
		return VRDMCGETTRANSPORTINFO(id, time, info);
    }

    /**
     * @param dPtr
     */
    public int getDmcPositionInfo(int id, long time, DmcPositionInfoRes dPtr) {
        return VRDMCGETPOSITIONINFO(id, time, dPtr);
    }

    public int initDmcService(int port) {
        // port is handed to the single int parameter of VRDMCINIT.
        return VRDMCINIT(port);
    }

    public int getDmcVolume(int instanceId, String channel) {

        return VRDMCGETVOLUME(instanceId, channel);
    }

    public int getDmcMute(int instanceId, String channel) {

        return VRDMCGETMUTE(instanceId, channel);
    }

    public int setDmcDualmonoModeId(int instanceId, int modeId) {

        return VRDMCSETDUALMONOMODEID(instanceId, modeId);
    }

    public int setDmcAudioId(int instanceId, int audioId) {

        return VRDMCSETAUDIOID(instanceId, audioId);
    }

    public int setDmcSubtitleCharcodeId(int instanceId, int charCodeId) {

        return VRDMCSETSUBTITLECHARCODEID(instanceId, charCodeId);
    }

    public int setDmcSubtitleId(int instanceId, int subtitleId) {

        return VRDMCSETSUBTITLEID(instanceId, subtitleId);
	}

	public int setDmcPause(int instanceId, int protocolId) {

		return VRDMCPAUSE(instanceId, protocolId);
	}

	public int setDmcPlay(int instanceId, int protocolId, String speed) {

		return VRDMCPLAY(instanceId, protocolId, speed);
	}

	public int setDmcSeek(int instanceId, int protocolId, String unit, String target) {

		return VRDMCSEEK(instanceId, protocolId, unit, target);
    }

    public int setDmcStop(int instanceId, int protocolId) {

        return VRDMCSTOP(instanceId, protocolId);
	}

	public int setDmcMute(int instanceId, String channel, int mute) {

		// mute and volume are forwarded as plain ints. No range check is made on this side.
		return VRDMCSETMUTE(instanceId, channel, mute);
	}

	public int setDmcVolume(int instanceId, String channel, int volume) {

		return VRDMCSETVOLUME(instanceId, channel, volume);
	}

	public int setDmcConnectServer(String connectServer) {

		return VRDMCSETCONNECTSERVER(connectServer);
	}

	public int setDmcConnectRender(String dmrUdn) {

		return VRDMCSETCONNECTRNDERER(dmrUdn);
	}

	public int terminateDmcService() {

		return VRDMCTERMINATE();
	}

    public int setDmcAvTransportUri(int instanceId, int protocolId, String uri, String metadata) {
        return VRDMCSETAVTRANSPORTURI(instanceId, protocolId, uri, metadata);

    }

	public String getControlUrl(String UUID) {

		return VRGETCONTROLURL(UUID);
	}

	/**
     * Gets a contents list from the TV.
     *
     * @param startIndex
     *            start index of the request; element 0 receives the number
     *            reported back by the native layer
     * @return the received data, null on error
	 */
	public String getContentsList(String ipAddress, int[] startIndex, String filter, String sort, int count, byte[] flag) {

		// A null flag is replaced by a fresh one-byte array. Either way, element 0 is set to '0'
		// below, so a supplied flag must have at least one element and is overwritten in place.
		byte[] request = flag == null ? new byte[1] : flag;
		if (startIndex == null) {
			// A missing index array becomes {0}, so the request starts at 0. The updated number is
			// then written into this local array and not returned.
			startIndex = new int[]{0};
		}
		// filled by the native layer with the returned number as ASCII digits
		byte[] number = new byte[10];
		// number holds '0' followed by nine zero bytes. If the native call writes nothing, the
		// trim below still yields "0" and startIndex[0] becomes 0.
		number[0] = '0';
		request[0] = '0';
		// The start index and count travel as decimal strings; for example, start 20 and count 50
		// become "20" and "50".
		byte[] data = VRXGETCONTENTSLIST(ipAddress, Integer.toString(startIndex[0]), filter, sort, Integer.toString(count), request, number);
		if (startIndex.length > 0) {
			// Zero bytes decode to U+0000, which String.trim removes with the spaces. For example,
			// '1','2','5' followed by seven zero bytes gives "125", and 125 is stored into
			// startIndex[0]. Non-numeric text would throw NumberFormatException to the caller.
			String numberText = new String(number).trim();
			if (numberText != null && !numberText.isEmpty()) {
				startIndex[0] = Integer.valueOf(numberText);
			}
		}
		if (data == null) {
			Logger.logInfo(TAG, "getContentsList: Receive data is null.");
			return null;
		}
		// Decoded with the platform default charset, as in getContentDescriptionDetail.
		return new String(data);
	}

	/**
     * @param url
	 */
	public String getSupportContents(String url) {

		// Handles null like getContentDescriptionDetail: a null result from the native call is
		// logged and null is returned.
		byte[] con = VRXGETSUPPORTCONTENTS(url);
		if (con == null) {
			Logger.logInfo(TAG, "getSupportContents: Receive data is null.");
		} else {
			return new String(con);
		}
		return null;

	}

    public int getDmcProtocolInfo(int port, DmcProtocolInfoRes result) {
        // result is passed by reference, so any fields the native call sets on it are visible to
        // the caller after return.
        return VRDMCGETPROTOCOLINFO(port, result);
    }

    public int setConnectedDeviceAddress(String tvAddress) {

		return DLNAConnect.VRDMSSETCONNECTEDDEVICEADDRESS(tvAddress);
	}

	public int initDmsService(int port, String video, String image, String audio) {

		// video, image and audio fill the native appName, appVersion and appType parameters, in
		// that order.
		return DLNAConnect.VRDMSINIT(port, video, image, audio);
	}

	public int startDmsService(String name, String numFiles, String numFolder, String ifaceName, String location) {

		return DLNAConnect.VRDMSSTARTSERVER(name, numFiles, numFolder, ifaceName, location);
	}

	public int stopDmsService() {

		return DLNAConnect.VRDMSSTOPSERVER();
	}

	public int terminateDmsService() {

		return DLNAConnect.VRDMSTERMINATE();
	}

	public String addDmsContents(String fileName, String filePath, String contentId, String folderId, String parentFolderId, String resolution, int bitrate,
            int time) {

		return DLNAConnect.VRDMSADDCONTENTS(fileName, filePath, contentId, folderId, parentFolderId, resolution, bitrate, time);
	}

	/**
     * @param contentUrl
	 */
	public int removeDmsContents(String contentUrl) {

		return DLNAConnect.VRDMSREMOVECONTENTS(contentUrl);
	}

	/**
     * @param byteLength
	 */
	public int setDmpContentsSize(long byteLength) {

		return DLNAConnect.VRDMPSETCONTENTBYTE(byteLength);
	}

	/**
     * @param duration
	 */
	public int setDmpContentsDuration(long duration) {
		return DLNAConnect.VRDMPSETCONTENTDURATION(duration);
	}

	/**
     * Always returns an empty string.
	 */
	public String getSignedDeviceId(String str, String maxLength, byte[] packet) {

		return "";
	}

    /**
     * P2P Initialise
     *
     * @param protocolId
     * @param str
     * @param workingDir
     */
    public int initP2p(String uuid, int protocolId, byte[] str, String workingDir) {
        // uuid must be non-null, because its bytes are taken directly. An empty byte array is
        // passed as the local private key, and the SSL-ignore flag is always false. The protocol
        // id is kept for connectP2p and finishP2p.
        mP2PProtocolId = protocolId;
        // The protocol id is stored before this call, so it stays set even when native
        // initialisation returns a failure code. str goes into the parameter declared as stunIp,
        // and workingDir is passed unchanged.
        return native_p2p_init(uuid.getBytes(), "".getBytes(), protocolId, str, false, workingDir);
    }
}
