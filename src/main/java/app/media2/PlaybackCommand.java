/*
 * Three playback commands, STOP, PLAY and SEEK, in ordinal order.
 */
package app.media2;

public enum PlaybackCommand {
    STOP,
    PLAY,
    SEEK;
}
