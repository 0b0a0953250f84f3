/*
 * Covers the list screen's Memes, Create and My Memes tabs against the test server: paged loading
 * with a load-more button, opening the creator, the failure toast, adding memes to My Memes and
 * deleting them across activity restarts, sharing a loaded row, the long-press menu, and a row
 * image whose load ends after its row is gone. Context-menu actions are driven by simulating the
 * long click that picks the row, then choosing a menu item by its title.
 */
package net.lanvenia.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.loopj.android.image.WebImage;

import java.lang.reflect.Method;
import java.net.ServerSocket;

import memeapi.MemeApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MemesTest extends AppTest {

  private CategoryListActivity openTab(int tab) {
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(tab));
    return activity;
  }

  /**
   * The paged tabs wrap their list adapter in a HeaderViewListAdapter, so it is unwrapped to reach
   * the CommonListAdapter; My Memes rows are read through getAdapter directly.
   */
  private static CommonListAdapter<?> adapterOf(ListView list) {
    return (CommonListAdapter<?>) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
  }

  @Test
  public void internetMemesShowNewestPagesAndShareALoadedMeme() throws Exception {
    MemeApiServer api = startServer();
    // Twenty-one new memes on one generator; the first row then shows the last one made, so the
    // list is newest first.
    for (int i = 0; i < 21; i++) {
      api.createInstance(api.generator(100), "top " + i, "bottom " + i);
    }
    CategoryListActivity activity = openTab(CategoryListActivity.MEME_ID);
    CommonListAdapter<?> memes = adapterOf(activity.mListView);
    waitFor(() -> memes.getCount() == 24);
    assertEquals("top 20 / bottom 20", memes.getItem(0).toString());

    // Load more adds the next page: 24 rows grow to 30.
    activity.mLoadMoreButton.performClick();
    waitFor(() -> memes.getCount() == 30);

    waitFor(() -> memes.checkHasLoaded(0));
    ListView list = activity.mListView;
    list.performItemClick(list.getChildAt(0), 0, 0);
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShareIntentListActivity.class.getName(), share.getComponent().getClassName());
    assertSharedImage(activity, share);
  }

  @Test
  public void createTabListsPopularGeneratorsAndOpensTheCreator() throws Exception {
    startServer();
    CategoryListActivity activity = openTab(CategoryListActivity.CREATE_ID);
    CommonListAdapter<?> generators = adapterOf(activity.mListView);
    waitFor(() -> generators.getCount() == 24);
    activity.mLoadMoreButton.performClick();
    waitFor(() -> generators.getCount() == 28);
    waitFor(() -> generators.checkHasLoaded(0));

    activity.mListView.performItemClick(activity.mListView.getChildAt(1), 1, 1);
    Intent create = shadowOf(activity).getNextStartedActivity();
    // Row 1's display name and a generator key must travel in the creator's intent.
    assertEquals(generators.getItem(1).toString(),
        create.getStringExtra(activity.getString(R.string.extra_display_name)));
    assertNotNull(create.getStringExtra(activity.getString(R.string.extra_key_generator)));
  }

  @Test
  public void eachPagedListAsksForItsOwnFirstPage() throws Exception {
    startServer();
    CategoryListActivity activity = openTab(CategoryListActivity.CREATE_ID);
    waitFor(() -> adapterOf(activity.mListView).getCount() == 24);
    activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(CategoryListActivity.MEME_ID));
    CommonListAdapter<?> memes = adapterOf(activity.mListView);
    // The Memes tab shows its own first page of 9 rather than continuing the Create tab's paging.
    waitFor(() -> memes.getCount() == 9);
  }

  @Test
  public void aFailedRequestShowsTheToast() {
    // No server is started, so the request fails.
    CategoryListActivity activity = openTab(CategoryListActivity.MEME_ID);
    waitFor(() -> ShadowToast.getLatestToast() != null);
    assertEquals(activity.getString(R.string.toast_web_fail), ShadowToast.getTextOfLatestToast());
  }

  private static MenuItem contextItem(CategoryListActivity activity, int position, String title) {
    // The long click picks the row the menu acts on; a fresh menu is then built and searched by
    // title.
    activity.mListView.getOnItemLongClickListener().onItemLongClick(activity.mListView, null, position, position);
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    activity.onCreateContextMenu(menu, activity.mListView, null);
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).getTitle().equals(title)) {
        return menu.getItem(i);
      }
    }
    throw new AssertionError("no context menu item " + title);
  }

  @Test
  public void addedMemesStayInMyMemesAndDeletesStayDeleted() throws Exception {
    startServer();
    CategoryListActivity activity = openTab(CategoryListActivity.MEME_ID);
    CommonListAdapter<?> memes = adapterOf(activity.mListView);
    waitFor(() -> memes.getCount() == 9);
    for (int position : new int[] {0, 1}) {
      activity.onContextItemSelected(contextItem(activity, position, "Add to My Memes"));
    }
    activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(CategoryListActivity.MY_MEMES_ID));
    // My Memes keeps the order in which the memes were added.
    assertEquals(memes.getItem(1).toString(), activity.mListView.getAdapter().getItem(1).toString());

    // A new activity reads the two memes back from storage.
    CategoryListActivity restarted = Robolectric.setupActivity(CategoryListActivity.class);
    assertEquals(2, restarted.mListView.getAdapter().getCount());
    String kept = restarted.mListView.getAdapter().getItem(1).toString();
    // Deleting row 0 leaves the meme that was row 1.
    restarted.onContextItemSelected(contextItem(restarted, 0, "Delete"));
    assertEquals(1, restarted.mListView.getAdapter().getCount());

    // The deletion persists into yet another activity, whose remaining row can still be shared
    // once loaded.
    CategoryListActivity again = Robolectric.setupActivity(CategoryListActivity.class);
    assertEquals(1, again.mListView.getAdapter().getCount());
    assertEquals(kept, again.mListView.getAdapter().getItem(0).toString());
    waitFor(() -> ((CommonListAdapter<?>) again.mListView.getAdapter()).checkHasLoaded(0));
    again.onContextItemSelected(contextItem(again, 0, "Share"));
    assertSharedImage(again, shadowOf(again).getNextStartedActivity());
  }

  @Test
  public void aLongPressOpensTheContextMenuOnce() throws Exception {
    startServer();
    CategoryListActivity activity = openTab(CategoryListActivity.MEME_ID);
    waitFor(() -> activity.mListView.getChildCount() > 1);
    // Calls AbsListView's private performLongPress to go through the list's own long-press path
    // instead of calling the listener.
    Method longPress = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
    longPress.setAccessible(true);
    int shown = ShadowDialog.getShownDialogs().size();
    assertTrue((Boolean) longPress.invoke(activity.mListView, activity.mListView.getChildAt(0), 0, 0L));
    // Exactly one more dialog means the long press opens the context menu once.
    assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void aRowImageEndingAfterItsRowWasDeletedIsIgnored() throws Exception {
    startServer();
    CategoryListActivity activity = openTab(CategoryListActivity.MEME_ID);
    waitFor(() -> adapterOf(activity.mListView).getCount() == 9);
    activity.onContextItemSelected(contextItem(activity, 0, "Add to My Memes"));
    activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(CategoryListActivity.MY_MEMES_ID));
    // Stopping the server and emptying the image cache make the row image load from the network
    // again.
    server.stop();
    WebImage.webImageCache.evictAll();

    ActivityController<CategoryListActivity> myMemes;
    ImageView image;
    // A socket bound to the proxy port accepts connections but never answers, so the row's image
    // request hangs while the row is deleted and the activity is paused and resumed; closing the
    // socket ends that request.
    try (ServerSocket unanswered = new ServerSocket(Integer.getInteger("http.proxyPort"))) {
      myMemes = Robolectric.buildActivity(CategoryListActivity.class).setup();
      image = (ImageView) myMemes.get().mListView.getChildAt(0).findViewById(R.id.generatorPreviewImage);
      myMemes.get().onContextItemSelected(contextItem(myMemes.get(), 0, "Delete"));
      myMemes.pause().resume();
    }
    // The old row's ImageView ends on the blur drawable, and the list stays empty.
    waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.blur);
    assertEquals(0, myMemes.get().mListView.getAdapter().getCount());
  }
}
