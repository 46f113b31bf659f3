package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.media.ExifInterface;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the phone's media library (the "media" content provider behind MediaStore), which
 * Robolectric does not have. Like the phone's media scanner it indexes the files of a folder,
 * {@code stubs/media/files} or {@code -Dmedia.standin.dir=...}, into a SQLite database and answers
 * the queries on the files, audio, artists and albums tables from it, with the caller's own
 * projection, selection and sort order.
 * <ul>
 * <li>A photo is taken when its EXIF DateTimeOriginal says, or else at its file time.</li>
 * <li>Music is {@code <artist>/<album>/<title>.wav}; its duration comes from the file.</li>
 * <li>A video ({@code .mp4}) is taken at its file time; it is listed, not decoded.</li>
 * </ul>
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;
    private final Map<String, Long> artistIds = new HashMap<>();
    private final Map<String, Long> albumIds = new HashMap<>();

    /**
     * Registers the stand-in for the "media" authority of the running Robolectric application.
     */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER,"
                + " mime_type TEXT, media_type INTEGER, datetaken INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER,"
                + " mime_type TEXT, duration INTEGER, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER)");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks,"
                + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        scan(new File(System.getProperty("media.standin.dir", "stubs/media/files")).getAbsoluteFile());
        return true;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else {
                add(file);
            }
        }
    }

    private void add(File file) {
        String name = file.getName();
        String title = name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.'));
        String ext = name.substring(title.length()).toLowerCase(Locale.US);
        String mime;
        int mediaType;
        if (ext.equals(".jpg") || ext.equals(".jpeg")) {
            mime = "image/jpeg";
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (ext.equals(".png")) {
            mime = "image/png";
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (ext.equals(".wav")) {
            mime = "audio/x-wav";
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (ext.equals(".mp4")) {
            mime = "video/mp4";
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else {
            // Files with any other extension are left out of the index, while the phone's media
            // scanner also indexes other image, audio and video formats.
            return;
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("title", title);
        row.put("_size", file.length());
        row.put("mime_type", mime);
        row.put("media_type", mediaType);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("datetaken", dateTaken(file, mime));
        long id = db.insert("files", null, row);
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
            // Album and artist come from the two folders above the file, not from the track's tags
            // as the phone's scanner reads them.
            String album = file.getParentFile().getName();
            String artist = file.getParentFile().getParentFile().getName();
            ContentValues track = new ContentValues();
            track.put("_id", id);
            track.put("_data", file.getPath());
            track.put("title", title);
            track.put("_size", file.length());
            track.put("mime_type", mime);
            track.put("duration", durationMs(file));
            track.put("artist", artist);
            track.put("artist_id", idOf(artistIds, artist));
            track.put("album", album);
            track.put("album_id", idOf(albumIds, artist + "/" + album));
            db.insert("audio", null, track);
        }
    }

    private static long idOf(Map<String, Long> ids, String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }

    private static long dateTaken(File file, String mime) {
        if (mime.equals("image/jpeg")) {
            try {
                String taken = new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                if (taken != null) {
                    return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(taken).getTime();
                }
            } catch (IOException | ParseException e) {
                // no usable EXIF date: the file time stands
            }
        }
        return file.lastModified();
    }

    private static long durationMs(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String tableOf(Uri uri) {
        String path = uri.getPath();
        if (path.equals("/external/file")) {
            return "files";
        } else if (path.equals("/external/audio/media")) {
            return "audio";
        } else if (path.equals("/external/audio/artists")) {
            return "artists";
        } else if (path.equals("/external/audio/albums")) {
            return "albums";
        }
        // Only these four paths are answered and any other URI throws, while the phone's provider
        // also answers image and video tables such as external/images/media.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Opens a photo's own file for {@code content://media/external/images/media/<id>}.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query("files", new String[] {"_data"}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            // Only image URIs are opened here, while the phone's provider also opens audio and
            // video files by their URIs.
            if (!uri.getPath().startsWith("/external/images/media/") || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only media library");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media library");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media library");
    }
}
