package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import java.util.ArrayList;

import app.log.Logger;

/**
 * The hand-over between player pages: a page that becomes visible while the page before it still
 * tears its player down waits here, and the old player's end (cancelWaiting) tells the waiting
 * pages to start theirs.
 */
public class LocalPlaybackManager {
    private static final String TAG = "LocalPlaybackManager";

    private static LocalPlaybackManager instance;

    private final ArrayList<WaitingListener> listeners = new ArrayList<>();

    private boolean waiting;

    /**
     * A page waiting for the player before it to end.
     */
    public interface WaitingListener {
        void onWaitingFinished();
    }

    /**
     * Created on first use. The lock keeps two threads from making two instances.
     */
    public static synchronized LocalPlaybackManager getInstance() {
        if (instance == null) {
            instance = new LocalPlaybackManager();
        }
        return instance;
    }

    public void reset() {
        // Clears the flag without telling the waiting pages.
        waiting = false;
    }

    public void startWaiting() {
        waiting = true;
    }

    public boolean isWaiting() {
        return waiting;
    }

    /**
     * Ends the wait and tells every waiting page.
     */
    public void cancelWaiting() {
        // Cleared before the callbacks, so isWaiting is already false inside them.
        waiting = false;
        Logger.logInfo(TAG, "notifyEndWaiting");
        // A copy, so a page may remove itself in onWaitingFinished.
        for (WaitingListener listener : new ArrayList<>(listeners)) {
            listener.onWaitingFinished();
        }
    }

    public void addListener(WaitingListener listener) {
        // A page added twice is held once and hears each end once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WaitingListener listener) {
        listeners.remove(listener);
    }
}
