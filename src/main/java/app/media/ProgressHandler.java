/*
 * Turns each progress message into a ProgressTask on the controller's taskQueue, and holds the
 * counters those tasks carry between ticks.
 */
package app.media;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final PlaybackController playback;

    int tickCount = 0;
    int lastPositionMs = 0;
    int sameCount = 0;
    int stallCount = 0;

    ProgressHandler(PlaybackController playback) {
        this.playback = playback;
    }

    @Override
    public void handleMessage(Message msg) {
        playback.taskQueue.post(new ProgressTask(this));
    }
}
