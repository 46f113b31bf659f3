/*
 * Serializable description of one media file, built either from a MediaStore id or from a content
 * URI string, holding its name, sizes, MIME type and path plus optional tag fields. loadThumbnail
 * picks a MediaStore thumbnail source from the MIME prefix, isImage, isAudio and isVideo test the
 * same MIME string, and isDeviceSupported decides from the SDK level, the display id set by
 * setDisplayId and the device maker.
 */
package app.media2;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.io.Serializable;

public class MediaItem implements Serializable {

    private long mediaStoreId;
    private String name;
    private long size;
    private long fileSize;
    private long lastModified;
    private String mimeType;
    private String subtitle = null;
    /**
     * Rotation in degrees as text, read by loadThumbnail; null means no rotation.
     */
    private String orientation = null;
    private boolean selected = false;
    private boolean hidden = false;
    private String filePath;
    private String contentUri;

    public MediaItem() {
    }

    /**
     * Sets mediaStoreId and leaves contentUri null; the next constructor is the reverse and leaves
     * mediaStoreId at 0.
     */
    public MediaItem(boolean isSelected, long id, String file, long fSize, String type, String mediaPath, boolean isHidden) {
        this.selected = isSelected;
        this.mediaStoreId = id;
        this.name = file;
        // Both constructors fill fileSize, while getSize reads the separate size field, which only
        // setSize changes.
        this.fileSize = fSize;
        this.mimeType = type;
        this.filePath = mediaPath;
        this.hidden = isHidden;
    }

    public MediaItem(boolean isSelected, String url, String file, long fSize, String type, String mediaPath, boolean isHidden) {
        this.selected = isSelected;
        this.contentUri = url;
        this.name = file;
        this.fileSize = fSize;
        this.mimeType = type;
        this.filePath = mediaPath;
        this.hidden = isHidden;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    private String artist;
    private long duration;
    private String title;
    private String displayName;

    /**
     * mimeType must be non-null. Returns null for MIME types other than image, video and audio,
     * and for images without a MediaStore thumbnail; every lookup uses mediaStoreId, so an item
     * from the URL constructor queries id 0.
     */
    public Bitmap loadThumbnail(Context context) {
        Bitmap thumbnail = null;
        if (mimeType.startsWith("image/")) {
            int orientation = 0;
            if (null != this.orientation) {
                // A non-numeric orientation makes parseInt throw NumberFormatException.
                orientation = Integer.parseInt(this.orientation);
            }
            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaStoreId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (thumbnail == null) {
                return null;
            }
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // Rotates and refits the bitmap; for example a 160x120 thumbnail with orientation
                // "90" comes back 120x160.
                thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                        thumbnail.getHeight(), matrix, true);
            }
        } else if (mimeType.startsWith("video/")) {
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mediaStoreId, MediaStore.Video.Thumbnails.MINI_KIND, null);
        } else if (mimeType.startsWith("audio/")) {
            // Album art is looked up through the track's own albumart URI, by its mediaStoreId.
            Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaStoreId), "albumart");
            // Any exception here, not only missing album art, falls back to the bundled audio
            // image.
            try {
                // load album art
                thumbnail = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            } catch (Exception exception) {
                // no album art
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_swipe_share_thumbnail_audio);
            }
        }
        return thumbnail;
    }

    public long getMediaStoreId() {
        return mediaStoreId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Same value as getMimeType; isAudio, isImage and isVideo read it.
     */
    public String getContentType() {
        return mimeType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getContentUri() {
        return contentUri;
    }

    /**
     * Matches the type text anywhere, not only as a prefix as loadThumbnail does, and gives false
     * for a null type instead of throwing.
     */
    public boolean isAudio() {
        final String type = getContentType();
        return type != null && type.indexOf("audio/") >= 0;
    }

    public boolean isImage() {
        final String type = getContentType();
        return type != null && type.indexOf("image/") >= 0;
    }

    public boolean isVideo() {
        final String type = getContentType();
        return type != null && type.indexOf("video/") >= 0;
    }

    /**
     * Needs SDK 23 or later and a displayId of digits only with a non-zero value, and excludes one
     * manufacturer by case-insensitive match. For example "12" passes while "0", "" and "-1" fail;
     * a digit string beyond int range such as "99999999999" passes isDigitsOnly and then makes
     * parseInt throw.
     */
    public boolean isDeviceSupported() {
        if (Build.VERSION.SDK_INT < 23) return false;
        if (TextUtils.isEmpty(displayId)) return false; // 未設定
        if (!TextUtils.isDigitsOnly(displayId)) return false; // displayIdがnumber以外の値(変換エラー)
        if (Integer.parseInt(displayId) == 0) return false;
        // 対応除外端末
        return !Build.MANUFACTURER.equalsIgnoreCase("SONY");
    }

    /**
     * Kept as text from setDisplayId and parsed only inside isDeviceSupported.
     */
    private String displayId;

    public void setDisplayId(String displayId) {
        this.displayId = displayId ;
    }
}
