/*
 * Sends a wake-on-LAN request through the native "wol" library, which loads when the class is
 * first initialized; if it cannot be loaded, an UnsatisfiedLinkError is thrown.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

public class WakeOnLan {

    static {
        System.loadLibrary("wol");
    }
    private static WakeOnLan sInstance = new WakeOnLan();

    private WakeOnLan() { }

    public static WakeOnLan getInstance() {
        return sInstance;
    }
    private static native int native_send_wake_on_lan(String macaddr);

    public boolean sendWakeOnLan(String macaddr) {
        int ret = native_send_wake_on_lan(macaddr);
        // A negative native result means failure; zero or above returns true.
        return ret >= 0;
    }
}
