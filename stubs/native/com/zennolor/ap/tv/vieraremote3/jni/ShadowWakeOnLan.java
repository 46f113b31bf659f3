/*
 * TV STAND-IN, Wake-on-LAN part. Stands in for the native library "wol" that WakeOnLan loads (not in the tree): a
 * Robolectric shadow whose native answers through ShadowDLNAConnect, which records the request and wakes the TV
 * with that MAC address. No packet is sent.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Wake-on-LAN stand-in (see the file comment).
 */
@Implements(value = WakeOnLan.class, isInAndroidSdk = false)
public class ShadowWakeOnLan {

    @Implementation
    protected static int native_send_wake_on_lan(String mac) {
        return ShadowDLNAConnect.wakeOnLan(mac);
    }
}
