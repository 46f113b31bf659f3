package app.monitor;

import android.widget.ImageView;

/**
 * Loads a channel icon: the callers tag the view with the icon's URL, and the image is set only
 * while that tag stays.
 */
public class ImagePreloader {

    private static ImagePreloader instance = new ImagePreloader();

    public static ImagePreloader getInstance() {
        return instance;
    }

    /**
     * @param position the row of the list
     */
    public void load(String url, int position, ImageView imageView) {
        // The URL is also the tag, so the view must be tagged with this exact URL.
        AppLifecycleTracker.load(url, url, imageView);
    }

    /**
     * @param position -1 for the detail view
     */
    public void loadImage(String url, int position, ImageView imageView) {
        // Same as load. The position plays no part.
        AppLifecycleTracker.load(url, url, imageView);
    }
}
