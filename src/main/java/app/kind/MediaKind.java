package app.kind;

/**
 * The TV's internet-video services that get a tab of their own. Each matches the kind id the TV
 * reports for it; NONE matches nothing and is never shown. The order is the order of the tabs.
 */
public enum MediaKind {
    NONE("", false, false, false),
    /**
     * The flags are JP build, global build and searchable. For example, ABEMATV shows in both
     * builds but cannot be searched.
     */
    YOUTUBE("YouTube", true, true, true),
    ABEMATV("AbemaTV", true, true, false),
    DTV("dTV", true, false, true),
    UNEXT("U-NEXT", true, false, true);

    private final String kindId;
    private final boolean jpVisible;
    private final boolean globalVisible;
    private final boolean searchable;

    MediaKind(String kindId, boolean jpVisible, boolean globalVisible, boolean searchable) {
        this.kindId = kindId;
        this.jpVisible = jpVisible;
        this.globalVisible = globalVisible;
        this.searchable = searchable;
    }

    /**
     * @return the kind id the TV reports for this service
     */
    public String getKindId() {
        return kindId;
    }

    /**
     * @return true when the id is this service's kind id, in any case
     */
    public boolean matches(String id) {
        // NONE is ruled out by name, so no id ever matches it. A null id gives false.
        return this != NONE && kindId.equalsIgnoreCase(id);
    }

    /**
     * @return true when the JP build shows this service
     */
    public boolean isJpVisible() {
        return jpVisible;
    }

    /**
     * @return true when the global build shows this service
     */
    public boolean isGlobalVisible() {
        return globalVisible;
    }

    /**
     * @return true when this service's list can be searched
     */
    public boolean isSearchable() {
        return searchable;
    }
}
