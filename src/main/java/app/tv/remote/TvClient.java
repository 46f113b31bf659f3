package app.tv.remote;

import android.content.Context;

import com.zennolor.ap.tv.vieraremote3.jni.DLNAConnect;

import elrelia.support.UrlUtils;

/**
 * Thin wrapper over DLNAConnect for the TV's remote-control service: keys, text, PIN pairing,
 * app launcher, browser URLs and the cursor socket. The url arguments are the control URL that
 * DlnaManager.getControlUrl returns.
 */
public class TvClient {

    private Context context;

    public TvClient(Context context) {
        this.context = context;
    }

    public void sendNrcString(String url, String text) {
        // Every method goes through the one DLNAConnect instance, so its connection state is
        // shared by all TvClient objects.
        DLNAConnect.getInstance().sendNrcString(url, text);
    }

    public int sendRemoteControlKey(String url, String key) {
        return DLNAConnect.getInstance().sendRemoteControlKey(url, key);
    }

    /**
     * The result code lands in rc[0]: 0 for success, 606 for unknown credentials.
     */
    public int requestGetEncSessionId(String url, int[] rc, String appId, String keyword) {
        // rc needs at least one element, since the result code is written to rc[0].
        return DLNAConnect.getInstance().sendRequestGetEncSessionId(url, rc, appId, keyword);
    }

    /**
     * The result code lands in rc[0]: 0 for success, 600 for a wrong PIN.
     */
    public String requestAuthPinCode(String url, int[] rc, String pin, String session) {
        return DLNAConnect.getInstance().sendRequestAuthPinCode(url, rc, pin, session);
    }

    /**
     * Asks the TV to show a PIN; returns the session passed on to requestAuthPinCode.
     */
    public String displayPinCode(String url, int[] rc, String name) {
        return DLNAConnect.getInstance().sendDisplayPinCode(url, rc, name);
    }

    public String installTvApplication(String url, String typeName, String packageName) {
        return DLNAConnect.getInstance().installElreliaApplication(url, typeName, packageName);
    }

    public byte[] getAdIdEncIv() {
        return DLNAConnect.getInstance().getAdIdEncIv();
    }

    public byte[] getAdIdEncKey() {
        return DLNAConnect.getInstance().getAdIdEncKey();
    }

    public String getContentDescriptionDetail(String url, String uuid, String filter, String dirptr, String response) {
        return DLNAConnect.getInstance().getContentDescriptionDetail(url, uuid, filter, dirptr, response);
    }

    public byte[] receiveSynoVia(String url, String port) {
        // The trailing arguments are always 0 and null here, so callers cannot set them.
        return DLNAConnect.getInstance().receiveSynoVia(url, port, 0, null);
    }

    public byte[] receiveHybridcast(String url) {
        return DLNAConnect.getInstance().receiveHybridcast(url, null, 0, null);
    }

    public String getContentsList(String url, int[] startIndex, String filter, String sort, int count, byte[] flag) {
        return DLNAConnect.getInstance().getContentsList(url, startIndex, filter, sort, count, flag);
    }

    /**
     * Returns the TV's answer as a number: 0 or more when it launched the app, -1 when it did not
     * answer.
     */
    public int launchTvApplication(String url, String typeName, String packageName) {
        String result = DLNAConnect.getInstance().launchElreliaApplication(url, typeName, packageName);
        // Only a null answer maps to -1; a non-numeric answer makes Integer.parseInt throw
        // NumberFormatException.
        return result != null ? Integer.parseInt(result.trim()) : -1;
    }

    public String getTvApplicationList(String url) {
        return DLNAConnect.getInstance().getElreliaApplicationList(url);
    }

    public String getVoiceTransferInfo(String url) {
        return DLNAConnect.getInstance().getVoiceTransferInfo(url);
    }

    /**
     * Takes no URL, so it acts on the shared DLNAConnect instance rather than on one TV.
     */
    public void resetPinAuthenticateInformation() {
        DLNAConnect.getInstance().resetPinAuthenticateInformation();
    }

    /**
     * Opens the cursor socket on the port the TV reports; returns -1 when it reports none.
     */
    public int openVectorSocket(String url) {
        String port = DLNAConnect.getInstance().getVectorPort(url);
        if (port == null) {
            return -1;
        }
        // Connects to the host part of the control URL on the reported port; a non-numeric port
        // throws NumberFormatException. The result is whatever openTcpSocket returns.
        return DLNAConnect.getInstance().openTcpSocket(UrlUtils.extractHost(url), Integer.parseInt(port.trim()));
    }

    public int sendBrowserUrl(String url, String pageUrl) {
        // Always sends the page with the "UTF-8" charset name.
        return DLNAConnect.getInstance().sendBrowserUrl(url, "UTF-8", 0, pageUrl);
    }

    public String getSupportContents(String url) {
        return DLNAConnect.getInstance().getSupportContents(url);
    }

    public void closeTcpSocket() {
        // Takes no handle, so it closes the socket held by the shared instance, whichever TvClient
        // opened it.
        DLNAConnect.getInstance().closeTcpSocket();
    }
}
