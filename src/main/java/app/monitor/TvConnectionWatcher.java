package app.monitor;

import android.widget.ImageView;

import com.zennolor.ap.tv.vieraremote3.swipeshare.model.VodContentItem;

/**
 * Loads the thumbnail of an AbemaTV item: the callers tag the view with the item's service id,
 * and the image is set only while that tag stays.
 */
public class TvConnectionWatcher {

    private static TvConnectionWatcher instance = new TvConnectionWatcher();

    public static TvConnectionWatcher getInstance() {
        return instance;
    }

    /**
     * @param position the row of the list, -1 for the detail view
     */
    public void loadThumbnail(VodContentItem item, int position, ImageView imageView) {
        // The tag is the service id, not the URL. The item must not be null.
        AppLifecycleTracker.load(item.getThumbnailUrl(), item.getServiceId(), imageView);
    }
}
