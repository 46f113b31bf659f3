package app.dmc;

import android.content.Context;

import app.dlna.event.DlnaEventMessage;
import app.log.Logger;

import com.zennolor.ap.tv.vieraremote3.jni.DLNAConnect;
import com.zennolor.ap.tv.vieraremote3.jni.DmcPositionInfoRes;
import com.zennolor.ap.tv.vieraremote3.jni.DmcTransportInfoRes;

/**
 * Thin wrapper over DLNAConnect for the renderer control (DMC) of the TV's DMR. The handle is the
 * AVTransport instance id.
 */
public class PositioningController {

    /**
     * Tag for the log lines of handleEvent.
     */
    private static final String TAG = "PositioningController";

    private Context context;

    public PositioningController(Context context) {
        this.context = context;
    }

    /**
     * Pauses playback.
     */
    public int pause(int handle) {
        // Every DMC call here passes the handle first and 0 in the slot after it.
        return DLNAConnect.getInstance().setDmcPause(handle, 0);
    }

    /**
     * Ends the renderer control.
     */
    public int stopService() {
        return DLNAConnect.getInstance().terminateDmcService();
    }

    public int getPositionInfo(int handle, DmcPositionInfoRes res) {
        // The caller supplies res for the native call to fill. The return value is handed back
        // unchanged.
        return DLNAConnect.getInstance().getDmcPositionInfo(handle, 0, res);
    }

    public int getTransportInfo(int handle, DmcTransportInfoRes res) {
        return DLNAConnect.getInstance().getDmcTransportInfo(handle, 0, res);
    }

    /**
     * Starts the renderer control.
     */
    public int startService() {
        return DLNAConnect.getInstance().initDmcService(0);
    }

    /**
     * Stops playback.
     */
    public int stop(int handle) {
        return DLNAConnect.getInstance().setDmcStop(handle, 0);
    }

    /**
     * Plays at the given speed.
     */
    public int play(int handle, String speed) {
        return DLNAConnect.getInstance().setDmcPlay(handle, 0, speed);
    }

    /**
     * Seeks to a "H:MM:SS" position.
     */
    public int seek(int handle, String target) {
        // REL_TIME is the UPnP AVTransport seek unit for a time within the track, so target must
        // be a time string such as "0:01:30", not a count of seconds.
        return DLNAConnect.getInstance().setDmcSeek(handle, 0, "REL_TIME", target);
    }

    /**
     * Sets the content URL and its metadata on the renderer.
     */
    public int setAvTransportUri(int handle, String url, String metadata) {
        return DLNAConnect.getInstance().setDmcAvTransportUri(handle, 0, url, metadata);
    }

    /**
     * Connects the renderer control to the DMR with this id.
     */
    public int connectRenderer(String dmrUdn) {
        // Takes the renderer's UDN, not an instance handle.
        return DLNAConnect.getInstance().setDmcConnectRender(dmrUdn);
    }

    public void handleEvent(int code, DlnaEventMessage message) {
        // Events are only logged and code is not read. Position and transport state change here
        // only through getPositionInfo and getTransportInfo. message must not be null.
        Logger.logVerbose(TAG, "event " + message.getType() + " type " + message.getEventType());
    }
}
