/*
 * Wraps a private SharedPreferences file behind a lazily created shared instance, with typed
 * getters and setters and a comma-separated list of ints. Writes use apply, so they return before
 * the data reaches disk. Only the context from the first getInstance call is used, and later calls
 * return the cached instance. The preferences field is static, so constructing another instance
 * replaces the handle for all instances.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

public class SettingsStore {
  private static SettingsStore instance = null;
  private static SharedPreferences preferences = null;

  public SettingsStore(Context context) {
    // Mode 0 is Context.MODE_PRIVATE.
    preferences = context.getSharedPreferences("My_Preferences", 0);
  }

  public static SettingsStore getInstance(Context context) {
    if (instance == null) {
      instance = new SettingsStore(context);
    }

    return instance;
  }

  /**
   * Same as getInstance.
   */
  public static SettingsStore from(Context context) {
    return getInstance(context);
  }

  /**
   * Builds the list as text: with nothing stored, appending 5 gives "5", and appending 7 to that
   * gives "5,7".
   */
  public void appendInt(String name, int value) {
    StringBuilder toAppend = new StringBuilder();
    toAppend.append(preferences.getString(name, ""));
    if (!toAppend.toString().isEmpty()) {
      toAppend.append(",");
    }

    toAppend.append(value);
    Editor editor = preferences.edit();
    editor.putString(name, toAppend.toString());
    editor.apply();
  }

  public void removeKey(String key) {
    Editor editor = preferences.edit();
    editor.remove(key);
    editor.apply();
  }

  /**
   * Same as removeKey.
   */
  public void remove(String key) {
    removeKey(key);
  }

  /**
   * Returns false when the key is absent.
   */
  public boolean getBoolean(String name) {
    return preferences.getBoolean(name, false);
  }

  public boolean getBooleanOr(String name, boolean defaultValue) {
    return preferences.getBoolean(name, defaultValue);
  }

  /**
   * Same as getBooleanOr.
   */
  public boolean getBoolean(String name, boolean defaultValue) {
    return getBooleanOr(name, defaultValue);
  }

  /**
   * Same as getIntList.
   */
  public List<Integer> getIntegerList(String name) {
    return getIntList(name);
  }

  public List<Integer> getIntList(String name) {
    List<Integer> list;
    // An absent key reads as an empty string and yields an empty list.
    String preference = preferences.getString(name, "");
    if (preference.isEmpty()) {
      list = new ArrayList<>();
      return list;
    } else {
      list = new ArrayList<>();
      String[] pieces = preference.split(",");
      int i = 0;

      for(int n = pieces.length; i < n; ++i) {
        // Any piece that is not a plain integer throws NumberFormatException.
        list.add(Integer.parseInt(pieces[i]));
      }

      return list;
    }
  }

  public int getInt(String name, int defaultValue) {
    return preferences.getInt(name, defaultValue);
  }

  public long getLong(String name, long defaultValue) {
    return preferences.getLong(name, defaultValue);
  }

  /**
   * Returns an empty string when the key is absent.
   */
  public String getString(String name) {
    return preferences.getString(name, "");
  }

  public void putBoolean(String name, boolean value) {
    Editor editor = preferences.edit();
    editor.putBoolean(name, value);
    editor.apply();
  }

  public void putInt(String name, int value) {
    Editor editor = preferences.edit();
    editor.putInt(name, value);
    editor.apply();
  }

  public void putLong(String name, long value) {
    Editor editor = preferences.edit();
    editor.putLong(name, value);
    editor.apply();
  }

  public void putString(String name, String value) {
    Editor editor = preferences.edit();
    editor.putString(name, value);
    editor.apply();
  }
}
