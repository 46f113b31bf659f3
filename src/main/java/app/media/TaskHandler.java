/*
 * Runs posted Runnables one at a time, in posting order, on a HandlerThread started by the
 * constructor. flush discards everything queued and leaves a marker message 1, which hasPending
 * reports until cancelPending removes it or the looper dispatches it.
 */
package app.media;

import android.os.Handler;
import android.os.HandlerThread;

public class TaskHandler {
	private HandlerThread thread = null;	
	private Handler handler = null;	
	
	public TaskHandler(String name) {
		thread = new HandlerThread(name);
		thread.start();
		
		handler = new Handler(thread.getLooper());
	}
	
	public void flush() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(1);
		}
	}
	
	public void cancelPending() {
		handler.removeMessages(1);
	}
	
	public boolean hasPending() {
		return handler.hasMessages(1);
	}
	
	public void post(Runnable r) {
		postDelayed(r, 0);
	}
	
	/**
	 * The delay is in milliseconds, passed straight to Handler.postDelayed.
	 */
	public void postDelayed(Runnable r, int delayMs) {
		if (handler != null) {
			handler.postDelayed(r, delayMs);
		}
	}
	
}
