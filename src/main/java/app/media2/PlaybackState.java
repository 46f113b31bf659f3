/*
 * Playback states with NONE at ordinal 0, then stopped, playing, paused.
 */
package app.media2;

public enum PlaybackState {
    NONE,
    STOPPED,
    PLAYING,
    PAUSED_PLAYBACK;

}
