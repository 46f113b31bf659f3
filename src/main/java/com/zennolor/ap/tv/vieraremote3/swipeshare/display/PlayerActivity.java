package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.util.ArrayList;

import app.media2.MediaItem;

/**
 * The full-screen player of the swipe-share lists: a PlayerFragment over the queue it plays,
 * opened at the position it was started with (KEY_PLAY_POSITION).
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Keeps the items and opens the player at the given position. The player's result comes back
     * to the activity that started it.
     */
    public static void start(Activity activity, ArrayList<MediaItem> items, int position) {
        // The items go through the static queue, not the intent. The queue holds this very list,
        // not a copy.
        PlaybackQueue.getInstance().setItems(items);
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("KEY_PLAY_POSITION", position);
        // 1001 is the request code the caller's onActivityResult receives.
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Only on a fresh start. After recreation the fragment manager restores the fragment with
        // its arguments, and adding it again would stack a second player.
        if (savedInstanceState == null) {
            PlayerFragment fragment = new PlayerFragment();
            Bundle arguments = new Bundle();
            // Without the extra the player opens at position 0.
            arguments.putInt("KEY_PLAY_POSITION", getIntent().getIntExtra("KEY_PLAY_POSITION", 0));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.player_container, fragment).commit();
        }
    }

    /**
     * The items the player pages show, in list order.
     */
    public static class PlaybackQueue {
        private static PlaybackQueue instance;
        /**
         * Empty until setItems. After setItems(null), getItems returns null.
         */
        private ArrayList<MediaItem> items = new ArrayList<>();

        public static synchronized PlaybackQueue getInstance() {
            if (instance == null) {
                instance = new PlaybackQueue();
            }
            return instance;
        }

        public ArrayList<MediaItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<MediaItem> items) {
            this.items = items;
        }
    }
}
