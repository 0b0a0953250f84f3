/*
 * Walks the About screen's rows: the help and changelog rows open titled dialogs, the contact row
 * shows the email error toast, and the remaining rows are checked for the intents they carry.
 */
package net.lanvenia.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTest {

  @Test
  public void aboutRowsShowDialogsAndCarryTheirIntents() {
    // Makes starting an activity that no app resolves fail, as on a device without a matching
    // handler; the contact row's toast is expected in that case.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
    about.onPreferenceClick(about.findPreference("helpPreference"));
    assertEquals(about.getString(R.string.app_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    about.onPreferenceClick(about.findPreference("changelogPreference"));
    assertEquals(about.getString(R.string.changelog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    about.onPreferenceClick(about.findPreference("contactDeveloperPreference"));
    assertEquals(about.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());

    Preference moreApps = about.findPreference("moreAppsPreference");
    // Returning false leaves the click to the preference itself, which then starts its own intent.
    assertFalse(about.onPreferenceClick(moreApps));
    assertEquals("market://search?q=pub:\"ExamplePublisher\"", moreApps.getIntent().getDataString());
    assertEquals(about.getString(R.string.share_msg),
        about.findPreference("sharePreference").getIntent().getStringExtra(Intent.EXTRA_TEXT));
    assertEquals(about.getString(R.string.project_webpage), about.findPreference("webpagePreference").getIntent().getDataString());
    // Only the scheme is checked for the donate row.
    assertEquals("https", about.findPreference("donatePreference").getIntent().getData().getScheme());
  }
}
