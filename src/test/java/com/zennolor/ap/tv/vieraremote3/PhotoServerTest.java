package com.zennolor.ap.tv.vieraremote3;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mediastore.MediaStoreStandIn;

/**
 * The phone's photo HTTP server that the Application starts (HttpdManager on the tvrhttpd stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoServerTest {

    @Test
    public void getOfAPhotoIdReturnsThatPhotoAsJpeg() throws Exception {
        MediaStoreStandIn.register();
        long id;
        String path;
        // Sorted by _id, so the first row is the lowest-id JPEG.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[] {"_id", "_data"},
                "mime_type = ?", new String[] {"image/jpeg"}, "_id")) {
            cursor.moveToFirst();
            id = cursor.getLong(0);
            path = cursor.getString(1);
        }

        HttpURLConnection get = (HttpURLConnection) new URL(HttpdManager.getInstance().getHttpdRootUrl()
                + "mhcc/photo/" + id + ".jpg").openConnection();
        assertEquals(200, get.getResponseCode());
        assertEquals("image/jpeg", get.getContentType());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = get.getInputStream()) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        byte[] bytes = body.toByteArray();
        // The two bytes FF D8 are the JPEG start-of-image marker; masking with 0xFF turns the
        // signed byte into 0 to 255 so it compares with the int.
        assertEquals(0xFF, bytes[0] & 0xFF);
        assertEquals(0xD8, bytes[1] & 0xFF);
        Bitmap served = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Bitmap photo = BitmapFactory.decodeFile(path);
        // Only width and height are compared, so a re-encoded JPEG of the same size also passes.
        assertEquals(photo.getWidth(), served.getWidth());
        assertEquals(photo.getHeight(), served.getHeight());

        HttpURLConnection missing = (HttpURLConnection) new URL(HttpdManager.getInstance().getHttpdRootUrl()
                + "mhcc/photo/99999.jpg").openConnection();
        // The same route with an id that has no row must answer 404 rather than an error or an
        // empty image.
        assertEquals(404, missing.getResponseCode());
    }
}
