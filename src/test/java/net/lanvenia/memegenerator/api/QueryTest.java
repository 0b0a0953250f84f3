/*
 * Runs two meme API queries against the local server that startServer brings up, collecting each
 * listener result in a list. execute answers asynchronously, so waitFor holds the test until the
 * expected number of answers has arrived. An error that reaches onError throws an AssertionError
 * instead of adding an answer.
 */
package net.lanvenia.memegenerator.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.lanvenia.ecard.AppTest;
import net.lanvenia.memegenerator.model.MemeInstance;

import org.junit.Test;

public class QueryTest extends AppTest {

  @Test
  public void popularInstancesComeMostVotedFirst() throws Exception {
    startServer();
    List<List<MemeInstance>> answers = new ArrayList<>();
    new QueryInstancesSelectByPopular("en", 0, 24, null, 0).execute(new QueryInstancesSelectByPopular.ResponseListener() {
      public void onComplete(List<MemeInstance> memes) {
        answers.add(memes);
      }

      public void onError(Exception e) {
        throw new AssertionError(e);
      }
    });
    waitFor(() -> !answers.isEmpty());
    assertEquals(9, answers.get(0).size());
    assertEquals("waves back at someone / they were waving at someone else", answers.get(0).get(0).toString());
  }

  @Test
  public void newMemesOfOneGeneratorArePagedAndEndEmpty() throws Exception {
    startServer();
    List<List<MemeInstance>> answers = new ArrayList<>();
    for (int page = 0; page < 2; page++) {
      new QueryInstancesSelectByNew("en", page, 24, "Success-Kid", 0).execute(new QueryInstancesSelectByNew.ResponseListener() {
        public void onComplete(List<MemeInstance> memes) {
          answers.add(memes);
        }

        public void onError(Exception e) {
          throw new AssertionError(e);
        }
      });
      // Makes a final copy of the count for the lambda. Waiting for each page before asking for
      // the next keeps the answers in page order.
      int asked = page + 1;
      waitFor(() -> answers.size() == asked);
    }
    // The second page is empty because the server clamps the page start to the list size, so a
    // page past the end comes back as an empty list.
    assertTrue(answers.get(0).size() > 0 && answers.get(1).isEmpty());
  }
}
