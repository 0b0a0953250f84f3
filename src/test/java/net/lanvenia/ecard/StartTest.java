package net.lanvenia.ecard;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.ActionBar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void launcherShowsTabsAndCategories() {
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    ActionBar bar = activity.getSupportActionBar();
    assertEquals(4, bar.getTabCount());
    ListView list = activity.mListView;
    assertEquals(6, list.getAdapter().getCount());
  }
}
