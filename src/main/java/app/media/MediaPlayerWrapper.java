/*
 * Wraps a MediaEngine chosen by player type and adapts its MediaPlayer-style callbacks to
 * wrapper-level listeners that receive the wrapper itself. A shared completionHandled flag makes
 * completion and error one-shot and mutually exclusive, so the caller hears at most one end event
 * per wrapper. recordStart, seekToPosition and stop track whether a play request turned into a
 * seek. setDataSource restarts a background HandlerThread for seeks, and stop quits it. Most calls
 * pass straight to the engine, so the engine's own rules govern their order.
 */
package app.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

import java.io.IOException;
import java.util.Date;

public class MediaPlayerWrapper
{
    public interface CompletionListener
    {
        void onCompletion(MediaPlayerWrapper player);
    }

    public interface ErrorListener
    {
        boolean onError(MediaPlayerWrapper player, int what, int extra);
    }

    public interface InfoListener
    {}

    public interface PreparedListener
    {
        void onPrepared(MediaPlayerWrapper player);
    }

    /**
     * Held so the anonymous listeners below can hand the wrapper, not the inner class, to callers.
     */
    private MediaPlayerWrapper self = this;
    private MediaEngine player = null;
    /**
     * Set by recordStart and turned into seekRequested when a seek follows; stop clears both.
     */
    private boolean playRequested = false;
    private boolean seekRequested = false;
    private Object media = null;
    private boolean secureFlag = false;
    private String sourceUrl = null;
    private String sourceKey = null;
    private Date startTime = null;
    /**
     * Cleared only in the constructor, so once a completion or error has been forwarded, later
     * ones are dropped.
     */
    private boolean completionHandled = false;
    private String dataSource = null;
    private SurfaceHolder display = null;
    private PreparedListener preparedListener = null;
    private CompletionListener completionListener = null;
    private ErrorListener errorListener = null;
    private InfoListener infoListener = null;
    private HandlerThread seekThread = null;
    private Handler seekHandler = null;
    private ElreliaRemoteApplication app = null;
    /**
     * Read by createPlayer, so it is assigned before the engine is created.
     */
    private int playerType;

    public MediaPlayerWrapper(ElreliaRemoteApplication app, int playerType, Object item)
    {
        this.app = app;
        this.playerType = playerType;
        // playerType and app must already be set here because createPlayer reads both.
        player = createPlayer();
        media = item;

        completionHandled = false;
    }

    private void startSeekThread()
    {
        seekThread = new HandlerThread("seekHandlerThread");
        seekThread.start();
        // The handler runs on the new thread's looper, so work posted to it stays off the caller's
        // thread.
        seekHandler = new Handler(seekThread.getLooper());
    }

    private void stopSeekThread()
    {
        if (seekThread != null)
        {
            // The thread is quit before pending callbacks are removed, and both references are
            // nulled so the next setDataSource starts fresh.
            seekThread.quit();
            seekThread = null;
        }

        if (seekHandler != null)
        {
            seekHandler.removeCallbacksAndMessages(null);
            seekHandler = null;
        }
    }

    private MediaEngine createPlayer()
    {
        MediaEngine engine = null;

        // Types 2 and 3 create the same engine. Any other type leaves engine null, and the attach
        // call below then throws NullPointerException.
        switch (playerType)
        {
            case 2:
                engine = new DefaultMediaEngine();
                break;

            case 3:
                engine = new DefaultMediaEngine();
                break;

            default:
                break;
        }

        engine.attach(app.getApplicationContext());

        return engine;
    }

    public int getCurrentPosition()
    {
        return player.getCurrentPosition();
    }

    public int getVideoHeight()
    {
        return player.getVideoHeight();
    }

    public int getVideoWidth()
    {
        return player.getVideoWidth();
    }

    public int openSource(boolean secure, String source, String keyRequest)
    {
        secureFlag = secure;
        sourceUrl = source;
        sourceKey = keyRequest;
        return player.open(secure, source, keyRequest);
    }

    public boolean usesDefaultPlayer()
    {
        boolean res = false;
        // Returns false when there is no engine, and true only for a DefaultMediaEngine.
        if (player == null) return res;

        if (player instanceof DefaultMediaEngine) res = true;
        return res;
    }

    public boolean isPlaying()
    {
        return player.isPlaying();
    }

    public void pause(int positionMs)
    {
        player.pause();
    }

    public void prepareAsync()
    {
        player.prepareAsync();
    }

    public void recordStart(int positionMs)
    {
        playRequested = true;
        seekRequested = false;
        startTime = new Date();
    }

    public void release()
    {
        player.release();
    }

    public void reset()
    {
        player.reset();
    }

    public void seekToPosition(int positionMs, int fromMs)
    {
        // A seek after recordStart turns the pending play into a seek; a seek with no pending play
        // leaves both flags as they are.
        if (playRequested)
        {
            playRequested = false;
            seekRequested = true;
        }

        player.seekTo(positionMs);
    }

    public void setDataSource(String source) throws IOException
    {
        player.setDataSource(source);
        dataSource = source;
        // The seek thread starts only after setDataSource succeeds. A failing source throws to
        // the caller, so nothing is recorded and no thread starts. A thread from an earlier
        // source is quit first.
        stopSeekThread();
        startSeekThread();
    }

    public void setDisplay(SurfaceHolder surface)
    {
        player.setDisplay(surface);
        display = surface;
    }

    public void setCompletionListener(CompletionListener listener)
    {
        completionListener = listener;
        if (listener != null)
        {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // The listener field is read at callback time, and the guard drops this
                    // completion if an error was already forwarded.
                    if (!completionHandled)
                    {
                        completionHandled = true;
                        completionListener.onCompletion(self);
                    }
                }
            });
        }
        else player.setOnCompletionListener(null);
    }

    public void setErrorListener(ErrorListener listener)
    {
        errorListener = listener;
        if (listener != null)
        {
            player.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    if (!completionHandled)
                    {
                        completionHandled = true;
                        // The listener's own return value is ignored, and false is always returned
                        // to the engine. Because the flag is now set, any completion that follows
                        // is not forwarded.
                        errorListener.onError(self, what, extra);
                    }

                    return false;
                }
            });
        }
        else player.setOnErrorListener(null);
    }

    public void setInfoListener(InfoListener listener)
    {
        infoListener = listener;
        if (listener != null)
        {
            player.setInfoListener(new MediaEngine.InfoListener()
            {
            });
        }
        else player.setInfoListener(null);
    }

    public void setPreparedListener(PreparedListener listener)
    {
        preparedListener = listener;
        if (listener != null)
        {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    preparedListener.onPrepared(self);
                }
            });
        }
        else player.setOnPreparedListener(null);
    }

    public void start(int positionMs)
    {
        player.start();
    }

    public void stop(int positionMs)
    {
        stopSeekThread();
        player.stop();
        // Both flags end false whatever their previous state.
        if (seekRequested || playRequested) playRequested = seekRequested = false;
    }
}
