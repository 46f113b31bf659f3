/*
 * Carries the inputs and outputs of a single call into the native UPnP library. The caller sets an
 * opcode and the inputs that operation needs, then calls execute once. execute reads those fields,
 * calls the matching method on the connection from DLNAConnect.getInstance(), and stores any
 * string result in a field that a getter returns. For opcodes 1, 3, 5, 10, 14 and 15, the native
 * int is returned. For the other known opcodes, execute returns 0.
 */
package app.upnp;

import android.content.Context;

import com.zennolor.ap.tv.vieraremote3.jni.DLNAConnect;

import app.dlna.control.DlnaResultBase;

/**
 * One native UPnP operation, picked by getOpcode(); the setters supply inputs and the URL, name and
 * protocol getters return results.
 */
public class UpnpRequest extends DlnaResultBase {
    private boolean searchFlag = false;
    /**
     * Default used by opcodes 3 and 5 when setMx is not called.
     */
    private int mx = 1;
    private int index = 0;
    private String [] uuidList = null;
    private String deviceId = null;
    private String vendorProtocol = null;
    /**
     * Read only by opcode 13.
     */
    private int backgroundSearchTime = 1000;
    private String friendlyName = null;
    /**
     * Written by opcode 8 and returned by getControlUrl.
     */
    private String controlUrl = null;
    private String subscriptionId = null;
    private String serviceType = null;
    /**
     * Used both ways: opcode 10 reads it as input, and opcodes 9 and 12 write it as output.
     */
    private String subscribeEventUrl = null;
    private String searchTarget = null;
    private String location = null;
    private String filesDir = null;
    /**
     * Passed to the native init by opcode 1 as the same array reference the caller supplied.
     */
    private byte[] deviceKey = null;
    private String deviceName = null;
    private String udn = null;

    public int getBackgroundSearchTime() {
        return backgroundSearchTime;
    }

    public boolean isSearchFlag() {
        return searchFlag;
    }

    public String getControlUrl() {
        return controlUrl;
    }
    public String getFilesDir() {
        return filesDir;
    }
    public byte[] getDeviceKey() {
        return deviceKey;
    }
    public String getSearchTarget() {
        return searchTarget;
    }
    public String getSubscriptionId() {
        return subscriptionId;
    }
    public int getIndex()
    {
        return index;
    }

    public int getMx()
    {
        return mx;
    }
    public String getServiceType() {
        return serviceType;
    }

    public String getSubscribeEventUrl() {
        return subscribeEventUrl;
    }

    public String [] getUuidList(){
        return uuidList;
    }


    public String getDeviceId(){
        return deviceId;
    }

    public String getVendorProtocol() {
        return vendorProtocol;
    }
    /**
     * Every request takes its connection from DLNAConnect.getInstance().
     */
    public UpnpRequest(Context context) {
        connection = DLNAConnect.getInstance();
    }

    /**
     * Fields that an opcode does not use are left alone, so a request can carry leftover inputs
     * without effect.
     */
    public int execute() {
        int result = 0;

        // The numbers here must match the values UpnpController passes to setOpcode; an unknown
        // value does nothing and returns 0.
        switch(getOpcode())
        {
            case 8: // get control URL
            {
                String deviceId;
                deviceId = getDeviceId();
                // The native string is stored through the field and again through the setter;
                // getControlUrl then returns it.
                controlUrl = connection.getControlUrl(deviceId);
                setControlUrl(controlUrl );
                result = 0;
            }
            break;

            case 9: // get subscribe event URL
            {
                String deviceId;
                deviceId = getDeviceId();
                subscribeEventUrl = connection.getSubscribeEventUrl(deviceId);
                setSubscribeEventUrl(subscribeEventUrl);
                result = 0;
            }
            break;

            case 10: // start subscribe event
            {
                String strSubscriptionId = getSubscriptionId();
                String strSubscribeEventUrl = getSubscribeEventUrl();
                // Both inputs come from fields, so setSubscriptionId and setSubscribeEventUrl must
                // be called before execute.
                result = connection.startSubscribeEvent(strSubscriptionId, strSubscribeEventUrl);
            }
            break;

            case 11: // stop subscribe event
            {
                String strSubscriptionId = getSubscriptionId();

                // The result is fixed at 0 before the call, so the outcome of the native stop is
                // never returned.
                result = 0;
                connection.stopSubscribeEvent(strSubscriptionId);
            }
            break;


            case 6: // get vendor protocol
            {
                String deviceId;
                deviceId = getDeviceId();
                vendorProtocol = connection.getVendorProtocol(deviceId);
                setVendorProtocol(vendorProtocol);
                result =0;
            }
            break;

            case 7: // get friendly name
            {
                String deviceId;
                deviceId = getDeviceId();
                // The name is stored in friendlyName through the setter.
                friendlyName = connection.getFriendlyName(deviceId);
                setFriendlyName(friendlyName);
                result =0;
            }
            break;

            case 1: // init
            {
                String filesDir = getFilesDir();
                byte[] deviceKey = getDeviceKey();
                // A null files directory or device key is passed to the native init unchanged.
                result = connection.initUpnp(filesDir, deviceKey);
            }
            break;
            case 2: // terminate
            {
                connection.terminateUpnp();
                result =0;
            }
            break;
            case 3: // search devices
            {
                String strTarget = getSearchTarget();
                int mx = getMx();
                boolean flag = isSearchFlag();
                result = connection.searchDevice(strTarget, mx, flag);
            }
            break;
            case 4: // get UUID data
            {
                int index = getIndex();
                String[] uuidList = getUuidList();

                // The result is fixed at 0, and whatever the native call returns is discarded.
                result =0;
                connection.getUuidData(index, uuidList);
            }
            break;
            case 5: // search one device
            {
                String deviceId;
                deviceId = getDeviceId();
                int mx = getMx();
                boolean flag = isSearchFlag();
                // The native method takes the flag as an int, so true becomes 1 and false becomes
                // 0.
                result = connection.searchDeviceOne(deviceId, mx, flag ? 1 : 0);
            }
            break;

            case 12: // get subscribe event URL for a service type
            {
                String strDeviceId = getDeviceId();
                String strServiceType = getServiceType();

                // This writes the same field as opcode 9, so getSubscribeEventUrl returns
                // whichever of the two ran.
                subscribeEventUrl = connection.getSubscribeEventServiceTypeUrl(strDeviceId, strServiceType);
                setSubscribeEventUrl(subscribeEventUrl);
                result = 0;
            }
            break;
            case 13: // set background search time
            {
                int backgroundSearchTime = getBackgroundSearchTime();

                // The native setter's outcome is not reported; execute returns 0.
                connection.setBackgroundSearchTime(backgroundSearchTime);
                result = 0;
            }
            break;
            case 14: // start background search
            {
                String strDeviceId = getDeviceId();

                // The native start result is returned unchanged.
                result =connection.startBackgroundSearch(strDeviceId);
            }
            break;
            case 15: // stop background search
            {
                // The native stop result is returned unchanged, unlike opcode 11.
                result =connection.stopBackgroundSearch();
            }
            break;

            default:
                // An unrecognised opcode calls nothing and leaves every field as it was.
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Stored only; the new value reaches native code only when execute runs opcode 13.
     */
    public void setBackgroundSearchTime(int backgroundSearchTime) {
        this.backgroundSearchTime = backgroundSearchTime;
    }

    public void setSearchFlag(boolean searchFlag) {
        this.searchFlag = searchFlag;
    }

    public void setMx(int mx) {
        this.mx = mx;
    }

    public void setControlUrl(String controlUrl) {
        this.controlUrl = controlUrl;
    }

    public void setFilesDir(String filesDir) {
        this.filesDir = filesDir;
    }

    public void setDeviceKey(byte[] deviceKey) {
        this.deviceKey = deviceKey;
    }
    public void setFriendlyName(String friendlyName){
        this.friendlyName = friendlyName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSubscribeEventUrl(String subscribeEventUrl) {
        this.subscribeEventUrl = subscribeEventUrl;
    }

    public void setSearchTarget(String searchTarget) {
        this.searchTarget = searchTarget;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public  void setUuidList(String [] uuidList){
        this.uuidList = uuidList;
    }

    /**
     * Read by opcodes 5, 6, 7, 8, 9, 12 and 14.
     */
    public void setDeviceId (String deviceId){
        this.deviceId = deviceId;
    }

    public void setVendorProtocol(String vendorProtocol){
        this.vendorProtocol = vendorProtocol;
    }
}
