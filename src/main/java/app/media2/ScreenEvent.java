/*
 * Screen events, NONE first, then on, off and disconnect.
 */
package app.media2;

public enum ScreenEvent {
    NONE,
    SCREEN_ON,
    SCREEN_OFF,
    DISCONNECT;
}
