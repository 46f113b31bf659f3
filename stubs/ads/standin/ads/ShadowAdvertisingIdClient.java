// Stand-in for Google Play services' advertising-id service (an ad service: not rebuilt), as a
// Robolectric shadow of the served AdvertisingIdClient. The phone's advertising id is a random UUID
// made once, as the service makes one; the limit-ad-tracking switch is the user's setting.
package standin.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    private static String advertisingId = UUID.randomUUID().toString();
    private static boolean limitAdTracking;

    /**
     * Answers the phone's advertising id and its limit-ad-tracking setting.
     */
    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        // Answers on any thread, unlike the real client, which refuses the main thread.
        return new AdvertisingIdClient.Info(advertisingId, limitAdTracking);
    }

    /**
     * The id the service hands out now.
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * The user resets the advertising id: the service makes a new one.
     */
    public static void resetAdvertisingId() {
        advertisingId = UUID.randomUUID().toString();
    }

    /**
     * The user's "limit ad tracking" switch.
     */
    public static void setLimitAdTracking(boolean limit) {
        limitAdTracking = limit;
    }
}
