/*
 * Saves and loads a screen index under one fixed key through SettingsStore, returning the caller's
 * default when nothing is stored yet.
 */
package prefs;

import android.app.Activity;

public class ModeManager {
  private static ModeManager instance = new ModeManager();
  private final String screenKey = "KEY_INDEX_SCREEN";

  public ModeManager() {
  }

  public static ModeManager getInstance() {
    return instance;
  }

  public int getIndexScreen(Activity activity, int defaultIndex) {
    return SettingsStore.getInstance(activity).getInt(this.screenKey, defaultIndex);
  }

  public void setIndexScreen(Activity activity, int index) {
    SettingsStore.getInstance(activity).putInt(this.screenKey, index);
  }
}
