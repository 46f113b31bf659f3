/*
 * Drives playback of a list of media items through a MediaPlayerWrapper engine, or a
 * BitmapRenderer for images, with an int state machine that runs from COMPLETED through
 * CONNECTION_REQUESTING, CONNECTION_ESTABLISH and PREPARING to PLAYING or PAUSED, and has INIT,
 * ERROR and SUSPENDED at its edges. Public commands and engine callbacks post their work to
 * taskQueue and run it synchronized on the static lock, so state, currentItem and mediaPlayer
 * change one task at a time. Listeners hear each transition on the main looper. A failed open or a
 * playback error is retried up to twice, and errors reach listeners through a delayed errorHandler
 * message. From INIT, which is both the starting state and the state after finishPlayer,
 * startPlayer starts nothing until setContentList moves the state to COMPLETED.
 */
package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;
import com.zennolor.ap.tv.vieraremote3.player.BackgroundLocalPlaybackControlReceiver;

import app.log.Logger;
import app.media2.MediaItem;
import prefs.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Implements all four engine listener interfaces. prepareMediaPlayer registers this object for
 * each one and stopMediaPlayer unsets them. onCompletion and onError also compare the calling
 * engine with mediaPlayer, so a report from a replaced engine is dropped.
 */
public class PlaybackController implements MediaPlayerWrapper.CompletionListener,
        MediaPlayerWrapper.ErrorListener,
        MediaPlayerWrapper.PreparedListener,
        MediaPlayerWrapper.InfoListener {

    /**
     * Only LOCAL is assigned in this class, by createContentItem. ContentItem.equals treats items
     * with different sources as unequal.
     */
    public enum ContentSource {
        TUNER,
        REC,
        LOCAL,
        REMOTE
    }

    /**
     * STATE_INIT is the starting state and the one finishPlayer returns to. setContentList,
     * startPlayer and completeTrack set STATE_COMPLETED, the state from which startPlayer opens a
     * fresh session.
     */
    private static final int STATE_INIT                  = 1;
    private static final int STATE_COMPLETED             = 2;
    private static final int STATE_CONNECTION_REQUESTING = 3;
    private static final int STATE_CONNECTION_ESTABLISH  = 4;
    private static final int STATE_PREPARING             = 5;
    /**
     * Package-visible, together with STATE_PAUSED, because ProgressTask reads them to decide
     * whether a tick may touch the engine.
     */
    static final int STATE_PLAYING               = 6;
    static final int STATE_PAUSED                = 7;
    private static final int STATE_ERROR                 = 8;
    private static final int STATE_SUSPENDED             = 9;

    private static final int SHORT_TIMEOUT_MS  = 10000;
    private static final int MEDIUM_TIMEOUT_MS = 30000;
    private static final int LONG_TIMEOUT_MS   = 60000;

    /**
     * The message progressHandler sends to itself. onPrepared sends the first one 1000 ms after
     * reaching PLAYING, for an item with a known duration. Each ProgressTask that runs to its end
     * sends the next one, and stopMediaPlayer removes any that is queued.
     */
    static final int MSG_PROGRESS_UPDATE = 1;

    private static final String TAG = "PlaybackController";

    /**
     * Created lazily by the first getInstance call; later calls return it and ignore the
     * application they pass.
     */
    private static PlaybackController instance;

    /**
     * Static, so every instance and ProgressTask share it. The posted tasks and the start*Player
     * methods hold it while they read or change playback state.
     */
    static final Object lock = new Object();

    private ElreliaRemoteApplication application = null;
    /**
     * Package-visible because ProgressHandler posts each ProgressTask onto it, so ticks run in
     * order with the commands and callbacks.
     */
    TaskHandler taskQueue = null;
    private boolean      released = false;
    private int counter = 0;

    /**
     * Null until a start*Player method creates an engine, and null again after stopMediaPlayer
     * releases it. Every restart builds a new one.
     */
    MediaPlayerWrapper mediaPlayer = null;
    private SurfaceView surfaceView = null;
    /**
     * Set instead of an engine for image items. stopMediaPlayer only clears it when mediaPlayer is
     * null.
     */
    private BitmapRenderer imagePlayer;
    private PlayerMode playerMode;

    private int pendingIndex = -1;
    private int shortTimeoutMs = SHORT_TIMEOUT_MS;
    private int mediumTimeoutMs = MEDIUM_TIMEOUT_MS;
    private int longTimeoutMs = LONG_TIMEOUT_MS;
    /**
     * Width in seconds of the tail at the end of an item. An error in the tail finishes the item
     * instead of retrying, and a position frozen there for five ticks finishes it too. A start
     * offset that lands in the tail is dropped: offset 56 with duration 60 gives 56 + 5 >= 60, so
     * playback starts at 0.
     */
    int bufferSeconds = 5;
    /**
     * Set when an error or a stall asks for a restart while the item is paused. unpausePlayer then
     * rebuilds the engine at the adjusted positionMs instead of calling start, and pausePlayer
     * clears the flag.
     */
    boolean pendingResume = false;
    /**
     * Collects "[E]" for each failed open and "[B][what][extra]" for each engine error.
     * reportError hands this same list object to listeners. A real start in onPrepared or a fresh
     * startPlayer clears it.
     */
    private ArrayList<String> errorLog = new ArrayList<String>();

    private IntentFilter noisyFilter = null;
    private NoisyReceiver noisyReceiver = null;
    private AudioManager audioManager = null;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    /**
     * Rebuilt from scratch by setContentList and emptied by finishPlayer. Listeners receive this
     * live list, not a copy.
     */
    private ArrayList<ContentItem> contentList = new ArrayList<>();

    /**
     * Index into contentList. startMediaPlayer uses it when currentItem is null, and onTrackEnded
     * compares it with the last index.
     */
    private int startIndex = 0;

    /**
     * Null before the first start and after finishPlayer. Most tasks assume it is set once a start
     * has happened.
     */
    ContentItem currentItem = null;
    int state = STATE_INIT;

    /**
     * Notifications iterate it on the main looper; only notifyFinish iterates a copy.
     */
    private LinkedList<PlaybackListener> listeners = null;

    /**
     * Registered for RenderControlService.ACTION_LOCAL_CONTROL when a music item goes to the
     * background, and unregistered by resumePlayer.
     */
    private BackgroundLocalPlaybackControlReceiver controlReceiver = new BackgroundLocalPlaybackControlReceiver();
    private RenderControlService notificationHelper = RenderControlService.getInstance();
    /**
     * True while a music item sits in the background with a notification. onPrepared, pausePlayer,
     * unpausePlayer, onError, startPlayer and onTrackEnded check it to update or reset that
     * notification.
     */
    private boolean notificationShown = false;

    /**
     * Receives MSG_PROGRESS_UPDATE and turns each message into a ProgressTask on taskQueue.
     */
    private Handler progressHandler = new ProgressHandler(this);

    public PlaybackController(ElreliaRemoteApplication application) {
        this.application = application;
        this.listeners = new LinkedList<PlaybackListener>();
        this.taskQueue = new TaskHandler("PlayerTaskHandler");

        // Fetched once here for the focus requests made while music plays in the background.
        this.audioManager = (AudioManager)application.getSystemService(Context.AUDIO_SERVICE);
    }

    public static PlaybackController getInstance(ElreliaRemoteApplication application) {
        if (instance == null) {
            instance = new PlaybackController(application);
        }
        return instance;
    }

    /**
     * Posts the rebuild, so it takes effect in order with other queued commands. Each MediaItem
     * becomes a fresh ContentItem through createContentItem. The state drops to COMPLETED so the
     * next startPlayer begins a new session. Listeners then get the new list with its start index.
     */
    public void setContentList(final ArrayList<MediaItem> contentList, final int startIndex) {
        Logger.logVerbose(TAG, "setLocalPlayerParams ");
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    Logger.logVerbose(TAG, "CreateContentList ");
                    state = STATE_COMPLETED;
                    playerMode = PlayerMode.MODE_NORMAL_PLAYER;
                    clearContentList();
                    currentItem = null;
                    PlaybackController.this.startIndex = startIndex;

                    for (int i = 0; i < contentList.size(); i++) {
                        MediaItem item = contentList.get(i);
                        ContentItem contentItem = createContentItem(item);
                        PlaybackController.this.contentList.add(contentItem);
                    }

                    // Sent after the loop, so listeners receive the whole list in one callback.
                    notifyContentListCreated(PlaybackController.this.contentList, PlaybackController.this.startIndex);
                }
            }
        });
    }

    /**
     * Handles the engine reaching the end of the media. Reports from a stale engine are ignored.
     * The position is pinned to the full duration so listeners show the item as ended. Unless an
     * error is in progress, the auto-continue setting for music, or the photo setting for video,
     * is passed to onTrackEnded. An item that is neither music nor video gets no end handling
     * here.
     */
    @Override
    public void onCompletion(final MediaPlayerWrapper player) {
        Logger.logVerbose(TAG, "onCompletion " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mediaPlayer == null || !mediaPlayer.equals(player))
                        return;

                    // Example: durationSec 200 with positionMs 199400 from the last tick becomes
                    // 200000 and is published. With durationSec 0 nothing changes.
                    if (currentItem.positionMs < currentItem.durationSec * 1000) {
                        currentItem.positionMs = currentItem.durationSec * 1000;
                        notifyItemChanged(currentItem);
                    }

                    // The position is still pinned above, but an item already in ERROR does not
                    // move on.
                    if (state == STATE_ERROR)
                        return;

                    // Video items follow the photo auto setting.
                    if (currentItem.isMusic()) {
                        onTrackEnded(SettingsStore.getInstance(application).getBoolean("KEY_SAVE_SETTING_AUTO_MUSIC"));
                    } else if (currentItem.isVideo()) {
                        onTrackEnded(SettingsStore.getInstance(application).getBoolean("KEY_SAVE_SETTING_AUTOMATIC_PHOTO"));
                    }
                }
            }
        });
    }

    /**
     * Records the error and then retries, finishes or reports it. The work is posted, so the false
     * below goes back to the engine before any of it runs.
     */
    @Override
    public boolean onError(final MediaPlayerWrapper player, final int what, final int extra) {
        Logger.logVerbose(TAG, "onError " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Focus is given up first, even when the checks below then ignore the
                    // callback.
                    abandonAudioFocus();

                    // In INIT the session is already finished, so a late error has nothing to act
                    // on.
                    if (state == STATE_INIT)
                        return;

                    if (mediaPlayer == null || !mediaPlayer.equals(player))
                        return;

                    if (state == STATE_ERROR)
                        return;

                    // The +d format always prints a sign: what 1 with extra -1004 gives
                    // "[B][+1][-1004]".
                    String logMessage = "[B]"
                            + "[" + String.format("%1$+d", what) + "]"
                            + "[" + String.format("%1$+d", extra) + "]";
                    errorLog.add(logMessage);
                    // Only an item that has really started is retried.
                    if (currentItem.started) {
                        // Reads as durationSec == 0 || (durationSec > bufferSeconds && seconds
                        // played < durationSec - bufferSeconds), because && binds tighter than ||.
                        // With duration 120 and buffer 5, an error at 50000 ms retries (50 < 115).
                        // An error at 117000 ms is in the tail, so the item finishes quietly.
                        if (currentItem.durationSec == 0 || currentItem.durationSec > bufferSeconds
                                && currentItem.positionMs / 1000 < currentItem.durationSec - bufferSeconds) {
                            // Each retry skips further past the failing spot: the first adds 1000
                            // ms and the second 2000 ms more. With no real start in between, a
                            // third error falls through to a reported error.
                            if (currentItem.playRetries < 2) {
                                currentItem.playRetries++;
                                currentItem.positionMs += currentItem.playRetries * 1000;
                                // While paused the engine is not rebuilt here; unpausePlayer does
                                // that when it sees pendingResume.
                                if (state == STATE_PAUSED) {
                                    pendingResume = true;
                                    return;
                                }
                                restartPlayer();
                                return;
                            }
                        } else {
                            if (notificationShown) {
                                showNotification("", 0);
                                notificationShown = false;
                            }
                            // finishPlayer flushes the queue and posts its own teardown task
                            // instead of tearing down inside this one.
                            finishPlayer();
                            return;
                        }
                    }
                    // Reached for an item that never started or has used its two retries. The
                    // report waits 2000 ms on errorHandler, so a finishPlayer in that window drops
                    // it.
                    reportError("player error.", false, 2000);
                    if (notificationShown) {
                        showNotification("", 0);
                        notificationShown = false;
                    }
                }
            }
        });
        return false;
    }

    /**
     * Acts only while PREPARING, which prepareMediaPlayer and seekPlayer set. Otherwise the engine
     * starts at positionMs and the background notification is updated. A poll every 100 ms then
     * waits until the engine really plays before the state becomes PLAYING and the started flags,
     * retry counter and error log reset.
     */
    @Override
    public void onPrepared(final MediaPlayerWrapper player) {
        Logger.logVerbose(TAG, "onPrepared " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Any other state means the session moved on after this callback was queued.
                    if (state != STATE_PREPARING)
                        return;

                    // A retry's new engine first seeks to pendingSeekMs, past the bad spot. The
                    // finished seek comes back here as prepared, and the engine starts there.
                    if (currentItem.pendingSeekMs >= 0) {
                        mediaPlayer.seekToPosition(currentItem.pendingSeekMs, currentItem.pendingSeekMs);
                        currentItem.pendingSeekMs = -1;
                        return;
                    }

                    // start resumes from positionMs, which holds the start offset or the seek
                    // target.
                    mediaPlayer.start(currentItem.positionMs);

                    // In the background the notification shows the title as playing (status 1). In
                    // the foreground, status 0 with an empty title is sent.
                    if (notificationShown) {
                        showNotification(currentItem.title, 1);
                    } else {
                        showNotification("", 0);
                    }
                }

                // The poll takes the lock again on each run and reposts itself every 100 ms. It
                // stops once the state leaves PREPARING or the engine is gone, so a seek, stop or
                // error during the wait ends it.
                taskQueue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (state != STATE_PREPARING)
                                return;

                            if (mediaPlayer == null)
                                return;

                            // With a surface, music needs only a playing engine and then gets its
                            // artwork drawn. Video also waits for a nonzero width and height, so
                            // listeners are told of the start only once frames have a size.
                            if (surfaceView != null) {
                                if (currentItem.isMusic() && mediaPlayer.isPlaying()) {
                                    drawAlbumArtwork();
                                } else if (!mediaPlayer.isPlaying()
                                        || mediaPlayer.getVideoWidth() == 0
                                        || mediaPlayer.getVideoHeight() == 0) {
                                    taskQueue.postDelayed(this, 100);
                                    return;
                                }
                            } else {
                                // Without a surface, a playing engine is enough for either kind of
                                // item.
                                if (!mediaPlayer.isPlaying()) {
                                    taskQueue.postDelayed(this, 100);
                                    return;
                                }
                            }

                            state = STATE_PLAYING;
                            notifyStarted(currentItem);
                            // recordStart is given positionMs, the point playback began from: the
                            // start offset, a seek target or a retry's skipped-ahead value.
                            mediaPlayer.recordStart(currentItem.positionMs);
                            currentItem.started = true;
                            // Both flags are set on a real start. started enables error retries in
                            // onError.
                            currentItem.completed = true;
                            currentItem.maxConnectRetries = 3;
                            // With playRetries back at 0, a later error gets a fresh budget of two
                            // retries.
                            currentItem.playRetries = 0;
                            errorLog.clear();
                            // fixNotified limits onFixPlayResult to once per item, whichever of
                            // this start, suspendPlayer, finishPlayer or completeTrack comes
                            // first.
                            if (!currentItem.fixNotified) {
                                notifyFixPlayResult(currentItem);
                                currentItem.fixNotified = true;
                            }
                        }
                        // An item of unknown duration (0) gets no progress ticks at all.
                        if (currentItem.durationSec != 0) {
                            progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000L);
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Each call wraps a new Handler around the main looper, so listener callbacks run later on the
     * main thread, in the order they were posted.
     */
    private void runOnMainThread(Runnable task) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }

    /**
     * Clears any other queued error first, so one report goes out per failure. It then enters
     * ERROR, tells listeners and tears the engine down. It runs on taskQueue under the lock,
     * reached through errorHandler.
     */
    private void handlePlayError(String message ,ArrayList<String> errorList) {
        errorHandler.removeCallbacksAndMessages(null);

        state = STATE_ERROR;
        notifyError(message, errorList);
        stopMediaPlayer();
        abandonAudioFocus();
    }

    /**
     * Payload of an errorHandler message.
     */
    public class ErrorInfo {
        String message;
        ArrayList<String> details;
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the controller. Each message hops back onto taskQueue, so handlePlayError runs under
     * the lock in order with the other tasks.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ErrorInfo info = (ErrorInfo)msg.obj;
            taskQueue.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        handlePlayError(info.message, info.details);
                    }
                }
            });
        }
    };

    /**
     * Queuing the error as a delayed message is what lets finishPlayer and handlePlayError cancel
     * it with removeCallbacksAndMessages.
     */
    private void sendErrorDelayed(String message ,ArrayList<String> errorList, int delayMs) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.message = message;
        errorInfo.details = errorList;
        Message msg = Message.obtain();
        msg.obj = errorInfo;
        errorHandler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Sends the controller's own errorLog list, the same object that a later start clears.
     */
    private void reportError(String message ,boolean errorLog, int delayMs) {
        sendErrorDelayed(message, this.errorLog, delayMs);
    }

    /**
     * Always uses notification id 0x1. Callers pass status 1 for playing, 2 for paused, and 0 with
     * an empty title otherwise.
     */
    private void showNotification(String message, int status) {
        notificationHelper.showNotification(0x1, message, status);
    }

    private void onConnectSucceeded() {

    }

    /**
     * The null check keeps a second call from registering twice. unregisterNoisyReceiver undoes
     * the registration on release.
     */
    private void registerNoisyReceiver() {
        if (noisyReceiver == null) {
            noisyReceiver = new NoisyReceiver();
            noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            application.getApplicationContext().registerReceiver(noisyReceiver, noisyFilter);
        }
    }

    /**
     * Reached from startMediaPlayer and does nothing unless the state is still
     * CONNECTION_REQUESTING. The lock is taken again here, which Java allows because monitors are
     * reentrant. Images are drawn once by a BitmapRenderer and go straight to PLAYING. Other items
     * get a new engine and an open, then go on to prepareMediaPlayer. A failed open is retried
     * after a 5 s pause, up to twice, before an error is reported.
     */
    private void startLocalPlayer() {
        Logger.logVerbose(TAG, "startLocalMediaPlayer " + state);
        synchronized (lock) {
            if (state != STATE_CONNECTION_REQUESTING)
                return;

            if (currentItem.isImage()) {
                imagePlayer = new BitmapRenderer(surfaceView);

                imagePlayer.setSource(currentItem);
                state = STATE_CONNECTION_ESTABLISH;
                notifyConnected(currentItem);

                // Drawing is synchronous, so its result chooses at once between PLAYING and an
                // error sent with no delay.
                if (imagePlayer.drawToSurface()) {
                    state = STATE_PLAYING;
                    notifyStarted(currentItem);
                } else {
                    reportError("play image error.", false, 0);
                }
                return;
            }

            // Engine type code 2 here; the remote and TS paths pass 3 and 0.
            mediaPlayer = new MediaPlayerWrapper(application, 2,
                    currentItem.content);
            state = STATE_CONNECTION_ESTABLISH;
            notifyConnected(currentItem);

            currentItem.connectRetries = 0;
            // A negative result from openSource counts as a failed open.
            if (mediaPlayer.openSource(false, null, null) < 0) {
                errorLog.add("[E]");
                Logger.logVerbose("TEST", "TEST startLocalMediaPlayer [E]"
                        + " connectRetry = " + currentItem.connectRetries + "/" + currentItem.maxConnectRetries
                        + " playRetry =" + currentItem.playRetries
                );
                // Draws on the same playRetries budget as onError, so failed opens and playback
                // errors together allow two retries until a real start resets the count.
                if (currentItem.playRetries < 2) {
                    currentItem.playRetries++;
                    // The retry runs as its own task that sleeps 5 s before calling restartPlayer.
                    // If the state has become INIT, ERROR or SUSPENDED by then, restartPlayer does
                    // nothing.
                    taskQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (Exception e) {
                            }
                            restartPlayer();
                        }
                    });
                } else {
                    // Once both retries are used, the error goes out at once with the collected
                    // log.
                    reportError("play init error.", true, 0);
                }
                return;
            }

            onConnectSucceeded();

            // An unknown duration of 0 always passes this test (offset + 5 >= 0), so such items
            // always start from the beginning.
            if (currentItem.startOffsetSec + bufferSeconds >= currentItem.durationSec)
                currentItem.startOffsetSec = 0;
            // A retry keeps positionMs, which onError moved past the bad spot, as the seek
            // target of the new engine.
            currentItem.pendingSeekMs = currentItem.playRetries > 0 ? currentItem.positionMs : -1;
            // Only a fresh start sets positionMs from the offset, so offset 30 gives 30000. A
            // retry keeps its skipped-ahead value.
            if (currentItem.playRetries == 0)
                currentItem.positionMs = currentItem.startOffsetSec * 1000;
            // prepareMediaPlayer goes ahead only because the state is now CONNECTION_ESTABLISH.
            prepareMediaPlayer();
        }
    }

    /**
     * Package-visible for ProgressTask. It runs on the caller's thread, without posting and
     * without taking the lock itself. It refuses to revive a session that is finished, failed or
     * suspended. Otherwise it tears down the engine and starts the current item again through
     * startMediaPlayer.
     */
    final void restartPlayer() {
        Logger.logVerbose(TAG, "restartMediaPlayer " + state);
        if (state == STATE_INIT || state == STATE_ERROR || state == STATE_SUSPENDED)
            return;

        state = STATE_CONNECTION_REQUESTING;
        notifyConnecting(currentItem);

        stopMediaPlayer();
        // When the queue reports pending work the start is skipped, leaving the state at
        // CONNECTION_REQUESTING with no engine.
        if (taskQueue.hasPending())
            return;

        startMediaPlayer();
    }

    /**
     * Shared by fresh starts and restarts. Listeners hear that a connection and a content change
     * are coming before a path is chosen by content kind.
     */
    private void startMediaPlayer() {
        Logger.logVerbose(TAG, "startMediaPlayer "+ state);
        // An error in progress blocks the start; startPlayer moves ERROR to COMPLETED before it
        // restarts.
        if (state == STATE_ERROR)
            return;
        // getContentAt returns null for an index past the end of the list.
        if (currentItem == null)
            currentItem = getContentAt(startIndex);

        state = STATE_CONNECTION_REQUESTING;
        notifyConnecting(currentItem);
        notifyWillContentChange(currentItem);

        // ContentItem returns false for stream, tuner and remote, so items built by this class
        // always take the local branch.
        if (currentItem.isTransportStream() || currentItem.isTunerStream()) {
            startTsPlayer();
        } else if (currentItem.isRemote()) {
            startRemotePlayer();
        } else if (currentItem.isLocalFile()) {
            startLocalPlayer();
        }
    }

    /**
     * Same sequence as startLocalPlayer without the image branch, using engine type 3.
     */
    private void startRemotePlayer() {
        Logger.logVerbose(TAG, "startRemoteMediaPlayer " + state);
        synchronized (lock) {
            if (state != STATE_CONNECTION_REQUESTING)
                return;

            mediaPlayer = new MediaPlayerWrapper(application, 3,
                    currentItem.content);
            state = STATE_CONNECTION_ESTABLISH;
            notifyConnected(currentItem);

            currentItem.connectRetries = 0;
            if (mediaPlayer.openSource(false, null, null) < 0) {
                errorLog.add("[E]");
                Logger.logVerbose("TEST", "TEST startRemoteMediaPlayer [E]"
                        + " connectRetry = " + currentItem.connectRetries + "/" + currentItem.maxConnectRetries
                        + " playRetry =" + currentItem.playRetries
                );
                if (currentItem.playRetries < 2) {
                    currentItem.playRetries++;
                    taskQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (Exception e) {
                            }
                            restartPlayer();
                        }
                    });
                } else {
                    reportError("play init error.", true, 0);
                }
                return;
            }

            onConnectSucceeded();

            if (currentItem.startOffsetSec + bufferSeconds >= currentItem.durationSec)
                currentItem.startOffsetSec = 0;
            // A retry keeps positionMs, which onError moved past the bad spot, as the seek
            // target of the new engine.
            currentItem.pendingSeekMs = currentItem.playRetries > 0 ? currentItem.positionMs : -1;
            if (currentItem.playRetries == 0)
                currentItem.positionMs = currentItem.startOffsetSec * 1000;

            prepareMediaPlayer();
        }
    }

    /**
     * Same sequence as startLocalPlayer without the image branch, using engine type 0.
     */
    private void startTsPlayer() {
        Logger.logVerbose(TAG, "startTsMediaPlayer " + state);
        synchronized (lock) {
            if (state != STATE_CONNECTION_REQUESTING)
                return;

            mediaPlayer = new MediaPlayerWrapper(application, 0,
                    currentItem.content);
            state = STATE_CONNECTION_ESTABLISH;
            notifyConnected(currentItem);

            currentItem.connectRetries = 0;
            if (mediaPlayer.openSource(false, null, null) < 0) {
                errorLog.add("[E]");
                Logger.logVerbose("TEST", "TEST startTsMediaPlayer [E]"
                        + " connectRetry = " + currentItem.connectRetries + "/" + currentItem.maxConnectRetries
                        + " playRetry =" + currentItem.playRetries
                );
                if (currentItem.playRetries < 2) {
                    currentItem.playRetries++;
                    taskQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (Exception e) {
                            }
                            restartPlayer();
                        }
                    });
                } else {
                    reportError("play init error.", true, 0);
                }
                return;
            }

            onConnectSucceeded();

            if (currentItem.startOffsetSec + bufferSeconds >= currentItem.durationSec)
                currentItem.startOffsetSec = 0;
            // A retry keeps positionMs, which onError moved past the bad spot, as the seek
            // target of the new engine.
            currentItem.pendingSeekMs = currentItem.playRetries > 0 ? currentItem.positionMs : -1;
            if (currentItem.playRetries == 0)
                currentItem.positionMs = currentItem.startOffsetSec * 1000;
            prepareMediaPlayer();
        }
    }

    private void resetPending() {
    }

    /**
     * Starts or restarts playback on taskQueue. From COMPLETED or SUSPENDED it opens a fresh
     * session: the engine reference is dropped, the error log cleared, the noisy receiver
     * registered and the current item started. Any other state restarts the current item through
     * restartPlayer, with ERROR first moved to COMPLETED so the restart is allowed. From INIT,
     * restartPlayer returns at once, so nothing plays until setContentList runs.
     */
    public void startPlayer() {
        Logger.logVerbose(TAG, "startPlayer " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (state == STATE_INIT ||
                            (state != STATE_COMPLETED && state != STATE_SUSPENDED)) {
                        if (state == STATE_ERROR) {
                            state = STATE_COMPLETED;
                        }
                        restartPlayer();
                        return;
                    }

                    mediaPlayer = null;
                    errorLog.clear();
                    state = STATE_COMPLETED;
                    registerNoisyReceiver();

                    startMediaPlayer();
                    // Audio focus is requested here only while the music notification is up, that
                    // is, in the background.
                    if (notificationShown) {
                        requestAudioFocus();
                    }
                }
            }
        });
    }

    /**
     * Undoes what suspendPlayer set up for background music: the control receiver, the
     * notification and audio focus. Then it either starts again, when the item is neither PLAYING
     * nor PAUSED, or rebinds the surface to the running engine and redraws the music artwork.
     */
    public void resumePlayer() {
        Logger.logVerbose(TAG, "resumePlayer " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (notificationShown) {
                        LocalBroadcastManager.getInstance(application).unregisterReceiver(controlReceiver);
                        notificationShown = false;
                        showNotification("", 0);
                        abandonAudioFocus();
                    }
                    if (state != STATE_PLAYING && state != STATE_PAUSED) {
                        // startPlayer posts its own task, which runs after this one ends.
                        startPlayer();
                        return;
                    }
                    // In PLAYING or PAUSED the engine is expected to exist, so only its display is
                    // rebound.
                    if (surfaceView != null) {
                        mediaPlayer.setDisplay(surfaceView.getHolder());
                        if (currentItem.isMusic()) {
                            drawAlbumArtwork();
                        }
                    }
                }
            }
        });
    }

    /**
     * Assumes mediaPlayer and currentItem are non-null. The state goes back to PREPARING, so a new
     * onPrepared and the 100 ms polling loop must run before PLAYING returns.
     */
    public void seekPlayer(final int seekToMs) {
        Logger.logVerbose(TAG, "seekPlayer " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // The old position is kept as fromMs and handed to the engine alongside the
                    // target.
                    int fromMs = currentItem.positionMs;
                    currentItem.positionMs = seekToMs;

                    state = STATE_PREPARING;
                    notifyPreparing(currentItem);

                    // A seek clears the retry count and any pending retry seek, so onPrepared
                    // starts at the new positionMs instead of seeking again.
                    currentItem.playRetries = 0;
                    currentItem.pendingSeekMs = -1;
                    mediaPlayer.seekToPosition(currentItem.positionMs, fromMs);
                }
            }
        });
    }

    /**
     * Pauses only from PLAYING and keeps the engine, so unpausePlayer can start it again at
     * positionMs. force bypasses the refusal for transport streams, which ContentItem never
     * reports here.
     */
    public void pausePlayer(final boolean force) {
        Logger.logVerbose(TAG, "pausePlayer " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (!force && currentItem.isTransportStream())
                        return;

                    if (state != STATE_PLAYING)
                        return;

                    // pause receives positionMs as ProgressTask last refreshed it.
                    mediaPlayer.pause(currentItem.positionMs);
                    state = STATE_PAUSED;
                    notifyPaused(currentItem);

                    // A pause drops any pending restart request.
                    pendingResume = false;
                    if (notificationShown) {
                        showNotification(currentItem.title, 2);
                    }
                }
            }
        });
    }

    /**
     * Resumes only from PAUSED. A pending restart or a transport stream rebuilds the engine
     * through restartPlayer. Otherwise the same engine starts again at positionMs, and in the
     * background the notification shows playing and focus is requested again.
     */
    public void unpausePlayer(final boolean force) {
        Logger.logVerbose(TAG, "unpausePlayer " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (!force && currentItem.isTransportStream())
                        return;

                    if (state != STATE_PAUSED)
                        return;

                    if (pendingResume) {
                        pendingResume = false;
                        restartPlayer();
                        return;
                    }
                    if (currentItem.isTransportStream()) {
                        restartPlayer();
                        return;
                    }
                    // ProgressTask keeps refreshing positionMs while paused, so this is where the
                    // engine last reported itself.
                    mediaPlayer.start(currentItem.positionMs);
                    state = STATE_PLAYING;
                    notifyStarted(currentItem);

                    if (notificationShown) {
                        showNotification(currentItem.title, 1);
                        requestAudioFocus();
                    }
                }
            }
        });
    }

    /**
     * Moving to background. Music keeps playing behind a notification with status 1 for playing
     * and 2 for paused, plus audio focus. When application.isBackgroundMusicEnabled() is false, the player
     * is released and the state becomes SUSPENDED.
     */
    public void suspendPlayer() {
        Logger.logVerbose(TAG, "suspendPlayer " + state);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // INIT has no session to suspend.
                    if (state == STATE_INIT) {
                        // 無効(何もしない)
                    } else if (state == STATE_COMPLETED ||
                            state == STATE_ERROR) {
                        // A finished or failed session is torn down completely instead of being
                        // suspended.
                        finishPlayer();
                    } else if (state != STATE_SUSPENDED) {
                        // Only music gets the control receiver, notification and focus. Status 0
                        // covers states such as PREPARING. Other items keep their state unless
                        // background playback is disabled.
                        if (currentItem.isMusic()) {
                            LocalBroadcastManager.getInstance(application)
                                    .registerReceiver(controlReceiver,
                                            new IntentFilter(RenderControlService.ACTION_LOCAL_CONTROL));
                            int status = 0;
                            if (state == STATE_PLAYING) {
                                status = 1;
                            } else if (state == STATE_PAUSED) {
                                status = 2;
                            }
                            notificationShown = true;
                            showNotification(currentItem.title, status);

                            requestAudioFocus();
                        }

                        // A later startPlayer treats SUSPENDED as a fresh start. startLocalPlayer
                        // then resets positionMs to startOffsetSec * 1000 when playRetries is 0,
                        // so the item does not pick up at its old position.
                        if (!application.isBackgroundMusicEnabled()) {
                            state = STATE_SUSPENDED;
                            if (!currentItem.fixNotified) {
                                notifyFixPlayResult(currentItem);
                                currentItem.fixNotified = true;
                            }
                            notifySuspended(currentItem);
                            releasePlayer();
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a listener once and, without posting, replays on the caller's thread the callbacks it
     * would have heard on the way to the current state, from onContentListCreated up to onStarted
     * and onPaused. Null and duplicate listeners are ignored. INIT and ERROR replay nothing, and
     * SUSPENDED replays only onSuspended.
     */
    public void addListener(PlaybackListener listener) {
        if (listeners == null || listener == null)
            return;
        if (listeners.contains(listener))
            return;

        listeners.add(listener);
        switch (state) {
            case STATE_COMPLETED:
                listener.onContentListCreated(contentList, startIndex);
                break;
            case STATE_CONNECTION_REQUESTING:
                listener.onContentListCreated(contentList, startIndex);
                listener.onConnecting(currentItem);
                listener.onWillContentChange(currentItem);
                break;
            case STATE_CONNECTION_ESTABLISH:
                listener.onContentListCreated(contentList, startIndex);
                listener.onConnecting(currentItem);
                listener.onWillContentChange(currentItem);
                listener.onConnected(currentItem);
                break;
            case STATE_PREPARING:
                listener.onContentListCreated(contentList, startIndex);
                listener.onConnecting(currentItem);
                listener.onWillContentChange(currentItem);
                listener.onConnected(currentItem);
                listener.onPreparing(currentItem);
                break;
            case STATE_PLAYING:
                listener.onContentListCreated(contentList, startIndex);
                listener.onConnecting(currentItem);
                listener.onWillContentChange(currentItem);
                listener.onConnected(currentItem);
                listener.onPreparing(currentItem);
                listener.onStarted(currentItem);
                break;
            case STATE_PAUSED:
                listener.onContentListCreated(contentList, startIndex);
                listener.onConnecting(currentItem);
                listener.onWillContentChange(currentItem);
                listener.onConnected(currentItem);
                listener.onPreparing(currentItem);
                listener.onStarted(currentItem);
                listener.onPaused(currentItem);
                break;
            case STATE_INIT:
                break;
            case STATE_ERROR:
                break;
            case STATE_SUSPENDED:
                listener.onSuspended(currentItem);
                break;
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ends the session. On the caller's thread it flushes the queue and cancels delayed errors.
     * The posted task then cancels pending work and, unless the state is already INIT, reports the
     * play result once, releases the engine, sends onFinished, and empties the list and
     * currentItem. Afterwards startPlayer does nothing until setContentList runs again.
     */
    public void finishPlayer() {
        Logger.logVerbose(TAG, "finishPlayer " + state);

        taskQueue.flush();
        // An error still waiting out its delay belonged to the player being finished.
        errorHandler.removeCallbacksAndMessages(null);
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    taskQueue.cancelPending();
                    // A second finishPlayer in a row finds INIT and does nothing.
                    if (state != STATE_INIT) {
                        state = STATE_INIT;

                        if (!currentItem.fixNotified) {
                            notifyFixPlayResult(currentItem);
                            currentItem.fixNotified = true;
                        }

                        releasePlayer();
                        notifyFinish(currentItem);
                        clearContentList();
                        currentItem = null;
                    }
                }
            }
        });
    }

    /**
     * The list reference is captured, so listeners see the same list object the controller keeps
     * and later clears.
     */
    private void notifyContentListCreated(final ArrayList<ContentItem> contentList, final int startIndex) {
        Logger.logVerbose(TAG, "notifyCreateContentList " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onContentListCreated(contentList, startIndex);
                }
            }
        });
    }

    /**
     * Package-visible because ProgressTask publishes each tick's position through it.
     */
    final void notifyItemChanged(final ContentItem item) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onContentChanged(item);
                }
            }
        });
    }


    private void notifyConnected(final ContentItem item) {
        Logger.logVerbose(TAG, "notifyConnected " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onConnected(item);
                }
            }
        });
    }

    private void notifyConnecting(final ContentItem item) {
        Logger.logVerbose(TAG, "notifyConnecting " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onConnecting(item);
                }
            }
        });
    }

    private void notifyError(final String message ,final ArrayList<String> errorList) {
        Logger.logVerbose(TAG, "notifyError " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onError(message, errorList);
                }
            }
        });
    }

    /**
     * Unlike the other notify methods, it tolerates a null listener list. It also catches an
     * Exception thrown inside the loop and prints it, which skips the listeners not yet reached.
     */
    private void notifyFinish(final ContentItem item) {
        Logger.logVerbose(TAG, "notifyFinish " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listeners != null) {
                        // A copy: a listener's onFinished may add or remove listeners (the next page).
                        for (PlaybackListener listener : new ArrayList<>(listeners)) {
                            listener.onFinished(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * periodSecond is always 0 from here.
     */
    private void notifyFixPlayResult(final ContentItem item) {
        Logger.logVerbose(TAG, "notifyFixPlayResult " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onFixPlayResult(item, 0);
                }
            }
        });
    }

    private void notifyPaused(final ContentItem item) {
        Logger.logVerbose(TAG, "notifyPause " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onPaused(item);
                }
            }
        });
    }

    private void notifyPreparing(final ContentItem item) {
        Logger.logVerbose(TAG, "notifyPreparing " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onPreparing(item);
                }
            }
        });
    }

    private void notifyStarted(final ContentItem item) {
        Logger.logVerbose(TAG, "notifyStart " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onStarted(item);
                }
            }
        });
    }

    private void notifySuspended(final ContentItem item) {
        Logger.logVerbose(TAG, "notifySuspend " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onSuspended(item);
                }
            }
        });
    }

    private void notifyWillContentChange(final ContentItem item) {
        Logger.logVerbose(TAG, "notifyWillContentChange " + state);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener listener: listeners) {
                    listener.onWillContentChange(item);
                }
            }
        });
    }

    /**
     * Moves CONNECTION_ESTABLISH to PREPARING and hands the engine a file URI. Output goes to the
     * surface when one is set and to no display otherwise. This controller is registered for all
     * four engine callbacks before prepareAsync, whose outcome arrives in onPrepared or onError.
     * In any other state the method does nothing.
     */
    private void prepareMediaPlayer() {
        Logger.logVerbose(TAG, "prepare " + state);
        if (state != STATE_CONNECTION_ESTABLISH)
            return;

        state = STATE_PREPARING;
        notifyPreparing(currentItem);

        if (surfaceView != null) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        } else {
            mediaPlayer.setDisplay(null);
        }

        mediaPlayer.setCompletionListener(this);
        mediaPlayer.setErrorListener(this);
        mediaPlayer.setPreparedListener(this);
        mediaPlayer.setInfoListener(this);

        // startOffsetSec was already folded into positionMs by the caller, and start later uses
        // positionMs; this seek runs before prepareAsync.
        if (currentItem.startOffsetSec > 0) {
            currentItem.pendingSeekMs = -1;
            mediaPlayer.seekToPosition(currentItem.startOffsetSec * 1000, currentItem.startOffsetSec * 1000 );
        }

        try {
            String contentUrl = null;

            if (currentItem.isLocalFile()) {
                try {
                    MediaItem item = (MediaItem) currentItem.content;
                    contentUrl = Uri.fromFile(new File(item.getFileName())).toString();
                } catch (Exception e) {
                }
            }

            // No URI means an error sent with no delay, leaving the engine created but not
            // prepared.
            if (contentUrl == null) {
                reportError("contentUrl not found.", false, 0);
                return;
            }

            mediaPlayer.setDataSource(contentUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure from setDataSource or prepareAsync goes out at once as a generic prepare
            // error.
            reportError("prepare exception.", false, 0);
        }
    }

    /**
     * Ends the current item but, unlike finishPlayer, keeps the content list and currentItem, so
     * startPlayer from COMPLETED can play it again. The play result is reported once and listeners
     * get onFinished. INIT means the session is already gone.
     */
    private void completeTrack() {
        if (state == STATE_INIT)
            return;

        state = STATE_COMPLETED;
        if (!currentItem.fixNotified) {
            notifyFixPlayResult(currentItem);
            currentItem.fixNotified = true;
        }
        releasePlayer();
        notifyFinish(currentItem);
    }

    /**
     * repeat is the auto-continue setting passed by onCompletion. With it on, an item at the last
     * index ends through completeTrack and any other index ends the session through finishPlayer;
     * with three items, startIndex 2 completes and startIndex 0 finishes. With it off, the item
     * completes and is rewound to 0 for listeners.
     */
    private void onTrackEnded(boolean repeat) {
        if (repeat) {
            if (startIndex == contentList.size() - 1) {
                completeTrack();
            } else {
                finishPlayer();
            }
        } else {
            completeTrack();
            // completeTrack has already released the engine, so this only resets the stored
            // position.
            currentItem.positionMs = 0;
            notifyItemChanged(currentItem);
            if (notificationShown) {
                showNotification(currentItem.title, 2);
                // Background music that has ended shows paused and gives up focus, since nothing
                // plays.
                abandonAudioFocus();
            } else {
                showNotification("", 0);
            }
        }
    }

    private void clearContentList() {
        contentList.clear();
    }


    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Takes effect at once on a live engine, and null detaches its display. Later prepares pick
     * the surface up in prepareMediaPlayer.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceView != null ? surfaceView.getHolder() : null);
        }
    }

    /**
     * Video reports the engine's width. Music reports the shorter screen side, which
     * drawAlbumArtwork uses for both sides of the artwork: a 1080 x 1920 display gives 1080.
     * Without an engine the result is 0. currentItem must be set whenever mediaPlayer is.
     */
    public int getTargetWidth() {
        if (mediaPlayer != null) {
            if (!currentItem.isMusic()) {
                return mediaPlayer.getVideoWidth();
            } else {
                WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                return Math.min(size.x, size.y);
            }
        }
        return 0;
    }

    /**
     * Mirrors getTargetWidth with the engine's height, so for music both return the same value.
     */
    public int getTargetHeight() {
        if (mediaPlayer != null) {
            if (!currentItem.isMusic()) {
                return mediaPlayer.getVideoHeight();
            } else {
                WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                return Math.min(size.x, size.y);
            }
        }
        return 0;
    }

    /**
     * ERROR, SUSPENDED and every connecting, preparing or playing state count as active.
     */
    public boolean isActive() {
        return state != STATE_INIT
                && state != STATE_COMPLETED;
    }

    /**
     * Callbacks sent by the notify methods arrive on the main looper. The replay in addListener
     * runs on whichever thread called it.
     */
    public interface PlaybackListener {
        void onContentListCreated(final ArrayList<ContentItem> contentList, final int startIndex);
        void onConnected(final ContentItem item);
        void onConnecting(final ContentItem item);
        void onContentChanged(final ContentItem item);
        void onError(final String message, final ArrayList<String> errorLog);
        void onFinished(final ContentItem item);
        void onFixPlayResult(final ContentItem item, int periodSecond);
        void onPaused(final ContentItem item);
        void onPreparing(final ContentItem item);
        void onStarted(final ContentItem item);
        void onSuspended(final ContentItem item);
        public void onWillContentChange(final ContentItem item);
    }

    /**
     * Draws artwork onto the surface for music items only. The bitmap comes from ThumbnailCache as
     * a copy, else from loadThumbnail, else from the bundled audio image. It is scaled to a square
     * of getTargetWidth pixels and drawn at the top-left corner. Only IllegalArgumentException and
     * NullPointerException are caught and logged.
     */
    private void drawAlbumArtwork() {
        Bitmap thumbnail = null;
        Bitmap sizedArtwork = null;

        if (!currentItem.isMusic())
            return;

        if (surfaceView != null) {
            try {
                thumbnail = null;
                // A MediaStore id of 0 skips both the cache and loadThumbnail and falls back to
                // the bundled image.
                if (currentItem.content instanceof MediaItem
                        && ((MediaItem) currentItem.content).getMediaStoreId() != 0) {

                    Bitmap cached = ThumbnailCache.getInstance().get(
                            String.valueOf(((MediaItem) currentItem.content).getMediaStoreId()),
                            "smapho_thumbnail");
                    if (cached == null) {
                        // cache not found
                        thumbnail = ((MediaItem) currentItem.content).loadThumbnail(application);
                    } else {
                        // A mutable copy is made, so recycling it below leaves the cache's own
                        // bitmap whole.
                        thumbnail = cached.copy(Bitmap.Config.ARGB_8888, true);
                    }
                }

                if (thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(application.getResources(), R.drawable.image_swipe_share_thumbnail_audio);
                }
                // If even the resource decodes to null, nothing is drawn.
                if (thumbnail == null) {
                    return;
                }
                // A target width of 0, as without an engine, makes createScaledBitmap throw
                // IllegalArgumentException, which the catch below logs.
                sizedArtwork = Bitmap.createScaledBitmap(thumbnail, this.getTargetWidth(), this.getTargetWidth(), true);

                if (thumbnail != null && !thumbnail.isRecycled()) {
                    thumbnail.recycle();
                }
                // Nulling the reference keeps the finally block from recycling it a second time.
                thumbnail = null;

                SurfaceHolder holder = surfaceView.getHolder();
                // lockCanvas returns null when the surface is not ready; drawBitmap then throws
                // NullPointerException, which the catch below logs.
                Canvas canvas = holder.lockCanvas();
                Paint paint = new Paint();
                paint.setAntiAlias(true); // アンチエイリアス
                paint.setDither(true);// 色合などを滑らかに
                paint.setFilterBitmap(true);

                canvas.drawBitmap(sizedArtwork, 0, 0, paint);
                holder.unlockCanvasAndPost(canvas);

                if (sizedArtwork != null && !sizedArtwork.isRecycled()) {
                    sizedArtwork.recycle();
                }
            } catch (IllegalArgumentException ex) {
                Logger.logVerbose(TAG, "IllegalArgumentException on drawAlbumArtwork " + ex.getMessage());
            } catch (NullPointerException ex) {
                Logger.logVerbose(TAG, "NullPointerException on drawAlbumArtwork " + ex.getMessage());
            } finally {
                // Covers the paths where an exception left either bitmap unrecycled.
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    thumbnail.recycle();
                }
                if (sizedArtwork != null && !sizedArtwork.isRecycled()) {
                    sizedArtwork.recycle();
                }
            }
            return;
        }
    }

    /**
     * Engine teardown plus unregistering the noisy receiver that startPlayer registered. Audio
     * focus is given up too, so no focus change reaches the listener without an engine.
     */
    private void releasePlayer() {
        Logger.logVerbose(TAG, "finishMediaPlayer " + state);
        stopMediaPlayer();
        unregisterNoisyReceiver();
        abandonAudioFocus();
    }

    /**
     * Does nothing when no receiver is registered, so releasePlayer can call it on every teardown.
     */
    private void unregisterNoisyReceiver() {
        if (noisyReceiver != null) {
            application.getApplicationContext().unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    /**
     * Unsets the four callbacks and removes any queued progress tick before stopping the engine at
     * positionMs. It then resets and releases the engine and drops the reference. The display is
     * detached only for engines that do not use the default player. An image item, which has no
     * engine, just drops its renderer.
     */
    private void stopMediaPlayer() {
        Logger.logVerbose(TAG, "stopMediaPlayer " + state);
        resetPending();
        if (mediaPlayer != null) {
            progressHandler.removeMessages(MSG_PROGRESS_UPDATE);
            mediaPlayer.setCompletionListener(null);
            mediaPlayer.setErrorListener(null);
            mediaPlayer.setPreparedListener(null);
            mediaPlayer.setInfoListener(null);
            mediaPlayer.stop(currentItem.positionMs);
            if (!mediaPlayer.usesDefaultPlayer()) {
                mediaPlayer.setDisplay(null);
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } else if (imagePlayer != null) {
            imagePlayer = null;
        }
    }

    /**
     * A non-null focusListener means focus is held, so repeated calls request it only once. When
     * the request fails the listener is dropped, so a later call tries again.
     */
    private void requestAudioFocus() {
        if (focusListener != null)
            return;

        Logger.logVerbose(TAG, "requestAudioFocus: ");
        focusListener = new AudioFocusListener();
        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            focusListener = null;
        }
    }

    /**
     * Does nothing while focus is not held, which lets the error, pause and release paths all call
     * it.
     */
    private void abandonAudioFocus() {
        if (focusListener == null)
            return;

        Logger.logVerbose(TAG, "abandonAudioFocus: ");
        audioManager.abandonAudioFocus(focusListener);
        focusListener = null;
    }

    /**
     * Wraps a MediaItem as a LOCAL item set to start from 0. durationSec is parsed from
     * getFilePath() as a time string and is 0 when that is null, and the title is getContentUri().
     * maxConnectRetries starts at 1 and becomes 3 after a real start. pendingSeekMs -1 means no
     * retry seek is waiting.
     */
    private ContentItem createContentItem(MediaItem mediaItem) {
        ContentItem item = new ContentItem();
        item.source = ContentSource.LOCAL;
        item.available = true;
        item.content = mediaItem;

        if (mediaItem.getFilePath() == null) {
            item.durationSec = 0;
        } else {
            item.durationSec = parseTimeToSeconds(mediaItem.getFilePath());
        }

        item.startOffsetSec = 0;
        item.positionMs = 0;
        item.title = mediaItem.getContentUri();
        item.subtitle = "";
        item.connectRetries = 0;
        item.maxConnectRetries = 1;
        item.playRetries = 0;
        item.started = false;
        item.completed = false;
        item.fixNotified = false;
        item.pendingSeekMs = -1;
        return item;
    }

    /**
     * An index past the end gives null; a negative index makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    private ContentItem getContentAt(final int index) {
        if (index < contentList.size()) {
            return contentList.get(index);
        }
        return null;
    }

    /**
     * Reads "h:m:s", "m:s" or plain seconds, and fields past the third are ignored. "1:02:03"
     * gives 3600 + 120 + 3 = 3723, "4:05" gives 245 and "90" gives 90. A non-numeric field throws
     * NumberFormatException, which is not caught here.
     */
    private static int parseTimeToSeconds(String timeStr) {
        int seconds = 0;
        if (timeStr != null) {
            String[] array = timeStr.split(":");
            if (array.length >= 3) {
                seconds = Integer.parseInt(array[0]) * 60 * 60;
                seconds += Integer.parseInt(array[1]) * 60;
                seconds += Integer.parseInt(array[2]);
            } else if (array.length == 2) {
                seconds += Integer.parseInt(array[0]) * 60;
                seconds += Integer.parseInt(array[1]);
            } else if (array.length == 1) {
                seconds += Integer.parseInt(array[0]);
            }
        }
        return seconds;
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY is the platform's signal that output is about to move to the
     * speaker, for example when headphones are unplugged. The pause uses force so no item kind
     * refuses it.
     */
    private class NoisyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                pausePlayer(true);
            }
        }
    }

    /**
     * Created only by requestAudioFocus. A full gain resumes a paused item. A permanent loss
     * pauses a playing item and gives up focus. A transient loss, ducked or not, only pauses a
     * playing item, so a later gain can resume it. Transient gains are only logged.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.logVerbose(TAG, "onAudioFocusChange: ");
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Logger.logVerbose(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");
                    if (state == STATE_PAUSED) {
                        unpausePlayer(true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    Logger.logVerbose(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Logger.logVerbose(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.logVerbose(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Logger.logVerbose(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
                    // mediaPlayer is used without a null check: releasePlayer and an error give
                    // up the focus, so no focus change arrives once the engine is gone.
                    if (mediaPlayer.isPlaying()) {
                        pausePlayer(true);
                    }
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Logger.logVerbose(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                    if (!mediaPlayer.isPlaying()) {
                        return;
                    }
                    pausePlayer(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.logVerbose(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    if (!mediaPlayer.isPlaying()) {
                        return;
                    }
                    pausePlayer(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Per-item playback record, changed by the controller's tasks and by ProgressTask under the
     * lock. Units differ: startOffsetSec and durationSec are seconds, positionMs and pendingSeekMs
     * milliseconds, and pendingSeekMs -1 means no seek is waiting.
     */
    public class ContentItem implements Cloneable {
        public ContentSource source;
        public boolean available;
        public Object content;
        public int startOffsetSec;
        public int durationSec;
        public String title;
        public String subtitle;

        /**
         * Refreshed from the engine on each progress tick and moved forward by error retries.
         * seekPlayer sets it, onCompletion pins it to the end and onTrackEnded rewinds it to 0.
         */
        public int positionMs;
        public boolean isMusic() {
            return content instanceof MediaItem && ((MediaItem)content).isAudio();
        }
        public int connectRetries;
        public int maxConnectRetries;
        /**
         * Shared by open failures and playback errors, which both retry while it is below 2.
         * onPrepared and seekPlayer reset it to 0.
         */
        public int playRetries;
        /**
         * Set by onPrepared's poll on a real start; onError retries only items where it is true.
         */
        public boolean started;
        public boolean completed;
        public boolean fixNotified;
        public int pendingSeekMs;

        public boolean isImage() {
            return content instanceof MediaItem && ((MediaItem)content).isImage();
        }

        public boolean isVideo() {
            return content instanceof MediaItem && ((MediaItem)content).isVideo();
        }

        /**
         * True for any MediaItem that is video, audio or image.
         */
        public boolean isLocalFile() {
            return content instanceof MediaItem && (((MediaItem)content).isVideo()
                    || ((MediaItem)content).isAudio() || ((MediaItem)content).isImage());
        }

        /**
         * Always false, as are the two checks below, so startMediaPlayer never takes the remote or
         * stream branches for these items.
         */
        public boolean isRemote() {
            return false;
        }

        public boolean isTransportStream() {
            return false;
        }

        public boolean isTunerStream() {
            return false;
        }

        /**
         * Two items match when they share a source and both hold local MediaItems with equal file
         * names. Otherwise only the same object matches.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ContentItem)) return false;

            ContentItem that = (ContentItem)o;

            if (this.source != that.source) return false;
            if (this.content instanceof MediaItem && that.isLocalFile()) {
                return ((MediaItem) this.content).getFileName().equals(((MediaItem) that.content).getFileName());
            }
            return false;
        }
    }

    private enum PlayerMode {
        MODE_NORMAL_PLAYER,
        MODE_TUNER_PLAYER
    }
}
