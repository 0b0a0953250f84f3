/*
 * Stand-in for the app store's in-app billing service, which is not rebuilt here. It supports
 * billing and answers unpaid: a purchase comes back not owned and a restore finds nothing. Only a
 * test's own call to setOwnedForTest can make it answer that an item is owned.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StoreBillingService {
  private static final Set<String> ownedForTest = new HashSet<String>();

  private StoreBillingService() {}

  public static boolean isBillingSupported(String packageName) {
    return true;
  }

  /** Asks to buy itemId; true when the buyer owns it afterwards. */
  public static synchronized boolean requestPurchase(String packageName, String itemId) {
    return ownedForTest.contains(itemId);
  }

  /** The items the buyer owns. */
  public static synchronized List<String> restoreTransactions(String packageName, long nonce) {
    return new ArrayList<String>(ownedForTest);
  }

  /** For tests only: answer from now on that itemId is owned, or not. */
  public static synchronized void setOwnedForTest(String itemId, boolean owned) {
    if (owned) {
      ownedForTest.add(itemId);
    } else {
      ownedForTest.remove(itemId);
    }
  }
}
