package app.category;

/**
 * The kind of an audio list in the music tab. The ordinals are stored in the settings to reopen
 * the lists, so the order stays fixed.
 */
public enum AudioCategory {
    /**
     * New kinds go after SONG. Moving a constant would reopen stored lists as another kind.
     */
    NONE,
    ARTIST,
    ALBUM,
    SONG
}
