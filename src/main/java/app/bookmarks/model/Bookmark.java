package app.bookmarks.model;

/**
 * One saved page: a name and a url. The selection mark is used by the list's edit mode only and
 * is not saved.
 */
public class Bookmark {
    private String name;
    private String url;
    /**
     * Gson leaves transient fields out, so loaded bookmarks always start unselected.
     */
    private transient boolean selected;

    public Bookmark(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
