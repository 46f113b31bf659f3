/*
 * Resolves color state lists by resource id and forwards drawable lookups to
 * AppCompatDrawableManager. On API 23 and above getColorStateList uses the platform directly.
 * Below that it checks a per-Context cache, then inflates the XML itself with the context theme,
 * and falls back to ContextCompat only when inflation yields nothing. Each cache entry records the
 * configuration it was built under and is dropped once that no longer matches. All cache access
 * goes through one lock, and Contexts are held as weak keys.
 */
package app.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;

public final class ColorStateListCache {

    /**
     * Pairs an inflated list with the resources' configuration at inflation time, so a later
     * lookup can tell whether the configuration has changed.
     */
    private static class ColorCacheEntry {
        final ColorStateList colors;
        final Configuration configuration;

        ColorCacheEntry(ColorStateList colors, Configuration configuration) {
            this.colors = colors;
            this.configuration = configuration;
        }
    }

    /**
     * One TypedValue per thread, reused by isColorResource instead of allocating one per lookup.
     */
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    /**
     * Weak keys let a Context be collected along with its entries; each value maps resource ids to
     * entries and is touched only under cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private static void cacheColorStateList(Context context, int resId, ColorStateList colors) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorCache.put(context, entries);
            }
            // SparseArray.append falls back to put when the key is not above the last one, so a
            // repeated resId replaces the earlier entry.
            entries.append(resId, new ColorCacheEntry(colors, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorCacheEntry> entries = colorCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // A stale entry, such as one from before an orientation change, is removed so
                    // the caller inflates again; both a miss and a stale hit return null.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colors;
                    } else {
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 the platform resolves theme-aware color state lists itself, so the cache is
        // bypassed.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl;
        csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }
        // Null here means a plain color value or a failed parse; only non-null results are cached,
        // so those ids reach ContextCompat on every call.
        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            cacheColorStateList(context, resId, csl);
            return csl;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    /**
     * Lazily creates the calling thread's TypedValue on first use.
     */
    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValueHolder.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueHolder.set(tv);
        }
        return tv;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorResource(context, resId)) {
            // The resource is a plain color, not XML; return null so that
            // the framework loads it instead
            return null;
        }
        final Resources r = context.getResources();
        final XmlResourceParser xml = r.getXml(resId);
        try {
            // Passing the context theme lets theme attribute references inside the XML resolve.
            return ColorStateListInflaterCompat.createFromXml(r, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        final Resources r = context.getResources();
        final TypedValue value = obtainTypedValue();
        // With resolveRefs set to true, a reference chain is followed to its final value, so an
        // alias of a plain color still counts as a color.
        r.getValue(resId, value, true);
        // The range covers every color int format, so any literal color value returns true.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
