/*
 * Defines int constants whose values range from 0 to 71, plus four int arrays of attribute ids;
 * nothing here runs, so any meaning comes from the code that reads these values. Several values
 * appear under two or three names, such as resId26 and resId26_2, or resId0, resId0_2 and
 * resId0_3. Being static final ints set from literals, the constants are inlined into the code
 * that reads them at compile time, so a changed value reaches callers only once they are
 * recompiled. Only styleableAttrIds, with 72 entries, is long enough to be indexed by every
 * constant.
 */
package app.resources;

// Styleable attribute indices and the attribute id arrays they index into.
public final class ResourceIds {
  /**
   * Each constant is a plain int with no tie to any one array, so a value used with the wrong
   * array still compiles and either reads an unrelated entry or, past that array's end, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int resId26 = 26;
  public static final int resId14 = 14;
  public static final int resId70 = 70;
  public static final int resId27 = 27;
  public static final int resId15 = 15;
  public static final int resId71 = 71;
  public static final int resId28 = 28;
  public static final int resId16 = 16;
  public static final int resId29 = 29;
  public static final int resId17 = 17;
  public static final int resId30 = 30;
  public static final int resId18 = 18;
  public static final int resId31 = 31;
  public static final int resId19 = 19;
  public static final int resId32 = 32;
  public static final int resId20 = 20;
  public static final int resId33 = 33;
  public static final int resId21 = 21;
  public static final int resId34 = 34;
  public static final int resId22 = 22;
  public static final int resId35 = 35;
  public static final int resId25 = 25;
  public static final int resId36 = 36;
  /**
   * The _2 and _3 suffixes mark a repeated value: resId26_2 equals resId26, so either name yields
   * the same index at run time.
   */
  public static final int resId26_2 = 26;
  public static final int resId37 = 37;
  public static final int resId27_2 = 27;
  public static final int resId38 = 38;
  public static final int resId28_2 = 28;
  public static final int resId39 = 39;
  public static final int resId29_2 = 29;
  public static final int resId40 = 40;
  public static final int resId30_2 = 30;
  public static final int resId41 = 41;
  public static final int resId31_2 = 31;
  public static final int resId42 = 42;
  public static final int resId32_2 = 32;
  public static final int resId33_2 = 33;
  public static final int resId43 = 43;
  public static final int resId44 = 44;
  public static final int resId34_2 = 34;
  public static final int resId45 = 45;
  public static final int resId35_2 = 35;
  public static final int resId46 = 46;
  public static final int resId36_2 = 36;
  public static final int resId47 = 47;
  public static final int resId37_2 = 37;
  public static final int resId48 = 48;
  public static final int resId38_2 = 38;
  public static final int resId49 = 49;
  public static final int resId39_2 = 39;
  public static final int resId50 = 50;
  public static final int resId40_2 = 40;
  public static final int resId51 = 51;
  public static final int resId41_2 = 41;
  public static final int resId52 = 52;
  public static final int resId43_2 = 43;
  public static final int resId0 = 0;
  public static final int resId53 = 53;
  public static final int resId44_2 = 44;
  public static final int resId1 = 1;
  public static final int resId54 = 54;
  public static final int resId45_2 = 45;
  public static final int resId2 = 2;
  public static final int resId55 = 55;
  public static final int resId46_2 = 46;
  public static final int resId3 = 3;
  public static final int resId56 = 56;
  public static final int resId47_2 = 47;
  public static final int resId4 = 4;
  public static final int resId57 = 57;
  public static final int resId48_2 = 48;
  public static final int resId5 = 5;
  public static final int resId58 = 58;
  public static final int resId49_2 = 49;
  public static final int resId6 = 6;
  public static final int resId59 = 59;
  public static final int resId50_2 = 50;
  public static final int resId8 = 8;
  public static final int resId51_2 = 51;
  public static final int resId9 = 9;
  public static final int resId0_2 = 0;
  public static final int resId52_2 = 52;
  public static final int resId10 = 10;
  public static final int resId1_2 = 1;
  public static final int resId53_2 = 53;
  public static final int resId11 = 11;
  public static final int resId54_2 = 54;
  public static final int resId12 = 12;
  /**
   * resId0, resId0_2 and resId0_3 are all 0, the only index that is valid for singleAttrId.
   */
  public static final int resId0_3 = 0;
  public static final int resId55_2 = 55;
  public static final int resId13 = 13;
  public static final int resId1_3 = 1;
  public static final int resId56_2 = 56;
  public static final int resId14_2 = 14;
  public static final int resId2_2 = 2;
  public static final int resId57_2 = 57;
  public static final int resId15_2 = 15;
  public static final int resId3_2 = 3;
  public static final int resId58_2 = 58;
  public static final int resId16_2 = 16;
  public static final int resId4_2 = 4;
  public static final int resId59_2 = 59;
  public static final int resId17_2 = 17;
  public static final int resId5_2 = 5;
  /**
   * Constants from 60 upward lie beyond attrIds, whose last index is 59; of the four arrays, only
   * styleableAttrIds, with indices 0 to 71, has an entry at each of them.
   */
  public static final int resId60 = 60;
  public static final int resId18_2 = 18;
  public static final int resId6_2 = 6;
  public static final int resId61 = 61;
  public static final int resId19_2 = 19;
  public static final int resId7 = 7;
  public static final int resId62 = 62;
  public static final int resId20_2 = 20;
  public static final int resId8_2 = 8;
  public static final int resId64 = 64;
  public static final int resId21_2 = 21;
  public static final int resId9_2 = 9;
  public static final int resId65 = 65;
  public static final int resId22_2 = 22;
  public static final int resId10_2 = 10;
  public static final int resId66 = 66;
  public static final int resId23 = 23;
  public static final int resId11_2 = 11;
  public static final int resId67 = 67;
  public static final int resId24 = 24;
  public static final int resId12_2 = 12;
  public static final int resId68 = 68;
  public static final int resId25_2 = 25;
  public static final int resId13_2 = 13;
  public static final int resId69 = 69;

  /**
   * Sixty ids in ascending order, indices 0 to 59. Entries 10 to 58 are the same values, in the
   * same order, as entries 23 to 71 of styleableAttrIds, while the last entry, 2130968920, occurs
   * in no other array here.
   */
  public static final int[] attrIds = {
      16842948, 16843039, 16843040, 16843071, 16843072,
      2130968635, 2130968636, 2130968677, 2130968732,
      2130968733, 2130968868, 2130968869, 2130968870, 2130968871,
      2130968872, 2130968873, 2130968874, 2130968875, 2130968876,
      2130968877, 2130968878, 2130968879, 2130968880, 2130968881,
      2130968882, 2130968883, 2130968884, 2130968885, 2130968886,
      2130968887, 2130968888, 2130968889, 2130968890, 2130968891,
      2130968892, 2130968893, 2130968894, 2130968895, 2130968896,
      2130968897, 2130968898, 2130968899, 2130968900, 2130968901,
      2130968902, 2130968903, 2130968904, 2130968905, 2130968906,
      2130968907, 2130968908, 2130968910, 2130968911, 2130968912,
      2130968913, 2130968914, 2130968915, 2130968916, 2130968917,
      2130968920
  };
  /**
   * Two ids, so only indices 0 and 1 are in range; neither value occurs in the other three arrays.
   */
  public static final int[] pairAttrIds = {
      2130968734, 2130968774
  };
  /**
   * Seventy-two ids in ascending order, indices 0 to 71; its first value is also the first value
   * of attrIds and the only value of singleAttrId.
   */
  public static final int[] styleableAttrIds = {
      16842948, 16842960, 16842972,
      16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
      16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
      16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
      16843770, 16843840, 2130968868, 2130968869, 2130968870, 2130968871,
      2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877,
      2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883,
      2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889,
      2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895,
      2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901,
      2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907,
      2130968908, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914,
      2130968915, 2130968916, 2130968917
  };
  /**
   * One-element array holding the first value of attrIds and styleableAttrIds; index 0 is its only
   * valid position.
   */
  public static final int[] singleAttrId = {
      16842948
  };
}
