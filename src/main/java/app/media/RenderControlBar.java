/*
 * Mirrors RenderPlaybackController's playback in a bar and sends its button presses back to the
 * controller singleton. While in a window, the bar registers itself with setListener and clears
 * that on detach, so no callback reaches a detached bar. Callbacks rewrite the title, state text,
 * position and play/pause label. show makes the bar visible, and the stop button is the one place
 * here that hides it.
 */
package app.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.util.ArrayList;

import thumbnail.DateTimeUtil;

/**
 * The main screen's bar for what the TV plays from the phone (RenderPlaybackController's
 * listener): the item's title, its state and position, and the previous, pause/play, next and
 * stop buttons. It shows when a list is sent to the TV and hides when stopped.
 */
public class RenderControlBar extends LinearLayout implements RenderPlaybackController.PlaybackListener, View.OnClickListener {

    private TextView titleView;
    private TextView stateView;
    private TextView positionView;
    private Button playPauseButton;

    public RenderControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The views are looked up once after inflation; the layout must contain all these ids, or
        // setOnClickListener fails on a null view.
        super.onFinishInflate();
        titleView = findViewById(R.id.render_title);
        stateView = findViewById(R.id.render_state);
        positionView = findViewById(R.id.render_position);
        playPauseButton = findViewById(R.id.render_play_pause);
        playPauseButton.setOnClickListener(this);
        findViewById(R.id.render_previous).setOnClickListener(this);
        findViewById(R.id.render_next).setOnClickListener(this);
        findViewById(R.id.render_stop).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RenderPlaybackController.getInstance().setListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The registration is dropped before the view leaves, so later controller events no longer
        // touch these views.
        RenderPlaybackController.getInstance().setListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        RenderPlaybackController player = RenderPlaybackController.getInstance();
        switch (v.getId()) {
            case R.id.render_play_pause:
                // The choice follows the controller's current state at click time, not the
                // button's label.
                if (player.isPlaying()) {
                    player.pausePlay();
                } else {
                    player.resumePlay();
                }
                break;
            case R.id.render_previous:
                player.playPrevious();
                break;
            case R.id.render_next:
                player.playNext();
                break;
            case R.id.render_stop:
                // The bar hides at once; the onStopped callback only changes the state text and
                // label.
                player.stopPlay();
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the item: its title, the state, and its position against its duration.
     */
    private void show(RenderPlaybackController.PlaybackItem item, int state, boolean playing) {
        // Visibility is set again on every show, so an update after a stop brings the bar back.
        setVisibility(View.VISIBLE);
        titleView.setText(item.title);
        onItemUpdated(item);
        // state is a string resource id, so setText resolves it to the text.
        stateView.setText(state);
        playPauseButton.setText(playing ? R.string.player_pause : R.string.player_play);
    }

    @Override
    public void onStarted(RenderPlaybackController.PlaybackItem item) {
        show(item, R.string.render_playing, true);
    }

    @Override
    public void onLoaded(RenderPlaybackController.PlaybackItem item, int index, boolean paused) {
        // The label reads pause unless the item was loaded paused.
        show(item, R.string.render_loading, !paused);
    }

    @Override
    public void onEnded(RenderPlaybackController.PlaybackItem item) {
        // The bar and title stay; only the state and label change.
        stateView.setText(R.string.render_ended);
        playPauseButton.setText(R.string.player_play);
    }

    @Override
    public void onPaused(RenderPlaybackController.PlaybackItem item) {
        show(item, R.string.render_paused, false);
    }

    @Override
    public void onStopped() {
        stateView.setText(R.string.render_stopped);
        playPauseButton.setText(R.string.player_play);
    }

    @Override
    public void onContentListChanged(ArrayList<RenderPlaybackController.PlaybackItem> items, int index) {
        // The list is the controller's own, which a stop may have cleared by now.
        if (index < items.size()) {
            // For example, index 2 with three items shows the third; with an empty list nothing
            // changes.
            show(items.get(index), R.string.render_loading, true);
        }
    }

    @Override
    public void onItemUpdated(RenderPlaybackController.PlaybackItem item) {
        // Both values go through DateTimeUtil.formatDuration and are joined as "position /
        // duration".
        positionView.setText(DateTimeUtil.formatDuration(item.position) + " / " + DateTimeUtil.formatDuration(item.duration));
    }
}
