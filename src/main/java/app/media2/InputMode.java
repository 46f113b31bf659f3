/*
 * Names the input modes, with NONE first at ordinal 0.
 */
package app.media2;

public enum InputMode {
    NONE,
    RC_MODE,
    STRING_MODE,
    ONE_STRING_MODE,
    GAMEPAD_MODE;
}
