/*
 * Three pad layouts plus NONE.
 */
package app.remote;

public enum PadLayout {
    NONE,
    PAD14_1,
    PAD14_2,
    PAD15_1
}
