/*
 * Keyboard types, with NONE first so its ordinal is 0.
 */
package app.media2;

public enum KeyboardType {
    NONE,
    TYPE_DEFAULT,
    TYPE_QWERTY,
    TYPE_NUMERIC;
}
