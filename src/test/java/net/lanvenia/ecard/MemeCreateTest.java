/*
 * Drives the meme creator opened from the Create tab: a submitted meme reveals the save button,
 * saving finishes the creator and stores the meme for the My Memes tab, a failed submit ends the
 * wait with a toast, and back closes the creator.
 */
package net.lanvenia.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.image.WebImage;

import java.util.List;

import net.lanvenia.memegenerator.MemeCreateActivity;
import net.lanvenia.memegenerator.MemeGeneratorApplication;
import net.lanvenia.memegenerator.model.MemeInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MemeCreateTest extends AppTest {
  private String generatorName;

  /**
   * Opens the creator as a user would: picks the Create tab, waits for generator rows, remembers
   * the first row's name and starts the creator from the intent its click sends.
   */
  private MemeCreateActivity openCreator() throws Exception {
    startServer();
    CategoryListActivity list = Robolectric.setupActivity(CategoryListActivity.class);
    list.getSupportActionBar().selectTab(list.getSupportActionBar().getTabAt(CategoryListActivity.CREATE_ID));
    waitFor(() -> list.mListView.getCount() > 1);
    generatorName = list.mListView.getAdapter().getItem(0).toString();
    // A null view is enough for the click to start the creator.
    list.mListView.performItemClick(null, 0, 0);
    Intent create = shadowOf(list).getNextStartedActivity();
    return Robolectric.buildActivity(MemeCreateActivity.class, create).setup().get();
  }

  @Test
  public void createdMemeIsShownThenSavedToMyMemes() throws Exception {
    MemeCreateActivity activity = openCreator();
    assertEquals(generatorName, activity.getTitle().toString());
    View save = activity.findViewById(R.id.saveButton);
    // Save stays hidden until a meme has been made.
    assertEquals(View.GONE, save.getVisibility());

    ((EditText) activity.findViewById(R.id.topText)).setText("tests pass");
    ((EditText) activity.findViewById(R.id.bottomText)).setText("on the first run");
    activity.findViewById(R.id.submitButton).performClick();
    waitFor(() -> save.getVisibility() == View.VISIBLE);

    save.performClick();
    assertTrue(activity.isFinishing());
    List<MemeInstance> saved = MemeGeneratorApplication.getSavedMemes(activity,
        activity.getString(R.string.pref_file_created_memes), activity.getString(R.string.pref_key_generated_memes));
    assertEquals("tests pass / on the first run", saved.get(0).toString());
    // The shown bitmap must be the very object cached under the saved meme's image URL.
    assertSame(WebImage.webImageCache.get(saved.get(0).getInstanceImageUrl()),
        ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.memeImage)).getDrawable()).getBitmap());
    CategoryListActivity back = Robolectric.setupActivity(CategoryListActivity.class);
    // A new list screen opens on My Memes with the one saved meme.
    assertEquals(CategoryListActivity.MY_MEMES_ID, back.getSupportActionBar().getSelectedNavigationIndex());
    assertEquals(1, back.mListView.getAdapter().getCount());
  }

  @Test
  public void aFailedCreationEndsTheWaitAndSaysSo() throws Exception {
    MemeCreateActivity activity = openCreator();
    // With the server gone, the submit fails.
    server.stop();
    activity.findViewById(R.id.submitButton).performClick();
    // Waits until the latest dialog is dismissed, then expects the failure toast and a save button
    // that is still hidden.
    waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    assertEquals(activity.getString(R.string.toast_web_fail), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, activity.findViewById(R.id.saveButton).getVisibility());
  }

  @Test
  public void backClosesTheCreator() throws Exception {
    MemeCreateActivity activity = openCreator();
    activity.findViewById(R.id.backButton).performClick();
    assertTrue(activity.isFinishing());
  }
}
