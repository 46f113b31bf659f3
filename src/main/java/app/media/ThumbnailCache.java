package app.media;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app-wide cache of thumbnails by media-store id and kind (e.g. "smapho_thumbnail"), which
 * PlaybackController asks before decoding album art itself. Nothing in the app puts thumbnails in
 * it yet, so it finds none and the art is decoded.
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;

    /**
     * Size 16 counts entries, since sizeOf is not overridden.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(16);

    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /**
     * The cached thumbnail of the id in the kind, or null.
     */
    public Bitmap get(String id, String kind) {
        // The key is "kind/id", so the same id under two kinds gives two entries.
        return cache.get(kind + "/" + id);
    }
}
