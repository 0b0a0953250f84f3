/*
 * Checks the options menu and the start-up dialogs of CategoryListActivity under Robolectric.
 * optionsMenu builds a menu the way the framework does, item finds an entry by title, and select
 * clicks that entry and asserts it was handled. Each test then reads the result from the shadows:
 * the next started intent, the latest AlertDialog or toast, or the default shared preferences.
 * Preferences written by one launch stay for the next launch in the same test, which is what lets
 * the start counters advance across repeated setupActivity calls.
 */
package net.lanvenia.ecard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OptionsTest extends AppTest {

  /**
   * Calls create and then prepare, in the order the framework uses before showing the menu;
   * skipping onPrepareOptionsMenu would miss whatever the activity adjusts there.
   */
  static Menu optionsMenu(CommonListActivity activity) {
    Menu menu = new MenuBuilder(activity);
    activity.onCreateOptionsMenu(menu);
    activity.onPrepareOptionsMenu(menu);
    return menu;
  }

  /** The item titled so, in the menu or its theme submenu, or null. */
  static MenuItem item(Menu menu, String title) {
    // Depth first: each top-level item is checked before its submenu is searched, and the first
    // match wins, so with duplicate titles the shallower or earlier item is returned.
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (item.getTitle().equals(title)) {
        return item;
      }
      if (item.hasSubMenu()) {
        MenuItem inSub = item(item.getSubMenu(), title);
        if (inSub != null) {
          return inSub;
        }
      }
    }
    // Returns null rather than failing, so a test can assert that an item is gone, as UpgradeTest
    // does for Upgrade.
    return null;
  }

  static void select(CommonListActivity activity, String title) {
    // Builds a fresh menu on each call, so the item reflects the activity's current state; the
    // assertion fails unless onOptionsItemSelected reports the item as handled.
    assertTrue(activity.onOptionsItemSelected(item(optionsMenu(activity), title)));
  }

  /**
   * Reads the most recently shown AlertDialog: its title when title is true, else its message;
   * String.valueOf turns the CharSequence into a String for equals and matches.
   */
  private static String shownText(boolean title) {
    ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    return String.valueOf(title ? dialog.getTitle() : dialog.getMessage());
  }

  @Test
  public void lightThemeIsSavedAndTheLauncherReloadsWithLightIcons() {
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    select(activity, "Light Theme");
    // Switching the theme finishes this screen and starts a new one rather than restyling it in
    // place.
    assertTrue(activity.isFinishing());
    assertEquals(CommonListActivity.THEME_LIGHT, PreferenceManager
        .getDefaultSharedPreferences(activity).getInt("theme", 0));
    // Robolectric only records the restart intent, so the test builds the reloaded screen from it.
    Intent reload = shadowOf(activity).getNextStartedActivity();
    assertEquals(CategoryListActivity.class.getName(), reload.getComponent().getClassName());

    CategoryListActivity light = Robolectric.buildActivity(CategoryListActivity.class, reload).setup().get();
    assertEquals(CommonListActivity.THEME_LIGHT, light.getThemeResId());
    // The share icon's source resource shows that the menu took the light theme's icon.
    assertEquals(R.drawable.ic_social_share_light,
        shadowOf(item(optionsMenu(light), "Share App").getIcon()).getCreatedFromResId());
  }

  @Test
  public void menuItemsOpenTheirScreensAndDialogs() {
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    select(activity, "Share App");
    // Share App starts a chooser that wraps the actual send intent, whose text is the share_msg
    // string.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(activity.getString(R.string.share_msg),
        ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

    select(activity, "Rate App");
    // Rate App opens the app's own store page, while More Apps only has to open some store search.
    assertEquals("market://details?id=net.lanvenia.ecard", shadowOf(activity).getNextStartedActivity().getDataString());
    select(activity, "More Apps");
    assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q="));
    select(activity, "Contact Developer");
    assertEquals(activity.getString(R.string.mailto), shadowOf(activity).getNextStartedActivity().getDataString());

    select(activity, "Help");
    assertEquals(activity.getString(R.string.welcome), shownText(true));
    select(activity, "Change Log");
    // The (?s) flag lets .* run across the line breaks that follow the first change-log entries.
    assertTrue(shownText(false).matches("(?s)1\\.0\\s+- Classic e-cards by category\\s+- Internet Memes.*"));
    select(activity, "Exit");
    assertTrue(activity.isFinishing());
  }

  @Test
  public void contactWithoutAMailAppShowsTheToast() {
    // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException when
    // no activity resolves the intent; nothing handles mailto here, so the app's error toast must
    // show.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    select(activity, "Contact Developer");
    assertEquals(activity.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void upgradeDialogComesOnTheFourthAndRateDialogOnTheSixthStart() {
    // Uses seven slots so that shown[n] holds the n-th start; slot 0 is never written and stays
    // null.
    String[] shown = new String[7];
    for (int start = 1; start <= 6; start++) {
      // Clears the previous start's dialog, so a null latest dialog means this start showed none.
      ShadowAlertDialog.reset();
      Robolectric.setupActivity(CategoryListActivity.class);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      shown[start] = dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }
    // Expects the upgrade dialog on start 4 only, the rate dialog on start 6 only, and nothing on
    // the other starts.
    assertArrayEquals(new String[] {null, null, null, null, "Upgrade", null, "Rate this app"}, shown);

    // The rate dialog is the latest one, and its positive button opens the store page.
    clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
    assertEquals("market://details?id=net.lanvenia.ecard",
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    // Sets the counters so the next start would be due for dialogs (rate_ecard_popup 5 makes one
    // show in the next test). With the upgrade owned and rating accepted above, no dialog may
    // appear.
    putPref("rate_ecard_popup", 5);
    putPref("ecard_upgrade_popup", 3);
    putPref("ecard_upgrade", true);
    ShadowAlertDialog.reset();
    Robolectric.setupActivity(CategoryListActivity.class);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void neverStopsTheRateDialogAndLaterDoesNot() {
    putPref("rate_ecard_popup", 5);
    Robolectric.setupActivity(CategoryListActivity.class);
    // The negative button must not set rate_ecard, while the neutral button sets it true.
    clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
    assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("rate_ecard", false));
    clickLatestDialog(AlertDialog.BUTTON_NEUTRAL);
    assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("rate_ecard", false));
  }

  @Test
  public void dialogCounterShowsOnEveryModulusPlusOneCall() {
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    int[] counters = new int[6];
    for (int call = 0; call < 6; call++) {
      ShadowAlertDialog.reset();
      // Uses modulus 2 with the counter key help_popup. The stored counter runs 1, 2, 0, 1, 2, 0,
      // and the dialog shows only on calls that leave it at 0, which is every third call.
      activity.showDialogIfModulusReached(CommonListActivity.DIALOG_FIRST_TIME, "help_popup", 2);
      counters[call] = activity.mSharedPrefs.getInt("help_popup", -1);
      // Checks on each call that a dialog appeared exactly when the counter wrapped to 0.
      assertEquals(counters[call] == 0, ShadowAlertDialog.getLatestAlertDialog() != null);
    }
    assertArrayEquals(new int[] {1, 2, 0, 1, 2, 0}, counters);
  }
}
