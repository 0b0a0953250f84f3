/*
 * Checks buying and restoring the upgrade through the Upgrade menu item and its dialog.
 * StoreBillingService answers that an item is owned only if a test passed it to setOwnedForTest.
 * askStore opens the screen, runs the billing service, chooses Upgrade and presses one dialog
 * button: positive buys, neutral restores. An owned upgrade shows as the saved ecard_upgrade flag,
 * a hidden ad, a missing Upgrade item and nine categories instead of six.
 */
package net.lanvenia.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.StoreBillingService;

import net.lanvenia.ecard.billing.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UpgradeTest extends AppTest {

  @After
  public void storeAnswersUnpaidAgain() {
    // StoreBillingService keeps owned items in a static set, so a test that marks the upgrade
    // owned would otherwise leave it owned for later tests.
    StoreBillingService.setOwnedForTest("ecard_upgrade", false);
  }

  private CategoryListActivity askStore(int button) {
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    runStartedBillingService();
    OptionsTest.select(activity, "Upgrade");
    clickLatestDialog(button);
    return activity;
  }

  @Test
  public void unpaidStoreLeavesTheUpgradeUnowned() {
    CategoryListActivity activity = askStore(AlertDialog.BUTTON_POSITIVE);
    assertEquals(activity.getString(R.string.toast_purchase_fail), ShadowToast.getTextOfLatestToast());
    // The dialog is still the latest one, so its neutral button now asks for a restore, which also
    // fails.
    clickLatestDialog(AlertDialog.BUTTON_NEUTRAL);
    assertEquals(activity.getString(R.string.toast_restore_fail), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.mSharedPrefs.getBoolean("ecard_upgrade", false));
    // With nothing owned, the ad stays shown and only the six base categories are listed.
    assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
    assertEquals(6, activity.mListView.getAdapter().getCount());
  }

  @Test
  public void ownedPurchaseUnlocksHolidaysAndDropsAdAndUpgradeItem() {
    StoreBillingService.setOwnedForTest("ecard_upgrade", true);
    CategoryListActivity activity = askStore(AlertDialog.BUTTON_POSITIVE);
    assertEquals(activity.getString(R.string.toast_purchase_success), ShadowToast.getTextOfLatestToast());
    assertTrue(activity.mSharedPrefs.getBoolean("ecard_upgrade", false));
    assertEquals(View.GONE, activity.mAdView.getVisibility());
    // Once the upgrade is owned, the Upgrade item is gone from the menu and three more categories
    // appear, taking the count from 6 to 9.
    assertNull(OptionsTest.item(OptionsTest.optionsMenu(activity), "Upgrade"));
    assertEquals(9, activity.mListView.getAdapter().getCount());
  }

  @Test
  public void ownedRestoreIsReportedAsARestore() {
    StoreBillingService.setOwnedForTest("ecard_upgrade", true);
    CategoryListActivity activity = askStore(AlertDialog.BUTTON_NEUTRAL);
    assertEquals(activity.getString(R.string.toast_restore_success), ShadowToast.getTextOfLatestToast());
    assertTrue(activity.mSharedPrefs.getBoolean("ecard_upgrade", false));
  }

  @Test
  public void aPurchaseUpdatesTheScreenOnViewAfterTheFirstScreenClosed() {
    StoreBillingService.setOwnedForTest("ecard_upgrade", true);
    ActivityController<CategoryListActivity> first = Robolectric.buildActivity(CategoryListActivity.class).setup();
    OptionsTest.select(first.get(), "Light Theme");
    CategoryListActivity light = Robolectric.buildActivity(CategoryListActivity.class,
        shadowOf(first.get()).getNextStartedActivity()).setup().get();
    // The first screen is destroyed before billing runs, so the purchase must still update the
    // light screen that replaced it.
    first.pause().stop().destroy();
    runStartedBillingService();
    OptionsTest.select(light, "Upgrade");
    clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
    assertEquals(View.GONE, light.mAdView.getVisibility());
    assertEquals(9, light.mListView.getAdapter().getCount());
  }

  @Test
  public void failureMessagesToastAndOtherCodesAreIgnored() {
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    // Code 2 is one the handler must ignore, and a 0 in toasts marks that no toast is expected for
    // it.
    int[] codes = {CommonListActivity.MSG_PURCHASE_FAIL, CommonListActivity.MSG_RESTORE_FAIL, 2};
    int[] toasts = {R.string.toast_purchase_fail, R.string.toast_restore_fail, 0};
    for (int i = 0; i < codes.length; i++) {
      ShadowToast.reset();
      CommonListActivity.mTransactionHandler.sendEmptyMessage(codes[i]);
      // Messages queue on the main looper and run only when it is idled, so the test idles it
      // before reading the toast.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(toasts[i] == 0 ? null : activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
    }
    assertFalse(activity.mSharedPrefs.getBoolean("ecard_upgrade", false));
  }

  @Test
  public void bannerAdAndBillingFollowTheScreenAndTheAdStaysHiddenOnceOwned() {
    ActivityController<CategoryListActivity> screen = Robolectric.buildActivity(CategoryListActivity.class).setup();
    runStartedBillingService();
    assertTrue(screen.get().mAdView.isLoading());
    assertEquals(View.VISIBLE, screen.get().mAdView.getVisibility());
    screen.pause().resume().pause().stop().destroy();
    // Destroying the screen leaves BillingHelper reporting billing as unsupported, even though
    // StoreBillingService.isBillingSupported always returns true.
    assertFalse(BillingHelper.isBillingSupported());

    putPref("ecard_upgrade", true);
    // With ecard_upgrade already saved, a new screen hides the ad from its first setup, with no
    // purchase made.
    assertEquals(View.GONE, Robolectric.setupActivity(CategoryListActivity.class).mAdView.getVisibility());
  }
}
