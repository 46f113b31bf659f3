/*
 * Holds one layout resource id as a compile-time int constant.
 */
package app.resources2;

public final class LayoutIds {
    public static final int layoutResourceId = 2130968749;
}
