package app.media2;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import java.util.ArrayList;

/**
 * Plain mutable holder of remote session state with no synchronization; several accessors do not
 * use the field their name suggests, so check the field before relying on one.
 */
public class RemoteState {
    private boolean available;
    private boolean active;
    private boolean visible;
    private boolean muted;
    private boolean searching;
    private boolean subtitleOn;
    private boolean playing;
    private boolean loading;
    private boolean sending;
    private boolean ready;
    private boolean repeat;
    private boolean shuffled;
    private boolean enabled;
    private boolean buffering;
    private boolean failed;
    private boolean hidden;
    private boolean locked;
    private boolean dirty;
    private boolean loaded;
    private boolean ended;
    private boolean scanning;
    private boolean registered;
    private boolean confirmed;
    private boolean tracking;
    private boolean configured;
    private String deviceName;
    private String udn;
    /**
     * Defaults to the placeholder text until setStatusText is called.
     */
    private String statusText = "NO STRING";
    private int count = 0;
    private int total = 0;
    private int index = 0;
    private int offset = 0;
    private int volume = 0;
    private String title = null;
    private String sessionId;
    private String baseUrl;
    private String lastQuery;
    private String language;
    private String token;
    private String appVersion;
    private String host;
    private float progress = 0f;
    private float totalDuration = 0f;
    private ArrayList<String> playlist = null;
    private ArrayList<String> history = null;
    private boolean connected;

    public boolean isAvailable() {
        return available;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public boolean isBuffering() {
        return buffering;
    }

    /**
     * Returns the failed flag set by setFailed; the hidden flag is read through isHiddenFlag.
     */
    public boolean isHidden() {
        return failed;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The value is read back through getSessionTitle.
     */
    public void setDmrUdn(String viewUId) {
        this.sessionId = viewUId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setStatusText(String status) {
        this.statusText = status;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Writes the loading flag, which isLoading returns.
     */
    public void setScanning(boolean scanning) {
        this.loading = scanning;
    }

    public void setOwnDmr(boolean muted) {
        this.muted = muted;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public void setSubtitleOn(boolean subtitleOn) {
        this.subtitleOn = subtitleOn;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Writes the scanning flag, which isScanning returns.
     */
    public void setLoading(boolean loading) {
        this.scanning = loading;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setTracking(boolean trackingOn) {
        this.tracking = trackingOn;
    }
    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setConfigured(boolean flag) {
        this.configured = flag;
    }

    /**
     * Sets the flag returned by isVisible.
     */
    public void setVisibleFlag(boolean visible) {
        this.visible = visible;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /**
     * The list is stored by reference, so later changes by the caller show through getPlaylist.
     */
    public void setPlaylist(ArrayList<String> playlist) {
        this.playlist = playlist;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sets the connected flag, which has no getter in this class.
     */
    public void setKeepAlive(boolean connected) {
        this.connected = connected;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setHistory(ArrayList<String> history) {
        this.history = history;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUdn(String udn) {
        this.udn = udn;
    }

    public String getSessionTitle() {
        return this.sessionId;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getStatusText() {
        return this.statusText;
    }

    public ArrayList<String> getPlaylist() {
        return playlist;
    }

    public String getLanguage() {
        return language;
    }

    public String getHost() {
        return host;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Looks the name up by udn in the application's device settings rather than using deviceName.
     */
    public String getRemoteName() {
        return ElreliaRemoteApplication.getInstance().getDlnaManager().getName(udn);
    }

    public String getUdn() {
        return udn;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSearching() {
        return searching;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSubtitleOn() {
        return subtitleOn;
    }

    public boolean isHiddenFlag() {
        return hidden;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isTracking() {
        return tracking;
    }

    public boolean isEnded() {
        return ended;
    }
}
