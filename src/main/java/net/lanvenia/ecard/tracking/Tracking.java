/*
 * Holds the category and action strings used as analytics event fields. The outer class and both
 * nested classes have private constructors, so only their constants are used.
 */
package net.lanvenia.ecard.tracking;

/**
 * Helper class for centralizing tracking tokens.
 */
public class Tracking {
  // Private constructor prevents instantiation
  private Tracking() {}

  public class CATEGORY {
    private CATEGORY() {}
    public static final String SHARE = "Share";
    public static final String SHARE_WITH_APPLICATION = "Share With Application";
  }

  public class ACTION {
    private ACTION() {}
    public static final String SHARE_BEGIN = "Share Begin";
    public static final String SHARE_SUCCESS = "Share Success";
    public static final String SHARE_ABORT = "Share Abort";
  }
}
