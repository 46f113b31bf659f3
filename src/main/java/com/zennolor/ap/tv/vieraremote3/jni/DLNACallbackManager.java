/*
 * Routes DLNA command results and search events to registered listeners. publishCallback wraps a
 * command id and response in a Message and posts it, optionally delayed, to a Handler. The Handler
 * passes it to each CallbackListener in registration order until one returns true. Search events
 * go out on a new thread per call to every NotifySearchEventListener. One shared instance is
 * created when the class initializes, and both listener lists are copy-on-write so they can change
 * during delivery.
 */
package com.zennolor.ap.tv.vieraremote3.jni;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

import app.dlna.control.DlnaResponse;

public class DLNACallbackManager {

    public interface CallbackListener {
        public boolean onDLNACmdCallback(int cmdId, DlnaResponse result);
    }

    public interface NotifySearchEventListener {
        public void notifySearchEvent(int event);
    }

    private class CallbackMessage {
        int cmdId;
        DlnaResponse result;
    }

    private static DLNACallbackManager mInstance = new DLNACallbackManager();
    private CopyOnWriteArrayList<NotifySearchEventListener> mNotifySearchEventListener = null;

    public static DLNACallbackManager getInstance() {
        return mInstance;
    }

    public DLNACallbackManager() {
        mNotifySearchEventListener = new CopyOnWriteArrayList<NotifySearchEventListener>();
    }

    /**
     * Built with no Looper argument, so it uses the Looper of the thread that constructs this
     * object; for the shared instance that is the thread that first initializes the class. That
     * thread must have a Looper, or construction throws.
     */
    private Handler mCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CallbackMessage cmdResult = (CallbackMessage) msg.obj;

            int cmdID = cmdResult.cmdId;
            DlnaResponse result = cmdResult.result;

            // Listeners are tried in the order they were added. The first one that returns true
            // consumes the result, and later listeners never see it.
            for (CallbackListener callbackListener : mCallbackListener) {
                if (callbackListener.onDLNACmdCallback(cmdID, result)) {
                    break;
                }
            }
        }
    };

    /**
     * Delivery iterates a snapshot, so listeners may add or remove listeners during delivery.
     */
    private CopyOnWriteArrayList<CallbackListener> mCallbackListener = new CopyOnWriteArrayList<CallbackListener>();

    /**
     * To set the reception of the DLNA command results.
     *
     */
    public boolean addCallbackListener(CallbackListener callbackListner) {
        if (mCallbackListener == null || callbackListner == null) {
            return false;
        }
        // Adding a listener already present does nothing but still returns true, so each listener
        // is called at most once per result.
        if (mCallbackListener.contains(callbackListner)) {
            return true;
        }
        mCallbackListener.add(callbackListner);
        return true;
    }

    public void addNotifySearchEventListener(NotifySearchEventListener notifySearchEventListener) {
        if (notifySearchEventListener == null) {
            return;
        }
        if (mNotifySearchEventListener.contains(notifySearchEventListener)) {
            return;
        }
        mNotifySearchEventListener.add(notifySearchEventListener);
    }

    /**
     * Each call starts its own thread, so listeners run off the caller's thread, and two quick
     * calls may reach a listener in either order.
     */
    public void notifySearchEvent(final int status) {
        new Thread(new Runnable() {
            public void run() {
                if (mNotifySearchEventListener != null) {
                    // The loop walks a snapshot, so a listener removed meanwhile on another thread
                    // cannot make it run past the end.
                    for (NotifySearchEventListener listener : mNotifySearchEventListener) {
                        listener.notifySearchEvent(status);
                    }
                }
            }
        }).start();
    }

    public boolean publishCallback(int cmdId, DlnaResponse result) {
        return publishCallback(cmdId, result, 0);
    }

    public boolean publishCallback(int cmdId, DlnaResponse result, long delayMillis) {
        // Message.obtain reuses a pooled Message; msg.obj carries the id and response to
        // handleMessage.
        Message msg = Message.obtain();
        CallbackMessage message = new DLNACallbackManager.CallbackMessage();
        message.cmdId = cmdId;
        message.result = result;
        msg.obj = message;
        // With delayMillis 0 the message is queued for the handler's next pass. The method returns
        // true whatever sendMessageDelayed reports.
        mCallbackHandler.sendMessageDelayed(msg, delayMillis);
        return true;
    }

    public boolean removeCallbackListener(CallbackListener callbackListener) {
        if (callbackListener == null || mCallbackListener == null) {
            return false;
        }
        // Removing a listener that is not registered still returns true.
        mCallbackListener.remove(callbackListener);
        return true;
    }

    public void removeNotifySearchEventListener(NotifySearchEventListener notifySearchEventListener) {
        if (notifySearchEventListener == null) {
            return;
        }
        if (!mNotifySearchEventListener.contains(notifySearchEventListener)) {
            return;
        }
        mNotifySearchEventListener.remove(notifySearchEventListener);
    }
}
