/*
 * Builds an about screen from the about preference XML and gives each entry its action. The share,
 * webpage, donate and more apps entries carry a prepared Intent that the preference framework
 * launches on click. The help, changelog and contact developer entries go through
 * onPreferenceClick, which either starts an email view or opens a managed dialog by id.
 * onCreateDialog turns those ids into AlertDialogs, reading the changelog from a raw resource when
 * that dialog is built.
 */
package net.lanvenia.ecard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutActivity extends PreferenceActivity
		implements Preference.OnPreferenceClickListener {

	
	public static final String VERSION = "versionPreference";
	
	  private static final int DIALOG_UPGRADE = 4;

	private static final int DIALOG_HELP = 3;

	private static final int DIALOG_CHANGELOG = 2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the findPreference calls below, because each lookup returns null if its
		// key is absent from the XML, and the next call on that preference would then throw.
		addPreferencesFromResource(R.xml.about);

		Preference helpPref = findPreference("helpPreference");
		helpPref.setOnPreferenceClickListener(this);
		
		Preference sharePref = findPreference("sharePreference");
		
		// ACTION_SEND with a text/plain type lets the system offer any app that accepts shared
		// text, and the body comes from share_msg.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg));
		shareIntent.setType("text/plain");
		sharePref.setIntent(shareIntent);
		
		Preference contactDeveloperPref = findPreference("contactDeveloperPreference");
		contactDeveloperPref.setOnPreferenceClickListener(this);
		
		
		Preference webpagePref = findPreference("webpagePreference");
		Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.project_webpage)));
		
		webpagePref.setIntent(actionIntent);
		
		Preference donatePref = findPreference("donatePreference");
		Intent donateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID"));
		donatePref.setIntent(donateIntent);
		
		
		Preference moreAppsPref = findPreference("moreAppsPreference");
		Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
		// This entry is also registered with the click listener, but onPreferenceClick matches
		// none of its keys for it, so this market search intent is what actually runs.
		moreAppsIntent.setData(Uri.parse("market://search?q=pub:\"ExamplePublisher\""));
		moreAppsPref.setIntent(moreAppsIntent);
		moreAppsPref.setOnPreferenceClickListener(this);
		
		
		Preference changelogPref = findPreference("changelogPreference");
		changelogPref.setOnPreferenceClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference.getKey().equals("changelogPreference")) {
			showDialog(DIALOG_CHANGELOG);
		} else if (preference.getKey().equals("helpPreference")) {
			showDialog(DIALOG_HELP);
		} else if (preference.getKey().equals("contactDeveloperPreference")) {
			// The mailto target comes from a string resource, and if no app can handle it,
			// startActivity throws ActivityNotFoundException and a long toast is shown instead.
			Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.mailto)));
			try {
				startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.error_email), Toast.LENGTH_LONG).show();
			} 
		}
		// Returning false tells the framework the click was not consumed, so a preference that
		// also holds an Intent still has that Intent launched.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog.Builder dialog = null;

		switch (id) {

		case DIALOG_CHANGELOG: {
			StringBuilder changelog = new StringBuilder();
			BufferedReader input;
			try {
				String line;
				InputStream is = getResources()
						.openRawResource(R.raw.changelog);
				input = new BufferedReader(new InputStreamReader(is));
				// A <br/> follows each line because Html.fromHtml collapses plain newlines, so the
				// lines a, b and c become a<br/>b<br/>c<br/>.
				while ((line = input.readLine()) != null) {
					changelog.append(line);
					changelog.append("<br/>");
				}
				input.close();
			} catch (IOException e) {
				// After a read error the dialog is still built, using whatever lines were appended
				// before the failure.
				e.printStackTrace();
			}
			dialog = new AlertDialog.Builder(this);
			dialog.setIcon(R.drawable.icon);
			dialog.setTitle(R.string.changelog_title);
			dialog.setMessage(Html.fromHtml(changelog.toString()));
			dialog.setNeutralButton(R.string.message_ok, null);

		}
			break;
		case DIALOG_HELP: {

			dialog = new AlertDialog.Builder(this);
			dialog.setIcon(R.drawable.icon);
			dialog.setTitle(R.string.app_help);
			dialog.setMessage(R.string.help_msg);
			dialog.setNeutralButton(R.string.message_ok, null);

		}
			break;
		case DIALOG_UPGRADE: {

			dialog = new AlertDialog.Builder(this);
			dialog.setIcon(R.drawable.icon);
			dialog.setTitle(R.string.app_help);
			dialog.setMessage(R.string.help_msg);
			dialog.setNeutralButton(R.string.message_ok, null);

		}
			break;
		}

		// Returned, not shown here, so that showDialog manages the dialog and keeps it across a
		// rotation.
		return dialog == null ? null : dialog.create();
	}

	
}
