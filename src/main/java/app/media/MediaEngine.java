package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The player engine under MediaPlayerWrapper: the calls of android.media.MediaPlayer that the
 * wrapper makes, plus open, where a protected stream would be unlocked before playing.
 */
public interface MediaEngine {

    /**
     * Info events of the engine; the wrapper forwards none.
     */
    interface InfoListener {
    }

    /**
     * Binds the engine to the application before anything else is called.
     */
    void attach(Context context);

    /**
     * Readies the source; below 0 means it cannot be played.
     */
    int open(boolean secure, String source, String keyRequest);

    /**
     * In milliseconds, like seekTo.
     */
    int getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void pause();

    /**
     * Completion is reported through the listener from setOnPreparedListener.
     */
    void prepareAsync();

    /**
     * After this, the engine needs attach again before use.
     */
    void release();

    void reset();

    void seekTo(int positionMs);

    void setDataSource(String source) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void start();

    void stop();

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    /**
     * An engine may call this listener again once a seek ends. PlaybackController waits in
     * PREPARING for that call.
     */
    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setInfoListener(InfoListener listener);
}
