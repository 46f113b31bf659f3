/*
 * Screen modes; NO_REFRESH, not NONE, holds ordinal 0 here.
 */
package app.media2;

public enum ScreenMode {
    NO_REFRESH,
    NONE,
    BROWSER,
    HC,
    HBB_TV;
}
