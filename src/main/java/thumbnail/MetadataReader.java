/*
 * Reads a media file's duration and rotation tag through MediaMetadataRetriever into a small
 * result object. A missing or empty file is not opened. Read failures are logged and leave the
 * defaults in place.
 */
package thumbnail;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MetadataReader {
    private Context context;

    public MetadataReader(Context context) {
        this.context = context;
    }

    public MediaInfo readMetadata(String path) {
        File file = new File(path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MediaInfo info = new MediaInfo();

        // A missing or empty file returns the default info: zero duration and an empty rotation.
        if (file.exists() && file.length() != 0L) {
            try {
                retriever.setDataSource(context, Uri.fromFile(file));
                String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Milliseconds become whole seconds, truncated: 90500 gives 90. A null duration
                // makes parseLong throw, and the catch then keeps the defaults.
                int duration = (int) TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(strDuration));
                // The rotation is null when the file has none.
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                // Both fields are written only after both reads succeed, so a failure never leaves
                // the info half-filled.
                info.durationSeconds = duration;
                info.rotation = rotation;

            } catch (Exception ex) {
                Logger.logDebug(getClass().getSimpleName(),ex.toString());
            } finally {
                // release() declares IOException since API 29.
                try {
                    retriever.release();
                } catch (IOException e) {
                    Logger.logDebug(getClass().getSimpleName(), e.toString());
                }
            }
        }

        return info;
    }

    public static class MediaInfo {
        public int durationSeconds = 0;

        public String rotation = "";

    }
}
