package com.zennolor.ap.tv.vieraremote3.swipeshare.display;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import app.media2.MediaItem;

/**
 * The full-screen player of the swipe-share lists. So far it holds what the song list starts it
 * with: the queue it plays and the position to start at; the player pages come with the player.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Keeps the items and opens the player at the given position. The player's result comes back
     * to the activity that started it.
     */
    public static void start(Activity activity, ArrayList<MediaItem> items, int position) {
        PlaybackQueue.getInstance().setItems(items);
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("KEY_PLAY_POSITION", position);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * The items the player pages show, in list order.
     */
    public static class PlaybackQueue {
        private static PlaybackQueue instance;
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
