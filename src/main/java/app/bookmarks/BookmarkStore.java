package app.bookmarks;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.bookmarks.model.Bookmark;

/**
 * Keeps the browser's bookmarks as one JSON list in the private "Bookmarks" preferences file; the
 * whole list is written on every save.
 */
public class BookmarkStore {
    private static final String PREFS_NAME = "Bookmarks";
    private static final String KEY_BOOKMARKS = "KEY_SAVE_BOOKMARKS";

    /**
     * Never null: nothing saved yet reads as an empty list.
     */
    public ArrayList<Bookmark> loadBookmarks(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_BOOKMARKS, null);
        ArrayList<Bookmark> bookmarks = null;
        if (json != null) {
            // The TypeToken keeps the element type so the entries come back as Bookmark. A stored
            // JSON null makes Gson return null, which also reads as an empty list.
            bookmarks = new Gson().fromJson(json, new TypeToken<ArrayList<Bookmark>>() {
            }.getType());
        }
        return bookmarks != null ? bookmarks : new ArrayList<Bookmark>();
    }

    public void saveBookmarks(Context context, ArrayList<Bookmark> bookmarks) {
        // apply writes in the background, but the new list can be read from the same preferences
        // at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_BOOKMARKS, new Gson().toJson(bookmarks)).apply();
    }
}
