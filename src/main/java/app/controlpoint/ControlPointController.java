package app.controlpoint;

import android.content.Context;

import com.zennolor.ap.tv.vieraremote3.jni.DLNAConnect;

/**
 * Thin wrapper over DLNAConnect for the phone's own media server (DMS), from which the TV fetches
 * shared content.
 */
public class ControlPointController {

    private Context context;

    public ControlPointController(Context context) {
        this.context = context;
    }

    /**
     * Stops and ends the media server; returns the result of ending it.
     */
    public int stopService() {
        // The server is stopped before it is ended. The stop result is dropped, and only the end
        // result is returned.
        DLNAConnect.getInstance().stopDmsService();
        return DLNAConnect.getInstance().terminateDmsService();
    }

    /**
     * Sets the media server up for the given content classes.
     */
    public int initService(String video, String image, String audio) {
        // The first argument is passed as 0 on every call.
        return DLNAConnect.getInstance().initDmsService(0, video, image, audio);
    }

    /**
     * Starts the media server under the given friendly name.
     */
    public int startService(String name, String numFiles, String numFolder, String ifaceName, String location) {
        return DLNAConnect.getInstance().startDmsService(name, numFiles, numFolder, ifaceName, location);
    }

    /**
     * Adds a content; returns the URL under which the TV fetches it, null on failure.
     */
    public String addContents(String fileName, String filePath, String contentId, String folderId,
            String parentFolderId, String resolution, int bitrate, int time) {
        // The returned URL is the key that removeContents later takes to drop the content.
        return DLNAConnect.getInstance().addDmsContents(fileName, filePath, contentId, folderId, parentFolderId,
                resolution, bitrate, time);
    }

    /**
     * Tells the media server the address of the connected TV.
     */
    public int setConnectedDeviceAddress(String tvAddress) {
        return DLNAConnect.getInstance().setConnectedDeviceAddress(tvAddress);
    }

    /**
     * Removes a content added with addContents.
     */
    public int removeContents(String contentUrl) {
        return DLNAConnect.getInstance().removeDmsContents(contentUrl);
    }
}
