/*
 * Seek modes by time, byte or both, with NONE first.
 */
package app.media2;

public enum SeekMode {
    NONE,
    TIME_SEEK,
    BYTE_SEEK,
    TIME_BYTE_SEEK;
}
