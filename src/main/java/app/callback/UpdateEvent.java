package app.callback;

/**
 * The kind of update reported to StateCallback.onItemUpdated. No caller names a kind yet.
 */
public enum UpdateEvent {
}
