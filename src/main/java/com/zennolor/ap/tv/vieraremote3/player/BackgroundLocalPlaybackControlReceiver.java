package com.zennolor.ap.tv.vieraremote3.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import app.media.PlaybackController;
import app.media.RenderControlService;

/**
 * Takes the buttons of the background playback notification (registered by PlaybackController
 * while the phone's player plays on in the background) to the player.
 */
public class BackgroundLocalPlaybackControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlaybackController player = PlaybackController.getInstance(ElreliaRemoteApplication.getInstance());
        // A missing or unknown control value takes the default branch and finishes the player,
        // because CONTROL_STOP is the fallback.
        switch (intent.getIntExtra(RenderControlService.KEY_CONTROL, RenderControlService.CONTROL_STOP)) {
            case RenderControlService.CONTROL_PLAY:
                player.unpausePlayer(true);
                break;
            case RenderControlService.CONTROL_PAUSE:
                // Each notification button maps to one player call, and anything else ends
                // playback.
                player.pausePlayer(true);
                break;
            default:
                player.finishPlayer();
                break;
        }
    }
}
