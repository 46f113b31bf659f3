package app.timer;

/**
 * Told by the controller board and the web browser when one of their views opens or closes, with
 * how long its animation takes in milliseconds. The main screen implements it.
 */
public interface DelayScheduler {

    void onExpand(int delay);

    void onCollapse(int delay);

    /**
     * Takes the same millisecond delay as onExpand and onCollapse.
     */
    void notifyOpened(int delay);

    void notifyClosed(int delay);
}
