/*
 * Starts CategoryListActivity through the package's launcher intent and checks its first state:
 * four tabs with the first selected, and six categories beginning with Birthday. It also checks
 * that a saved current_tab reopens the screen on that tab and stays saved.
 */
package net.lanvenia.ecard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

  private static CategoryListActivity launch() {
    // Uses the launcher intent rather than a bare component, so the manifest's launcher entry is
    // exercised as it would be on a device.
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("net.lanvenia.ecard");
    return Robolectric.buildActivity(CategoryListActivity.class, launcher).setup().get();
  }

  @Test
  public void launcherShowsFourTabsAndTheCategories() {
    CategoryListActivity activity = launch();
    ActionBar bar = activity.getSupportActionBar();
    String[] tabs = {"Classic Ecards", "Internet Memes", "Create a Meme", "My Memes"};
    for (int i = 0; i < tabs.length; i++) {
      assertEquals(tabs[i], bar.getTabAt(i).getText());
    }
    assertEquals(0, bar.getSelectedNavigationIndex());
    // Six categories are listed without the upgrade; UpgradeTest expects nine once the upgrade is
    // owned.
    assertEquals(6, activity.mListView.getAdapter().getCount());
    assertEquals("Birthday", activity.mListView.getAdapter().getItem(0));
  }

  @Test
  public void reopensOnTheLastTabViewed() {
    putPref("current_tab", CategoryListActivity.MY_MEMES_ID);
    CategoryListActivity activity = launch();
    assertEquals(CategoryListActivity.MY_MEMES_ID, activity.getSupportActionBar().getSelectedNavigationIndex());
    assertEquals(CategoryListActivity.MY_MEMES_ID, activity.mSharedPrefs.getInt("current_tab", -1));
  }
}
