/*
 * TV STAND-IN. Stands in for the native libraries "tvconnect" and "wrapper-main" that DLNAConnect loads (they are
 * not in the tree) and for the TV on the network behind them: a Robolectric shadow of DLNAConnect. It answers each
 * native that a job reaches from the TV files in stubs/tv (overridable with -Dtv.standin.dir=...), one folder a TV,
 * calls DLNAConnect's private static callbacks where a TV would answer (events after a subscription, SSDP), and
 * records every command it receives, printing one line each ("TV <- key NRC_VOLUP-ONOFF"). Not a product, not
 * the real protocol: the only socket is the phone's media server (the JDK's HTTP server on this machine, serving what
 * "dms add" registered), which the TV fetches from when it is told to play.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

import android.os.SystemClock;
import android.util.Xml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The TV stand-in (see the file comment). Tests read its record through the public static methods.
 */
@Implements(value = DLNAConnect.class, isInAndroidSdk = false)
public class ShadowDLNAConnect {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] AD_ID_KEY = randomBytes(16);
    private static final byte[] AD_ID_IV = randomBytes(16);

    private static final List<String> record = new ArrayList<>();
    /** The application of the test that the state below belongs to. */
    private static Object application;
    /** TVs by folder name, read from the data folder on first use after a reset. */
    private static Map<String, Tv> tvs;
    /** Devices found by the last multicast search (bare UUIDs). */
    private static List<String> found = new ArrayList<>();
    /** Live subscriptions: label ("nrc", "dmr_volume", ...) to the device it was made on. */
    private static Map<String, Device> subscriptions = new HashMap<>();
    /** The device the background search watches (bare UUID), or null. */
    private static String watched;
    private static Tv renderer;
    private static int dmsPort = -1;
    private static Map<String, Integer> dmsContents = new HashMap<>();
    /** The file that each content URL serves. */
    private static Map<String, String> dmsFiles = new HashMap<>();
    private static HttpServer dmsServer;
    private static int counter;

    /** One UPnP device of a TV (the TV itself, its renderer or its media server). */
    private static class Device {
        Tv tv;
        String udn;
        String xml;
        String base;
        /** {serviceType, controlURL, eventSubURL} each. */
        List<String[]> services = new ArrayList<>();
    }

    /** One app of the TV's app list. */
    private static class App {
        String state;
        String type;
        String pkg;
        String name;
    }

    /** One TV: its devices and the state it keeps. */
    private static class Tv {
        File dir;
        Device main;
        List<Device> devices = new ArrayList<>();
        String nrcId;
        boolean present = true;
        boolean power = true;
        int volume = 20;
        boolean mute;
        String pin;
        String pinSession;
        Map<String, String> pairings = new HashMap<>();
        List<App> apps;
        String uri;
        boolean fetched;
        int durationSec;
        String state = "NO_MEDIA_PRESENT";
        long positionMs;
        long playStartedAt;
    }

    // ---- the API for tests ----

    /**
     * @return every command received since the last reset, oldest first
     */
    public static synchronized List<String> commands() {
        newTest();
        return new ArrayList<>(record);
    }

    /**
     * @return the commands whose first word is the given verb, e.g. "key"
     */
    public static synchronized List<String> commands(String verb) {
        newTest();
        List<String> lines = new ArrayList<>();
        for (String line : record) {
            if (line.startsWith(verb + " ")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Waits (real time) for a command starting with the prefix, one already recorded included.
     *
     * @return the command, or null after the timeout
     */
    public static synchronized String awaitCommand(String prefix, long timeoutMs) {
        newTest();
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (String line : record) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                ShadowDLNAConnect.class.wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /** Forgets the recorded commands only. */
    public static synchronized void clearCommands() {
        newTest();
        record.clear();
    }

    /**
     * @return the PIN the TV shows now, null when none is shown
     */
    public static synchronized String lastPin() {
        for (Tv tv : tvs().values()) {
            if (tv.pin != null) {
                return tv.pin;
            }
        }
        return null;
    }

    /**
     * @return the bare UUID of the TV in the given data folder
     */
    public static synchronized String uuid(String folder) {
        Tv tv = tvs().get(folder);
        return tv == null ? null : tv.main.udn;
    }

    public static synchronized boolean isPowerOn(String uuid) {
        return tv(uuid).power;
    }

    /** Turns the TV's screen on or off; a live "nrc" subscription to it gets an event. */
    public static synchronized void setPower(String uuid, boolean on) {
        tv(uuid).power = on;
        sendNrcState(tv(uuid));
    }

    /** The TV leaves the network with an SSDP bye-bye. */
    public static void byebye(String uuid) {
        synchronized (ShadowDLNAConnect.class) {
            tv(uuid).present = false;
        }
        callback("ssdp_callback", ClassParameter.from(int.class, 1), ClassParameter.from(String.class, uuid));
    }

    /** The TV comes back with an SSDP alive. */
    public static void alive(String uuid) {
        synchronized (ShadowDLNAConnect.class) {
            tv(uuid).present = true;
        }
        callback("ssdp_callback", ClassParameter.from(int.class, 0), ClassParameter.from(String.class, uuid));
    }

    /** The TV vanishes without a word; a background search watching it reports it gone. */
    public static void lose(String uuid) {
        boolean report;
        synchronized (ShadowDLNAConnect.class) {
            tv(uuid).present = false;
            report = uuid.equals(watched);
        }
        if (report) {
            callback("notify_background_search_callback", ClassParameter.from(String.class, uuid),
                    ClassParameter.from(int.class, 0));
        }
    }

    /** Sends a GENA event on a live subscription (label "nrc", "dmr_transport_state", "dmr_volume", "dms"). */
    public static synchronized void notifyEvent(String label, String xml) {
        if (subscriptions.containsKey(label)) {
            sendEvent(label, xml);
        }
    }

    /** Back to the data files; done by itself when a new test (a new application) begins. */
    public static synchronized void reset() {
        application = RuntimeEnvironment.getApplication();
        record.clear();
        tvs = null;
        found = new ArrayList<>();
        subscriptions = new HashMap<>();
        watched = null;
        renderer = null;
        stopDmsServer();
        dmsPort = -1;
        dmsContents = new HashMap<>();
        dmsFiles = new HashMap<>();
        counter = 0;
    }

    // ---- stack life-cycle ----

    @Implementation
    protected static synchronized int native_initDlnaStack(String name) {
        record("init");
        return 0;
    }

    @Implementation
    protected static synchronized void native_terminateDlnaStack() {
        record("terminate");
    }

    @Implementation
    protected static synchronized int native_initUpnp(String workDir, byte[] key) {
        record("upnp init");
        new Thread(ShadowDLNAConnect::answerSearch, "ssdp").start();
        return 0;
    }

    /** Each present TV answers the search that the stack sends when it starts, as from the network. */
    private static void answerSearch() {
        List<String> uuids = new ArrayList<>();
        synchronized (ShadowDLNAConnect.class) {
            for (Tv tv : tvs().values()) {
                if (tv.present) {
                    uuids.add(tv.main.udn);
                }
            }
        }
        for (String uuid : uuids) {
            callback("ssdp_callback", ClassParameter.from(int.class, 2), ClassParameter.from(String.class, uuid));
        }
    }

    @Implementation
    protected static synchronized void native_terminateUpnp() {
        record("upnp terminate");
        subscriptions.clear();
        watched = null;
    }

    // ---- discovery ----

    @Implementation
    protected static synchronized int native_searchDevice(String st, int mx, boolean reset) {
        found = new ArrayList<>();
        for (Tv tv : tvs().values()) {
            if (tv.present) {
                found.add(tv.main.udn);
            }
        }
        record("search " + st + " -> " + found.size());
        return found.size();
    }

    @Implementation
    protected static synchronized void VRGETUUIDDATA(int count, String[] out) {
        for (int i = 0; i < count && i < out.length && i < found.size(); i++) {
            out[i] = found.get(i);
        }
    }

    @Implementation
    protected static synchronized int VRSEARCHONE(String target, int mx, int flag) {
        int result = device(target) == null ? -1 : 0;
        record("searchone " + target + " -> " + result);
        return result;
    }

    @Implementation
    protected static synchronized String VRGETVENDORPROTOCOL(String id) {
        Device device = device(id);
        return device == null ? null : device.xml;
    }

    @Implementation
    protected static synchronized String VRGETVENDORURLBASE(String id) {
        Device device = device(id);
        return device == null ? null : device.base;
    }

    @Implementation
    protected static synchronized void VRBACKGROUNDSEARCHSETPOLLINGTIME(int time) {
        record("background poll " + time);
    }

    @Implementation
    protected static synchronized int VRBACKGROUNDSEARCHSTART(String target) {
        record("background start " + target);
        watched = bare(target);
        return 0;
    }

    @Implementation
    protected static synchronized int VRBACKGROUNDSEARCHSTOP() {
        record("background stop");
        watched = null;
        return 0;
    }

    // ---- URLs and eventing ----

    @Implementation
    protected static synchronized String VRGETCONTROLURL(String id) {
        Device device = device(id);
        return device == null || device.services.isEmpty() ? null : url(device, device.services.get(0)[1]);
    }

    @Implementation
    protected static synchronized String VRGETEVENTSUBURL(String id) {
        Device device = device(id);
        return device == null || device.services.isEmpty() ? null : url(device, device.services.get(0)[2]);
    }

    @Implementation
    protected static synchronized String VRGETSERVICELISTEVENTSUBURL(String id, String serviceType) {
        Device device = device(id);
        if (device != null) {
            for (String[] service : device.services) {
                if (service[0].equals(serviceType)) {
                    return url(device, service[2]);
                }
            }
        }
        return null;
    }

    @Implementation
    protected static synchronized int native_startSubscribe(String label, String eventUrl) {
        Device device = null;
        for (Tv tv : tvs().values()) {
            for (Device d : tv.devices) {
                for (String[] service : d.services) {
                    if (tv.present && url(d, service[2]).equals(eventUrl)) {
                        device = d;
                    }
                }
            }
        }
        record("subscribe " + label + " " + eventUrl + " -> " + (device == null ? -1 : 0));
        if (device == null) {
            return -1;
        }
        subscriptions.put(label, device);
        if (label.equals("nrc")) {
            sendNrcState(device.tv);
        } else if (label.equals("dmr_transport_state")) {
            sendTransportState(device.tv);
        } else if (label.equals("dmr_volume")) {
            sendVolume(device.tv);
        } else if (label.equals("dms")) {
            sendEvent(label, "<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property>"
                    + "<SystemUpdateID>1</SystemUpdateID></e:property></e:propertyset>");
        }
        return 0;
    }

    @Implementation
    protected static synchronized void native_stopSubscribe(String label) {
        record("unsubscribe " + label);
        subscriptions.remove(label);
    }

    // ---- PIN pairing ----

    @Implementation
    protected static synchronized String VRDISPLAYPINCODE(String controlUrl, int[] rc, String name) {
        Tv tv = tvAt(controlUrl);
        if (tv == null || !tv.power) {
            rc[0] = tv == null ? -1 : 412;
            record("pin show for " + name + " -> " + rc[0]);
            return null;
        }
        tv.pin = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        tv.pinSession = "session-" + (++counter);
        rc[0] = 0;
        record("pin show " + tv.pin + " for " + name);
        System.out.println("TV shows PIN " + tv.pin);
        return tv.pinSession;
    }

    @Implementation
    protected static synchronized String VRREQUESTAUTH(String controlUrl, int[] rc, String pin, String session) {
        Tv tv = tvAt(controlUrl);
        String answer = null;
        if (tv == null || tv.pin == null || !tv.pinSession.equals(session)) {
            rc[0] = -1;
        } else if (!tv.pin.equals(pin)) {
            rc[0] = 600;
        } else {
            String appId = "app-" + hex(4);
            String keyword = hex(16);
            tv.pairings.put(appId, keyword);
            tv.pin = null;
            rc[0] = 0;
            answer = "<X_AuthResult><X_ApplicationId>" + appId + "</X_ApplicationId><X_Keyword>" + keyword
                    + "</X_Keyword></X_AuthResult>";
        }
        record("pin auth " + pin + " -> " + rc[0]);
        return answer;
    }

    @Implementation
    protected static synchronized int VRGETENCRYPTSESSIONID(String controlUrl, int[] rc, String appId, String keyword) {
        Tv tv = tvAt(controlUrl);
        rc[0] = tv == null ? -1 : keyword.equals(tv.pairings.get(appId)) ? 0 : 606;
        record("session " + appId + " -> " + rc[0]);
        return rc[0] == 0 ? 0 : -1;
    }

    @Implementation
    protected static synchronized void VRRESETENCINFO() {
        record("session reset");
    }

    // ---- keys, text, URLs ----

    @Implementation
    protected static synchronized int VRREMOTECONTROLKEY(String controlUrl, String key) {
        record("key " + key);
        Tv tv = tvAt(controlUrl);
        if (tv == null) {
            return -1;
        }
        if (key.equals("NRC_POWER-ONOFF")) {
            tv.power = !tv.power;
            sendNrcState(tv);
        } else if (key.equals("NRC_VOLUP-ONOFF") || key.equals("NRC_VOLDOWN-ONOFF") || key.equals("NRC_MUTE-ONOFF")) {
            if (key.equals("NRC_MUTE-ONOFF")) {
                tv.mute = !tv.mute;
            } else {
                tv.volume = Math.max(0, Math.min(100, tv.volume + (key.equals("NRC_VOLUP-ONOFF") ? 1 : -1)));
            }
            if (subscriptions.get("dmr_volume") != null && subscriptions.get("dmr_volume").tv == tv) {
                sendVolume(tv);
            }
        }
        return 0;
    }

    @Implementation
    protected static synchronized void VRXSENDSTRING(String controlUrl, String text) {
        record("string " + text);
    }

    @Implementation
    protected static synchronized int native_send_browser_url(String controlUrl, String encoding, int type,
            String pageUrl) {
        record("url " + pageUrl);
        return tvAt(controlUrl) == null ? -1 : 0;
    }

    @Implementation
    protected static synchronized void VRCLOSESOCKET() {
        record("socket close");
    }

    // ---- the TV's apps ----

    @Implementation
    protected static synchronized String VRXGETAPPLIST(String controlUrl) {
        record("apps");
        Tv tv = tvAt(controlUrl);
        if (tv == null || apps(tv) == null) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<apps>");
        for (App app : apps(tv)) {
            xml.append("<app state=\"").append(app.state).append("\" type=\"").append(escape(app.type))
                    .append("\" package=\"").append(escape(app.pkg)).append("\" name=\"").append(escape(app.name))
                    .append("\"/>");
        }
        return xml.append("</apps>").toString();
    }

    @Implementation
    protected static synchronized String VRXGETINSTALLAPP(String controlUrl, String type, String pkg) {
        App app = app(tvAt(controlUrl), pkg);
        boolean ok = app != null && app.state.equals("INSTALLABLE");
        if (ok) {
            app.state = "STOP";
        }
        record("install " + type + " " + pkg + " -> " + (ok ? "ok" : "error"));
        return ok ? "OK" : null;
    }

    @Implementation
    protected static synchronized String native_launch_app(String controlUrl, String type, String param) {
        Tv tv = tvAt(controlUrl);
        // A video item's product query ("product_id=<app>&app_arg=..") names the app that plays it.
        App app = app(tv, param != null && param.startsWith("product_id=") ? param.substring(11).split("&")[0] : param);
        if (app == null) {
            app = app(tv, type);
        }
        boolean ok = app != null && !app.state.equals("INSTALLABLE");
        if (ok) {
            for (App other : apps(tv)) {
                if (other.state.equals("RUNNING")) {
                    other.state = "STOP";
                }
            }
            app.state = "RUNNING";
        }
        record("launch " + type + " " + param + " -> " + (ok ? 0 : -1));
        return ok ? "0" : "-1";
    }

    // ---- the TV's content lists ----

    @Implementation
    protected static synchronized byte[] VRXGETSUPPORTCONTENTS(String controlUrl) {
        record("contents kinds");
        return file(tvAt(controlUrl), "support_contents.xml");
    }

    @Implementation
    protected static synchronized byte[] VRXGETCONTENTSLIST(String controlUrl, String start, String filter, String sort,
            String count, byte[] flag, byte[] number) {
        record("contents list " + filter + " " + start + " " + count + (sort == null || sort.isEmpty() ? "" : " search " + sort));
        Tv tv = tvAt(controlUrl);
        byte[] data = file(tv, "contents_" + filter + ".xml");
        if (data == null) {
            data = file(tv, "contents.xml");
        }
        if (data != null && sort != null && !sort.isEmpty()) {
            // A search (the words come as the 4th argument) keeps the items whose title holds them.
            Matcher item = Pattern.compile("\\s*<item\\b[^>]*?title=\"([^\"]*)\"[^>]*/>").matcher(new String(data, StandardCharsets.UTF_8));
            StringBuffer kept = new StringBuffer();
            while (item.find()) {
                item.appendReplacement(kept, item.group(1).toLowerCase().contains(sort.toLowerCase()) ? "$0" : "");
            }
            data = item.appendTail(kept).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (data != null) {
            byte[] digits = String.valueOf(new String(data, StandardCharsets.UTF_8).split("<item", -1).length - 1)
                    .getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(digits, 0, number, 0, Math.min(digits.length, number.length));
        }
        return data;
    }

    @Implementation
    protected static synchronized byte[] VRXGETCONTENTSDESCRIPTIONDETAIL(String controlUrl, String id, String filter,
            String containerId, String flag) {
        record("contents detail " + containerId);
        return file(tvAt(controlUrl), "detail_" + containerId + ".xml");
    }

    @Implementation
    protected static byte[] native_get_ad_id_enc_key() {
        return AD_ID_KEY.clone();
    }

    @Implementation
    protected static byte[] native_get_ad_id_enc_iv() {
        return AD_ID_IV.clone();
    }

    // ---- DMP (the TV's media server as a source) ----

    @Implementation
    protected static synchronized int VRDMPINIT() {
        record("dmp init");
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMPEND() {
        record("dmp end");
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMPSETCONNECTSERVER(String id) {
        record("dmp server " + id);
        return device(id) == null ? -1 : 0;
    }

    // ---- DMC (the TV as a renderer) ----

    @Implementation
    protected static synchronized int VRDMCINIT(int port) {
        record("dmc init");
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMCTERMINATE() {
        record("dmc terminate");
        renderer = null;
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMCSETCONNECTRNDERER(String id) {
        record("dmc renderer " + id);
        Device device = device(id);
        renderer = device == null || device == device.tv.main ? null : device.tv;
        return renderer == null ? -1 : 0;
    }

    @Implementation
    protected static synchronized int VRDMCSETAVTRANSPORTURI(int instance, int protocol, String uri, String metadata) {
        record("dmc uri " + uri);
        if (renderer == null || uri == null) {
            return -1;
        }
        Integer seconds = dmsContents.get(uri);
        Matcher m = Pattern.compile("duration=\"(\\d+):(\\d+):(\\d+)").matcher(metadata == null ? "" : metadata);
        renderer.positionMs = 0;
        renderer.uri = uri;
        renderer.fetched = false;
        renderer.state = "STOPPED";
        if (seconds == null && m.find()) {
            seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Integer.parseInt(m.group(3));
        }
        renderer.durationSec = seconds == null ? 0 : seconds;
        sendTransportState(renderer);
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMCPLAY(int instance, int protocol, String speed) {
        record("dmc play");
        if (renderer != null && renderer.uri != null && !renderer.fetched) {
            renderer.fetched = true;
            final String uri = renderer.uri;
            new Thread(() -> fetch(uri), "tv-fetch").start();
        }
        return transport("PLAYING");
    }

    /** The TV fetches what it was told to play, as a renderer does, and records what came. */
    private static void fetch(String uri) {
        String line;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            int code = connection.getResponseCode();
            if (code != 200) {
                line = "fetch failed " + uri + " " + code;
            } else {
                long bytes;
                try (InputStream in = connection.getInputStream()) {
                    bytes = in.transferTo(OutputStream.nullOutputStream());
                }
                line = "fetched " + uri + " " + connection.getContentType() + " " + bytes;
            }
        } catch (IOException e) {
            line = "fetch failed " + uri + " " + e;
        }
        synchronized (ShadowDLNAConnect.class) {
            record(line);
        }
    }

    @Implementation
    protected static synchronized int VRDMCPAUSE(int instance, int protocol) {
        record("dmc pause");
        return transport("PAUSED_PLAYBACK");
    }

    @Implementation
    protected static synchronized int VRDMCSTOP(int instance, int protocol) {
        record("dmc stop");
        return transport("STOPPED");
    }

    @Implementation
    protected static synchronized int VRDMCSEEK(int instance, int protocol, String unit, String target) {
        String time = unit != null && unit.contains(":") ? unit : target;
        record("dmc seek " + time);
        if (renderer == null || renderer.uri == null || time == null) {
            return -1;
        }
        String[] parts = time.split(":");
        long ms = 0;
        for (String part : parts) {
            ms = ms * 60 + Long.parseLong(part.trim());
        }
        renderer.positionMs = Math.min(ms * 1000, durationMs(renderer) > 0 ? durationMs(renderer) : Long.MAX_VALUE);
        renderer.playStartedAt = SystemClock.uptimeMillis();
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMCGETTRANSPORTINFO(int instance, long port, DmcTransportInfoRes result) {
        record("dmc transport");
        if (renderer == null) {
            return -1;
        }
        ReflectionHelpers.setField(result, "mCurrentTransportState", renderer.state);
        ReflectionHelpers.setField(result, "mCurrentTransportStatus", "OK");
        ReflectionHelpers.setField(result, "mCurrentSpeed", "1");
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMCGETPOSITIONINFO(int instance, long port, DmcPositionInfoRes result) {
        record("dmc position");
        if (renderer == null) {
            return -1;
        }
        String now = time(position(renderer));
        ReflectionHelpers.setField(result, "Track", renderer.uri == null ? 0 : 1);
        ReflectionHelpers.setField(result, "TrackDuration", time(durationMs(renderer)));
        ReflectionHelpers.setField(result, "TrackURI", renderer.uri == null ? "" : renderer.uri);
        ReflectionHelpers.setField(result, "TrackMetaData", "");
        ReflectionHelpers.setField(result, "RelTime", now);
        ReflectionHelpers.setField(result, "AbsTime", now);
        ReflectionHelpers.setField(result, "RelCount", "2147483647");
        ReflectionHelpers.setField(result, "AbsCount", "2147483647");
        return 0;
    }

    // ---- DMS (the phone's media server that the TV fetches from) ----

    @Implementation
    protected static synchronized int VRDMSINIT(int port, String appName, String appVersion, String appType) {
        record("dms init");
        // port 0 leaves the choice to the server: dms start binds a free one
        dmsPort = Math.max(port, 0);
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMSSTARTSERVER(String uuid, String files, String folders, String iface,
            String location) {
        record("dms start");
        if (dmsPort < 0) {
            return -1;
        }
        stopDmsServer();
        try {
            dmsServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), dmsPort), 0);
        } catch (IOException e) {
            return -1;
        }
        dmsPort = dmsServer.getAddress().getPort();
        dmsServer.createContext("/content/", ShadowDLNAConnect::serve);
        dmsServer.start();
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMSSTOPSERVER() {
        record("dms stop");
        stopDmsServer();
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMSTERMINATE() {
        record("dms terminate");
        stopDmsServer();
        dmsPort = -1;
        dmsContents.clear();
        dmsFiles.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int VRDMSSETCONNECTEDDEVICEADDRESS(String ip) {
        record("dms address " + ip);
        return ip == null ? -1 : 0;
    }

    /**
     * The caller passes the content's duration in seconds as the seventh argument.
     */
    @Implementation
    protected static synchronized String VRDMSADDCONTENTS(String fileName, String filePath, String contentId,
            String folderId, String parentFolderId, String resolution, int duration, int time) {
        if (dmsPort < 0 || fileName == null) {
            record("dms add " + fileName + " -> null");
            return null;
        }
        String url = "http://127.0.0.1:" + dmsPort + "/content/" + (++counter);
        dmsContents.put(url, duration);
        dmsFiles.put(url, fileName);
        record("dms add " + url + " " + fileName);
        return url;
    }

    @Implementation
    protected static synchronized int VRDMSREMOVECONTENTS(String url) {
        record("dms remove " + url);
        dmsFiles.remove(url);
        return dmsContents.remove(url) == null ? -1 : 0;
    }

    /** Answers a GET for a content URL with its file's bytes; an unknown or removed URL gives 404. */
    private static void serve(HttpExchange exchange) throws IOException {
        String path;
        synchronized (ShadowDLNAConnect.class) {
            path = dmsFiles.get("http://127.0.0.1:" + dmsPort + exchange.getRequestURI().getPath());
        }
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void stopDmsServer() {
        if (dmsServer != null) {
            dmsServer.stop(0);
            dmsServer = null;
        }
    }

    // ---- Wake-on-LAN (ShadowWakeOnLan) ----

    static synchronized int wakeOnLan(String mac) {
        boolean valid = mac != null && mac.matches("[0-9a-fA-F]{12}");
        record("wol " + mac + " -> " + (valid ? 0 : -1));
        if (valid) {
            for (Tv tv : tvs().values()) {
                if (mac.equalsIgnoreCase(tv.nrcId) || tv.main.udn.toLowerCase(Locale.US).endsWith(mac.toLowerCase(Locale.US))) {
                    tv.power = true;
                    sendNrcState(tv);
                }
            }
        }
        return valid ? 0 : -1;
    }

    // ---- helpers ----

    private static void record(String line) {
        newTest();
        record.add(line);
        ShadowDLNAConnect.class.notifyAll();
        System.out.println("TV <- " + line);
    }

    private static void callback(String name, ClassParameter<?>... args) {
        ReflectionHelpers.callStaticMethod(DLNAConnect.class, name, args);
    }

    private static void sendEvent(String label, String xml) {
        callback("native_notify_callback", ClassParameter.from(String.class, label), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, xml), ClassParameter.from(int.class, 0));
    }

    private static void sendNrcState(Tv tv) {
        Device device = subscriptions.get("nrc");
        if (device != null && device.tv == tv) {
            sendEvent("nrc", "<Event><screenType>" + (tv.power ? "SCREEN_ON" : "SCREEN_OFF")
                    + "</screenType><inputType>RC_MODE</inputType></Event>");
        }
    }

    private static void sendVolume(Tv tv) {
        sendEvent("dmr_volume", "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">"
                + "<Volume channel=\"Master\" val=\"" + tv.volume + "\"/><Mute channel=\"Master\" val=\""
                + (tv.mute ? 1 : 0) + "\"/></InstanceID></Event>");
    }

    private static void sendTransportState(Tv tv) {
        Device device = subscriptions.get("dmr_transport_state");
        if (device == null || device.tv != tv) {
            return;
        }
        String actions = tv.state.equals("PLAYING") ? "Pause,Stop,Seek" : tv.uri == null ? "" : "Play,Stop,Seek";
        sendEvent("dmr_transport_state", "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                + "<TransportState val=\"" + tv.state + "\"/><TransportStatus val=\"OK\"/>"
                + "<CurrentTrackDuration val=\"" + time(durationMs(tv)) + "\"/>"
                + "<CurrentTrackURI val=\"" + escape(tv.uri == null ? "" : tv.uri) + "\"/>"
                + "<CurrentTransportActions val=\"" + actions + "\"/></InstanceID></Event>");
    }

    /** Moves the renderer to a transport state; needs a content set with VRDMCSETAVTRANSPORTURI. */
    private static int transport(String state) {
        if (renderer == null || renderer.uri == null) {
            return -1;
        }
        renderer.positionMs = state.equals("STOPPED") ? 0 : position(renderer);
        renderer.playStartedAt = SystemClock.uptimeMillis();
        renderer.state = state;
        sendTransportState(renderer);
        return 0;
    }

    private static long durationMs(Tv tv) {
        return tv.durationSec * 1000L;
    }

    /** The play position; it stops at the content's duration when that is known. */
    private static long position(Tv tv) {
        long ms = tv.positionMs;
        if (tv.state.equals("PLAYING")) {
            ms += SystemClock.uptimeMillis() - tv.playStartedAt;
        }
        return durationMs(tv) > 0 ? Math.min(ms, durationMs(tv)) : ms;
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String bare(String id) {
        return id == null ? null : id.startsWith("uuid:") ? id.substring(5) : id;
    }

    /** A present device by UUID, with or without "uuid:". */
    private static Device device(String id) {
        String udn = bare(id);
        for (Tv tv : tvs().values()) {
            for (Device device : tv.devices) {
                if (tv.present && device.udn.equals(udn)) {
                    return device;
                }
            }
        }
        return null;
    }

    /** A TV by its UUID, present or not. */
    private static Tv tv(String uuid) {
        for (Tv tv : tvs().values()) {
            if (tv.main.udn.equals(bare(uuid))) {
                return tv;
            }
        }
        throw new IllegalArgumentException("no TV " + uuid);
    }

    /** The present TV whose URL base starts this control URL. */
    private static Tv tvAt(String controlUrl) {
        for (Tv tv : tvs().values()) {
            if (tv.present && controlUrl != null && controlUrl.startsWith(tv.main.base)) {
                return tv;
            }
        }
        return null;
    }

    private static String url(Device device, String path) {
        return device.base.replaceAll("/$", "") + (path.startsWith("/") ? path : "/" + path);
    }

    private static byte[] file(Tv tv, String name) {
        File file = tv == null || !name.matches("[\\w.-]+") ? null : new File(tv.dir, name);
        try {
            return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static App app(Tv tv, String pkg) {
        if (tv != null && apps(tv) != null) {
            for (App app : apps(tv)) {
                if (app.pkg.equals(pkg)) {
                    return app;
                }
            }
        }
        return null;
    }

    private static List<App> apps(Tv tv) {
        if (tv.apps == null) {
            byte[] data = file(tv, "apps.xml");
            if (data == null) {
                return null;
            }
            tv.apps = new ArrayList<>();
            for (Map<String, String> element : elements(new String(data, StandardCharsets.UTF_8), "app")) {
                App app = new App();
                app.state = element.get("state");
                app.type = element.get("type");
                app.pkg = element.get("package");
                app.name = element.get("name");
                tv.apps.add(app);
            }
        }
        return tv.apps;
    }

    /** Starts from the data files again when a new test has begun. */
    private static void newTest() {
        if (application != RuntimeEnvironment.getApplication()) {
            reset();
        }
    }

    private static Map<String, Tv> tvs() {
        newTest();
        if (tvs == null) {
            tvs = new LinkedHashMap<>();
            File root = new File(System.getProperty("tv.standin.dir", "stubs/tv"));
            File[] dirs = root.listFiles();
            if (dirs != null) {
                Arrays.sort(dirs);
                for (File dir : dirs) {
                    if (new File(dir, "description.xml").isFile()) {
                        Tv tv = new Tv();
                        tv.dir = dir;
                        tv.main = load(tv, "description.xml");
                        load(tv, "dmr.xml");
                        load(tv, "dms.xml");
                        tvs.put(dir.getName(), tv);
                    }
                }
            }
        }
        return tvs;
    }

    /** Reads one device description file of the TV; null when the file doesn't exist. */
    private static Device load(Tv tv, String name) {
        byte[] data = file(tv, name);
        if (data == null) {
            return null;
        }
        Device device = new Device();
        device.tv = tv;
        device.xml = new String(data, StandardCharsets.UTF_8);
        Map<String, String> service = null;
        for (Map<String, String> element : elements(device.xml, null)) {
            String tag = element.get("");
            String text = element.get("#text");
            if (tag.equals("URLBase")) {
                device.base = text;
            } else if (tag.equals("UDN") && device.udn == null) {
                device.udn = bare(text);
            } else if (tag.equals("X_NRC_ID")) {
                tv.nrcId = text;
            } else if (tag.equals("service")) {
                service = new HashMap<>();
            } else if (service != null && text != null) {
                service.put(tag, text);
                if (tag.equals("eventSubURL")) {
                    device.services.add(new String[] {String.valueOf(service.get("serviceType")),
                            service.get("controlURL"), text});
                    service = null;
                }
            }
        }
        tv.devices.add(device);
        return device;
    }

    /**
     * The elements of an XML text, in order, each as its attributes plus "" = tag name and "#text" = its text
     * (when it holds only text); only those named tag when tag is not null.
     */
    private static List<Map<String, String>> elements(String xml, String tag) {
        List<Map<String, String>> elements = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            Map<String, String> current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    current = new HashMap<>();
                    current.put("", parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        current.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (tag == null || tag.equals(parser.getName())) {
                        elements.add(current);
                    }
                } else if (event == XmlPullParser.TEXT && current != null) {
                    current.put("#text", parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    current = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("bad TV file", e);
        }
        return elements;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String hex(int bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : randomBytes(bytes)) {
            text.append(String.format(Locale.US, "%02x", b));
        }
        return text.toString();
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
