/*
 * Two values that separate containers from items.
 */
package app.remote;

public enum ContentsType {
    CONTENTS_TYPE_CONTAINER,
    CONTENTS_TYPE_ITEM
}
