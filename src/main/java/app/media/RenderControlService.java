/*
 * Builds the playback notification and relays its button presses. showNotification posts under one
 * fixed id on the "playback" channel. Each button is a PendingIntent that starts this service with
 * an action chosen by type and a control code. onStartCommand rebroadcasts that locally and stops
 * itself. getInstance makes a plain object the system never started; showNotification relies only
 * on the application context, so it still works on that object.
 */
package app.media;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;
import com.zennolor.ap.tv.vieraremote3.ElreliaRemoteApplication;

/**
 * The media-control notification shown while the app plays on in the background. Its buttons
 * start this service, which hands each press on as a local broadcast of the control action
 * (type 1, the phone's own player: "com.zennolor.ap.tv.vieraremote3.action.LOCALCONTROL"; type 2, the
 * TV's playback: "...action.RENDERCONTROL"), with
 * the button under KEY_CONTROL.
 */
public class RenderControlService extends Service {
    private static final String TAG = "RenderControlService";

    public static final String ACTION_LOCAL_CONTROL = "com.zennolor.ap.tv.vieraremote3.action.LOCALCONTROL";
    public static final String ACTION_RENDER_CONTROL = "com.zennolor.ap.tv.vieraremote3.action.RENDERCONTROL";

    /**
     * Extra of the control broadcast: one of CONTROL_PLAY, CONTROL_PAUSE, CONTROL_STOP.
     */
    public static final String KEY_CONTROL = "KEY_CONTROL";
    /**
     * CONTROL_STOP also stands in when a start intent lacks the extra.
     */
    public static final int CONTROL_STOP = 0;
    public static final int CONTROL_PLAY = 1;
    public static final int CONTROL_PAUSE = 2;

    private static final String CHANNEL_ID = "playback";
    /**
     * Both player types share this id, so a local notification replaces a TV one and the reverse.
     */
    private static final int NOTIFICATION_ID = 1;

    private static RenderControlService instance;

    public static synchronized RenderControlService getInstance() {
        if (instance == null) {
            instance = new RenderControlService();
        }
        return instance;
    }

    /**
     * Shows the notification of the player of the type (1 local, 2 the TV) with the title, playing
     * (status 1) or paused (2); status 0 takes it away.
     */
    public void showNotification(int type, String title, int status) {
        Context context = ElreliaRemoteApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Status 0 cancels whatever is shown, whichever type posted it.
        if (status == 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Channels exist only from Android O; creating an existing channel again leaves its
        // importance as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.player_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing only while playing, so a paused notification can be swiped away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setOngoing(status == 1);
        // Any status other than 1, such as 2, gets a play button instead of pause.
        if (status == 1) {
            builder.addAction(android.R.drawable.ic_media_pause, context.getString(R.string.player_pause),
                    controlIntent(context, type, CONTROL_PAUSE));
        } else {
            builder.addAction(android.R.drawable.ic_media_play, context.getString(R.string.player_play),
                    controlIntent(context, type, CONTROL_PLAY));
        }
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.player_stop),
                controlIntent(context, type, CONTROL_STOP));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent controlIntent(Context context, int type, int control) {
        // Type 2 picks the TV action; every other value picks the local one.
        Intent intent = new Intent(context, RenderControlService.class)
                .setAction(type == 2 ? ACTION_RENDER_CONTROL : ACTION_LOCAL_CONTROL)
                .putExtra(KEY_CONTROL, control);
        // The request code is the control (stop 0, play 1, pause 2), and the action differs by
        // type, so each button keeps its own PendingIntent; FLAG_UPDATE_CURRENT refreshes its
        // extras when it is posted again.
        return PendingIntent.getService(context, control, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, and such a start is not
        // forwarded.
        if (intent != null && intent.getAction() != null) {
            // Only the action and the control travel on; a missing extra becomes CONTROL_STOP.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intent.getAction())
                    .putExtra(KEY_CONTROL, intent.getIntExtra(KEY_CONTROL, CONTROL_STOP)));
        }
        // stopSelf(startId) stops the service only if no newer start has come in since.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service works only through start intents.
        return null;
    }
}
