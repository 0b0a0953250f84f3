/*
 * Checks the e-card screens: a category row opens the card list for that category, a card list
 * shows its category's cards and shares a card once its image has loaded, a list without a
 * category is empty, and the CSV parsing rules hold.
 */
package net.lanvenia.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EcardsTest extends AppTest {

  private static ArrayList<Card> cards(String csv, String category) {
    // Parses the text as bytes in the platform's default charset.
    return CSVHelper.getECardFromCsvByCategory(new ByteArrayInputStream(csv.getBytes()), category);
  }

  @Test
  public void categoryClickOpensItsCardList() {
    CategoryListActivity activity = Robolectric.setupActivity(CategoryListActivity.class);
    ListView list = activity.mListView;
    // Row 1 is expected to open the Thank You category.
    list.performItemClick(list.getChildAt(1), 1, 1);
    Intent cards = shadowOf(activity).getNextStartedActivity();
    assertEquals(CardListActivity.class.getName(), cards.getComponent().getClassName());
    assertEquals("Thank You", cards.getStringExtra("category"));
  }

  @Test
  public void cardListShowsTheCategorysCardsAndSharesALoadedOne() throws Exception {
    // Started before the list so its card images can load.
    startServer();
    Intent intent = new Intent().putExtra("category", "Birthday");
    CardListActivity activity = Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
    ListView list = activity.mListView;
    assertEquals(2, list.getAdapter().getCount());
    // Waits for row 1's image before reading the row and clicking it.
    waitFor(() -> ((CommonListAdapter<?>) list.getAdapter()).checkHasLoaded(1));
    TextView description = list.getChildAt(1).findViewById(R.id.descriptionText);
    assertEquals("It's your day - have a great one", description.getText().toString());
    assertNotNull(description.getTypeface());

    list.performItemClick(list.getChildAt(1), 1, 1);
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShareIntentListActivity.class.getName(), share.getComponent().getClassName());
    assertSharedImage(activity, share);
  }

  @Test
  public void cardListWithoutCategoryIsEmpty() {
    CardListActivity activity = Robolectric.setupActivity(CardListActivity.class);
    assertEquals(0, activity.mListView.getAdapter().getCount());
  }

  @Test
  public void csvKeepsFirstFieldsAndMatchesCategoriesExactly() {
    // Four lines, one of them blank: categories come one per non-blank line, with duplicates and
    // case kept; the one-field Love line yields a card with empty url and description; lowercase
    // love is not matched, and an empty category matches nothing.
    String csv = "\"Love\",\"http://a/1.png\",\"Hug\"\n\n\"love\",\"http://a/2.png\",\"Kiss\"\n\"Love\"\n";
    assertEquals(Arrays.asList("Love", "love", "Love"),
        CSVHelper.getCategoriesFromCsv(new ByteArrayInputStream(csv.getBytes())));
    ArrayList<Card> love = cards(csv, "Love");
    assertEquals(2, love.size());
    assertEquals("http://a/1.png", love.get(0).url);
    assertEquals("Hug", love.get(0).description);
    assertEquals("", love.get(1).url);
    assertEquals("", love.get(1).description);
    assertEquals(0, cards(csv, "").size());
  }
}
