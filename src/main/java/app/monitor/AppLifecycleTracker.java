package app.monitor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.log.Logger;

/**
 * Loads the image at a URL into an ImageView off the main thread (the video-service thumbnails
 * and the detail image). The bitmap is set only while the view's tag still names the request, so
 * a recycled row never shows an earlier row's image.
 */
public class AppLifecycleTracker {
    private static final String TAG = AppLifecycleTracker.class.getSimpleName();

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AppLifecycleTracker instance = new AppLifecycleTracker();

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    /**
     * Loads a list row's thumbnail; the row's tag is the URL.
     */
    public void loadThumbnail(String url, ImageView imageView) {
        load(url, url, imageView);
    }

    /**
     * Loads the detail view's image; the view's tag is the URL.
     */
    public void loadImage(String url, ImageView imageView) {
        load(url, url, imageView);
    }

    /**
     * Fetches the URL and sets the image when the view's tag still equals tag.
     */
    static void load(final String url, final Object tag, final ImageView imageView) {
        // Leaves the view as it is, so it keeps any image it already shows.
        if (url == null || url.isEmpty()) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    // Gives null for data that is not an image, and then nothing is set.
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Logger.logError(TAG, "load: " + url, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null tag never matches, and neither does a view that was retagged while
                // loading.
                if (bitmap != null && tag != null && tag.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
