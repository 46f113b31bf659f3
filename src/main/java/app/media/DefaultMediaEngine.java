/*
 * Adapts android.media.MediaPlayer to MediaEngine for playback of the phone's files. All calls
 * except open and setInfoListener forward to the single player that attach creates, so attach must
 * run before them. The stored prepared listener is also fired on seek completion.
 */
package app.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The engine for the phone's own files: an android.media.MediaPlayer. A finished seek is reported
 * as prepared again, since PlaybackController waits in PREPARING after seekPlayer until onPrepared
 * takes it back to playing.
 */
public class DefaultMediaEngine implements MediaEngine {
    private MediaPlayer player;
    private MediaPlayer.OnPreparedListener preparedListener;

    @Override
    public void attach(Context context) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The hook reads preparedListener when a seek finishes, so a listener set after attach
        // still gets seek completions; with none set, seeks finish silently.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    /**
     * Local files need nothing unlocked.
     */
    @Override
    public int open(boolean secure, String source, String keyRequest) {
        // 0 is not below zero, so every source counts as playable; secure and keyRequest are
        // ignored.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void prepareAsync() {
        // Returns at once; the prepared listener fires when the player is ready.
        player.prepareAsync();
    }

    @Override
    public void release() {
        // A released player cannot be used again; only a new attach makes another.
        player.release();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void seekTo(int positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public void setDataSource(String source) throws IOException {
        player.setDataSource(source);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Kept in a field as well, so the first prepare and every finished seek reach the same
        // listener.
        preparedListener = listener;
        player.setOnPreparedListener(listener);
    }

    /**
     * Nothing is stored, so no info event is ever delivered.
     */
    @Override
    public void setInfoListener(MediaEngine.InfoListener listener) {
    }
}
