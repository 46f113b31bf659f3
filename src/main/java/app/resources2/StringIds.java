/*
 * Holds one string resource id as a compile-time int constant.
 */
package app.resources2;

public final class StringIds {
    public static final int stringResourceId = 2131755510;
}
