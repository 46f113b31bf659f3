package app.media;

/**
 * One progress tick each second while playing or paused. It refreshes positionMs, applies a
 * pending seek, ends playback that is stuck near the end, and restarts on a stall. Each tick
 * reschedules the next unless it returns early.
 */
class ProgressTask implements Runnable {
    final ProgressHandler handler;

    ProgressTask(ProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        synchronized (PlaybackController.lock) {
            if (handler.playback.state != PlaybackController.STATE_PLAYING
                    && handler.playback.state != PlaybackController.STATE_PAUSED)
                return;

            handler.playback.currentItem.positionMs = handler.playback.mediaPlayer.getCurrentPosition();
            // When a pending seek target lies before position + 2 s, the player restarts 2 s past
            // the target, or defers the restart while paused. Example: a target of 30000 ms with
            // the position at 29000 ms gives positionMs 32000.
            if (handler.playback.currentItem.pendingSeekMs > 0) {
                if (handler.playback.currentItem.pendingSeekMs < handler.playback.currentItem.positionMs + 2000) {
                    handler.playback.currentItem.positionMs = handler.playback.currentItem.pendingSeekMs + 2000;
                    if (handler.playback.state == PlaybackController.STATE_PAUSED) {
                        handler.playback.pendingResume = true;
                        return;
                    }
                    handler.playback.restartPlayer();
                    return;
                }
            }
            handler.playback.notifyItemChanged(handler.playback.currentItem);
            // Only a playing position that does not move counts below: a paused one never moves.
            boolean playing = handler.playback.state == PlaybackController.STATE_PLAYING;
            boolean inTail = handler.playback.currentItem.durationSec <= handler.playback.bufferSeconds
                    || handler.playback.currentItem.positionMs / 1000
                    >= handler.playback.currentItem.durationSec - handler.playback.bufferSeconds;
            // Within the final bufferSeconds, or for short items, five unchanged positions in a
            // row, about 5 s, are treated as the end and finish the player.
            if (playing && inTail) {
                if (handler.lastPositionMs == handler.playback.currentItem.positionMs) {
                    handler.sameCount++;
                    if (handler.sameCount >= 5) {
                        handler.sameCount = 0;
                        handler.playback.finishPlayer();
                        return;
                    }
                } else {
                    handler.sameCount = 0;
                }
            } else {
                handler.sameCount = 0;
            }

            // Outside the tail, stallCount grows only when pendingSeekMs is 0 or more, and a
            // position that moves resets it. After more than 3 frozen ticks in a row, the player
            // restarts 2 s past pendingSeekMs.
            if (playing && !inTail && handler.lastPositionMs == handler.playback.currentItem.positionMs) {
                if (handler.playback.currentItem.pendingSeekMs >= 0) {
                    handler.stallCount++;
                }
                if (handler.stallCount > 3) {
                    handler.stallCount = 0;
                    handler.playback.currentItem.positionMs = handler.playback.currentItem.pendingSeekMs + 2000;
                    if (handler.playback.state == PlaybackController.STATE_PAUSED) {
                        handler.playback.pendingResume = true;
                        return;
                    }
                    handler.playback.restartPlayer();
                    return;
                }
            } else {
                handler.stallCount = 0;
            }
            handler.lastPositionMs = handler.playback.currentItem.positionMs;

            // The next tick is only scheduled when this run got this far; the early returns above
            // end the loop until playback restarts it in onPrepared.
            handler.tickCount++;
            handler.sendEmptyMessageDelayed(PlaybackController.MSG_PROGRESS_UPDATE, 1000L);
        }
    }
}
