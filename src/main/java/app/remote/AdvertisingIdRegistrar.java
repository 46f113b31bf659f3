/*
 * Sends a device id, advertising id and application id as one JSON object in an HTTPS POST on a
 * background thread, and reports the outcome to a callback. start() launches a thread that runs
 * worker. worker calls buildPayload(), then postAdvertisingId(), then Callback.onFinished with the
 * advertising id and whether the server answered HTTP 200. postAdvertisingId() gets its User-Agent
 * from buildUserAgent(), which AES-encrypts a fresh random token using key and IV bytes from the
 * application's DlnaManager. A null payload or null header ends the attempt before any body is
 * written, and it is reported as false.
 */
package app.remote;

import android.util.Base64;

import app.dlna.control.DlnaManager;
import app.log.Logger;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * The inputs are fixed at construction and read by every thread that start() launches, so each
 * call to start() sends the same record again.
 */
public class AdvertisingIdRegistrar {
    private static final String TAG = "AdvertisingIdRegistrar";
    /**
     * The registration server; a run points it at another one with -Dadid.registrar.url=URL.
     */
    private static final String URL_PROPERTY = "adid.registrar.url";
    private String applicationId;
    private String deviceId = null;
    private String advertisingId = null;
    private Callback listener = null;
    /**
     * On a null payload, success stays false, so the callback still fires and reports that nothing
     * was sent.
     */
    private Runnable worker = new Runnable() {
        @Override
        public void run() {
            boolean success = false;
            String payload = AdvertisingIdRegistrar.this.buildPayload(AdvertisingIdRegistrar.this.deviceId, AdvertisingIdRegistrar.this.advertisingId, AdvertisingIdRegistrar.this.applicationId);
            boolean hasPayload = payload != null;
            if (hasPayload) {
                success = AdvertisingIdRegistrar.this.postAdvertisingId(payload);
            } else {
                success = hasPayload;
            }
            // The callback runs on the worker thread, not the caller's. An unchecked exception out
            // of postAdvertisingId ends the thread before this point, so no report is made.
            if (AdvertisingIdRegistrar.this.listener != null) {
                AdvertisingIdRegistrar.this.listener.onFinished(AdvertisingIdRegistrar.this.advertisingId, success);
            }
        }
    };

    public interface Callback {
        void onFinished(String advertisingId, boolean success);
    }

    public AdvertisingIdRegistrar(String deviceId, String advertisingId, String applicationId, Callback callback) {
        this.deviceId = deviceId;
        this.advertisingId = advertisingId;
        this.applicationId = applicationId;
        this.listener = callback;
    }

    /**
     * Only deviceId must be non-empty; an empty advertisingId or applicationId still passes.
     * Example: d1, x and app give {"device_id": "d1","advertising_id": "x","application_id":
     * "app"}.
     */
    private String buildPayload(String deviceId, String advertisingId, String applicationId) {
        if (deviceId == null || deviceId.isEmpty() || advertisingId == null || applicationId == null) {
            return null;
        }
        return "{\"device_id\": \"" + escapeJson(deviceId) + "\",\"advertising_id\": \"" + escapeJson(advertisingId) + "\",\"application_id\": \"" + escapeJson(applicationId) + "\"}";
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again: a"b becomes a\"b. Control characters such as newlines pass through unchanged.
     */
    private static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // The User-Agent carries a random token encrypted with the app's key and IV.
    private String buildUserAgent() {
        String encoded;
        String uuid = UUID.randomUUID().toString();
        if (uuid == null) {
            return null;
        }
        try {
            // Key and IV are read on every call. Only the checked crypto exceptions below are
            // caught, so an unchecked one, such as from a null key, propagates out through
            // postAdvertisingId.
            DlnaManager dlnaManager = ElreliaRemoteApplication.getInstance().getDlnaManager();
            byte[] encKey = dlnaManager.getAdIdEncKey();
            byte[] encIv = dlnaManager.getAdIdEncIv();
            // The plaintext is 10 characters plus a 36-character UUID, or 46 bytes. PKCS5 padding
            // brings the ciphertext to 48 bytes, three AES blocks, and Base64 turns those into 64
            // characters.
            byte[] bytes = ("TVRemote2 " + uuid).getBytes(Charset.defaultCharset());
            // AES takes only 16, 24 or 32 byte keys, or init throws InvalidKeyException. An IV of
            // any length but 16 bytes makes init throw InvalidAlgorithmParameterException.
            SecretKeySpec secretKeySpec = new SecretKeySpec(encKey, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(encIv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            // NO_WRAP keeps line breaks out of the header value.
            encoded = Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Each crypto failure is logged and turned into null, which makes postAdvertisingId
            // abort before sending.
            Logger.logDebug(TAG, "NoSuchAlgorithmException on getting instance of Cipher: " + e.getMessage());
            return null;
        } catch (NoSuchPaddingException e) {
            Logger.logDebug(TAG, "NoSuchPaddingException on getting instance of Cipher: " + e.getMessage());
            return null;
        } catch (InvalidKeyException e) {
            Logger.logDebug(TAG, "InvalidKeyException on initializing instance of Cipher: " + e.getMessage());
            return null;
        } catch (IllegalBlockSizeException e) {
            Logger.logDebug(TAG, "IllegalBlockSizeException on calling doFinal method: " + e.getMessage());
            return null;
        } catch (BadPaddingException e) {
            Logger.logDebug(TAG, "BadPaddingException on calling doFinal method: " + e.getMessage());
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Logger.logDebug(TAG, "InvalidAlgorithmParameterException on calling doFinal method: " + e.getMessage());
            return null;
        }
        return encoded;
    }

    private void startUpload() {
        new Thread(this.worker).start();
    }

    /**
     * Sends payload as a fixed-length POST body with 5-second connect and read timeouts. The
     * target is the URL in the adid.registrar.url property, or the built-in default. The method
     * returns true only for status 200, so any other code, including other 2xx codes, gives false.
     */
    private boolean postAdvertisingId(String payload) {
        if (payload == null) {
            return false;
        }
        HttpsURLConnection httpsURLConnection = null;
        OutputStream outputStream = null;
        try {
            try {
                // The URL must be https. For any other scheme the cast throws ClassCastException,
                // which the outer Throwable handler rethrows.
                httpsURLConnection = (HttpsURLConnection) new URL(System.getProperty(URL_PROPERTY, "https://api.service.example/adid")).openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                // The header is built after the connection is opened but before any byte is
                // written. On failure the connection is dropped without sending a request.
                String userAgent = buildUserAgent();
                if (userAgent == null) {
                    httpsURLConnection.disconnect();
                    return false;
                }
                httpsURLConnection.setRequestProperty("User-Agent", userAgent);
                httpsURLConnection.setConnectTimeout(5000);
                httpsURLConnection.setReadTimeout(5000);
                // The body is encoded once, so the same byte count feeds both
                // setFixedLengthStreamingMode and the write. For example, a 120-byte payload is
                // declared as 120 bytes.
                byte[] bytes = payload.getBytes(Charset.defaultCharset());
                int length = bytes.length;
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setFixedLengthStreamingMode(length);
                outputStream = httpsURLConnection.getOutputStream();
                outputStream.write(bytes);
                outputStream.flush();
                // getOutputStream() has already connected, so connect() is ignored here.
                // getResponseCode() finishes the exchange and reads the status.
                httpsURLConnection.connect();
                int responseCode = httpsURLConnection.getResponseCode();
                boolean success = responseCode == HttpsURLConnection.HTTP_OK;
                // Every exit path cleans up the same way: it disconnects, then closes the stream,
                // and a close failure is logged without changing the result.
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Logger.logDebug(TAG, "IOException on closing outputStream for sending ad-id: " + e.getMessage());
                    }
                }
                return success;
            } catch (MalformedURLException e) {
                Logger.logDebug(TAG, "MalformedURLException on sending ad-id: " + e.getMessage());
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException closeError) {
                        Logger.logDebug(TAG, "IOException on closing outputStream for sending ad-id: " + closeError.getMessage());
                    }
                }
                return false;
            } catch (IOException e) {
                Logger.logDebug(TAG, "IOException on sending ad-id: " + e.getMessage());
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException closeError) {
                        Logger.logDebug(TAG, "IOException on closing outputStream for sending ad-id: " + closeError.getMessage());
                    }
                }
                return false;
            }
        } catch (Throwable th) {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.logDebug(TAG, "IOException on closing outputStream for sending ad-id: " + e.getMessage());
                }
            }
            throw th;
        }
    }

    public void start() {
        startUpload();
    }
}
