/*
 * Four folder kinds, a plain folder, three media kinds, and UNKNOWN.
 */
package app.remote;

public enum FileCategory {
    FOLDER_IMAGE,
    FOLDER_VIDEO,
    FOLDER_AUDIO,
    FOLDER_USER,
    FOLDER,
    IMAGE,
    VIDEO,
    AUDIO,
    UNKNOWN
}
