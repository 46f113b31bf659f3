package com.zennolor.ap.tv.vieraremote3.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.media.RenderControlService;
import app.media.RenderPlaybackController;

/**
 * Takes the buttons of the background notification (registered by RenderPlaybackController while
 * the TV plays on with the app in the background) to the TV's playback.
 */
public class BackgroundRenderPlaybackControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RenderPlaybackController player = RenderPlaybackController.getInstance();
        // A missing or unknown control value stops the TV's playback, because CONTROL_STOP is the
        // fallback.
        switch (intent.getIntExtra(RenderControlService.KEY_CONTROL, RenderControlService.CONTROL_STOP)) {
            case RenderControlService.CONTROL_PLAY:
                player.resumePlay();
                break;
            case RenderControlService.CONTROL_PAUSE:
                // Play resumes and pause pauses, while any other value stops.
                player.pausePlay();
                break;
            default:
                player.stopPlay();
                break;
        }
    }
}
