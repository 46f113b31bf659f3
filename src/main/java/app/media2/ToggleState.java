/*
 * Three-valued toggle of NONE, ON or OFF, with NONE at ordinal 0.
 */
package app.media2;

public enum ToggleState {
    NONE,
    ON,
    OFF;
}
