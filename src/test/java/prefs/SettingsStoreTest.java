/*
 * Checks the int list that SettingsStore keeps under one key: appendInt adds to its end,
 * getIntList reads it back in the order appended, and a key never written or removed with
 * removeKey reads as an empty list.
 */
package prefs;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The comma list that keeps the remote's filled key slots.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

  @Test
  public void appendedIntsReadBackInOrder() {
    SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());
    assertEquals(Collections.emptyList(), store.getIntList("slots"));
    store.appendInt("slots", 3);
    store.appendInt("slots", 5);
    store.appendInt("slots", 7);
    assertEquals(Arrays.asList(3, 5, 7), store.getIntList("slots"));
    store.removeKey("slots");
    assertEquals(Collections.emptyList(), store.getIntList("slots"));
  }
}
