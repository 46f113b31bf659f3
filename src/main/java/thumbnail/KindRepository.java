package thumbnail;

import com.zennolor.ap.tv.vieraremote3.swipeshare.model.KindItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the video-service kinds of the connected TV; cleared when the TV changes.
 */
public class KindRepository {

    private static KindRepository instance = new KindRepository();

    private List<KindItem> kindItems = new ArrayList<>();

    public static KindRepository getInstance() {
        return instance;
    }

    public synchronized List<KindItem> getKindItems() {
        return new ArrayList<>(kindItems);
    }

    public synchronized void clear() {
        kindItems.clear();
    }
}
