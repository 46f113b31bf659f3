package app.media.group;

import java.util.ArrayList;

import app.media2.MediaItem;

/**
 * One day of the photo and video grid: the start of that day and the items taken on it. A
 * timestamp of 0 means the group has not been given a day yet.
 */
public class MediaGroup {
    private long timestamp;
    private ArrayList<MediaItem> items = new ArrayList<>();

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the group's own list, so changes to it change the group.
     */
    public ArrayList<MediaItem> getMediaItems() {
        return items;
    }

    public void setItems(ArrayList<MediaItem> items) {
        // Keeps the list passed in.
        this.items = items;
    }
}
