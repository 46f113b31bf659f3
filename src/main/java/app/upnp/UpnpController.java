/*
 * Gives one method per native UPnP action. Every method builds a fresh UpnpRequest with the stored
 * context, sets the request's opcode and inputs, and calls execute. Methods that return an int
 * pass on execute's result. Methods that return a String ignore that result and read the value
 * that execute stored on the request. Because no request is reused, each call starts from the
 * request's default field values.
 */
package app.upnp;

import android.content.Context;

public class UpnpController {

    private Context context;

    public UpnpController(Context con) {
        context = con;
    }

    /**
     * The boolean searchFlag is sent to the native search as 1 or 0.
     */
    public int searchDeviceOne(String deviceId, int mx, boolean searchFlag) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(5);
        request.setDeviceId(deviceId);
        request.setMx(mx);
        request.setSearchFlag(searchFlag);

        return request.execute();
    }

    /**
     * execute always returns 0 for this opcode, so the URL itself is the only result.
     */
    public String getControlUrl(String deviceId) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(8);
        request.setDeviceId(deviceId);
        request.execute();
        return request.getControlUrl();
    }

    /**
     * Both the subscription id and the event URL are passed straight through; nothing here checks
     * them.
     */
    public int startSubscribeEvent(String subscriptionId, String subscribeEventUrl) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(10);
        request.setSubscriptionId(subscriptionId);
        request.setSubscribeEventUrl(subscribeEventUrl);

        return request.execute();
    }

    /**
     * This always returns 0, because execute discards the native result for this opcode.
     */
    public int stopSubscribeEvent(String subscriptionId) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(11);
        request.setSubscriptionId(subscriptionId);

       return request.execute();
    }

    public String getSubscribeEventUrl(String deviceId) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(9);
        request.setDeviceId(deviceId);
        request.execute();
        return request.getSubscribeEventUrl();
    }

    public String getSubscribeEventServiceTypeUrl(String deviceId, String serviceType) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(12);
        request.setDeviceId(deviceId);
        request.setServiceType(serviceType);
        request.execute();
        return request.getSubscribeEventUrl();
    }

    /**
     * This always returns 0. The index and the uuidList array are handed to the native call as
     * given.
     */
    public int getUuidData(int index, String [] uuidList){
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(4);
        request.setIndex(index);
        request.setUuidList(uuidList);

        return request.execute();
    }

    public String getVendorProtocol(String deviceId) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(6);
        request.setDeviceId(deviceId);
        request.execute();
        return request.getVendorProtocol();
    }

    /**
     * The return value comes from the native init call.
     */
    public int initUpnp(String filesDir, byte[] deviceKey) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(1);
        request.setFilesDir(filesDir);
        request.setDeviceKey(deviceKey);

        return request.execute();
    }

    /**
     * If a caller passes mx as 0 or less, it is still sent unchanged to the native search.
     */
    public int searchDevice(String searchTarget, int mx, boolean searchFlag) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(3);
        request.setSearchTarget(searchTarget);
        request.setMx(mx);
        request.setSearchFlag(searchFlag);

        return request.execute();
    }

    /**
     * The value replaces the request's default of 1000 before the native setter runs; any native
     * result is dropped.
     */
    public void setBackgroundSearchTime(int backgroundSearchTime) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(13);
        request.setBackgroundSearchTime(backgroundSearchTime);

        request.execute();
    }

    public int startBackgroundSearch(String deviceId) {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(14);
        request.setDeviceId(deviceId);

        return request.execute();
    }

    public int stopBackgroundSearch() {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(15);

        return request.execute();
    }

    /**
     * This always returns 0, whatever the native terminate call does.
     */
    public int terminateUpnp() {
        UpnpRequest request = new UpnpRequest(context);
        request.setOpcode(2);
        return request.execute();
    }
}
