/*
 * Base activity for the app's list screens: it applies the saved theme, shows a banner ad, builds
 * the options menu and dialogs, and runs the in-app upgrade purchase. Preferences hold the shared
 * state: "theme" for the style, UPGRADE_ID once the upgrade is bought, and popup counters used by
 * showDialogIfModulusReached. Billing follows the lifecycle: onCreate starts BillingService and
 * adds itself to a static reference count, onResume rebuilds the static handler and registers it
 * with BillingHelper, and onDestroy counts down. Purchase or restore messages reach that handler,
 * which on success calls ecardUpgradePurchased to store the upgrade, drop the menu item and hide
 * the ad.
 */
package net.lanvenia.ecard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.lanvenia.ecard.billing.BillingHelper;
import net.lanvenia.ecard.billing.BillingSecurity;
import net.lanvenia.ecard.billing.BillingService;
import net.lanvenia.memegenerator.MemeGeneratorApplication;

@SuppressLint("NewApi")
public class CommonListActivity extends ActionBarActivity {
	private static final String TAG = CommonListActivity.class
			.getSimpleName();

	/**
	 * Hashed device ID given to addTestDevice in onCreate, so that device, like the emulator, is
	 * served test ads.
	 */
	private static final String TEST_DEVICE_ID = "4AA85F60077FDA64EFF212E9F6E47205";
	/**
	 * Serves both as the product ID sent to requestPurchase and as the boolean preference key that
	 * marks the upgrade as bought; every upgrade check in this class reads that key.
	 */
	private static final String UPGRADE_ID = "ecard_upgrade";

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds the matching box for each. They are
	 * protected so subclasses can show the same dialogs.
	 */
	protected static final int DIALOG_FIRST_TIME = 1;
	protected static final int DIALOG_CHANGE_LOG = 2;
	protected static final int DIALOG_ABOUT_BOX = 3;
	protected static final int DIALOG_UPGRADE = 4;
	protected static final int DIALOG_RATE_APP = 5;

	/**
	 * Menu item ids. The theme submenu uses style resource ids as item ids, and
	 * onOptionsItemSelected tests those first, so these small values must stay distinct from
	 * THEME_DARK and THEME_LIGHT.
	 */
	private static final int MENU_UPGRADE = 2;
	private static final int MENU_SHARE = 5;
	private static final int MENU_RATE = 6;
	private static final int MENU_HELP = 3;
	private static final int MENU_CONTACT = 7;
	private static final int MENU_MORE_APPS = 8;
	private static final int MENU_DONATE = 9;
	private static final int MENU_CHANGE_LOG = 10;
	private static final int MENU_EXIT = 11;
	private static final int MENU_THEME = 4;

	private static final String MENU_TEXT_UPGRADE = "Upgrade";
	private static final String MENU_TEXT_SHARE = "Share App";
	private static final String MENU_TEXT_RATE = "Rate App";
	private static final String MENU_TEXT_HELP = "Help";
	private static final String MENU_TEXT_CONTACT = "Contact Developer";
	private static final String MENU_TEXT_MORE_APPS = "More Apps";
	private static final String MENU_TEXT_DONATE = "Donate";
	private static final String MENU_TEXT_CHANGE_LOG = "Change Log";
	private static final String MENU_TEXT_EXIT = "Exit";
	private static final String MENU_TEXT_THEME = "Theme";

	/**
	 * Moduli for showDialogIfModulusReached; a value of n shows the dialog on every (n+1)th call,
	 * so 3 means every fourth call.
	 */
	protected static final int UPGRADE_POPUP_MODULUS = 3;
	protected static final int AD_POPUP_MODULUS = 10;
	protected static final int RATE_APP_POPUP_MODULUS = 5;

	/**
	 * Message.what codes read by the handler built in setupTransactionHandler.
	 */
	public static final int MSG_PURCHASE_SUCCESS = 0;
	public static final int MSG_PURCHASE_FAIL = 1;
	public static final int MSG_RESTORE_SUCCESS = 3;
	public static final int MSG_RESTORE_FAIL = 4;

	/**
	 * Same view that mAdView holds; hideBannerAd looks it up again by this id.
	 */
	private static final int VIEW_BANNER_AD = R.id.ad;

	/**
	 * Style resource ids stored in the "theme" preference, passed to setTheme and reused as theme
	 * submenu item ids.
	 */
	public static int THEME_DARK = R.style.Theme_AppCompat;
	public static int THEME_LIGHT = R.style.Theme_AppCompat_Light_DarkActionBar;

	protected SharedPreferences mSharedPrefs;
	/**
	 * Set by ecardUpgradePurchased so onPrepareOptionsMenu removes the upgrade item from a menu
	 * that was built while the upgrade was still unpaid.
	 */
	private boolean mJustPurchasedApp = false;
	/**
	 * Static, so one handler and one counter are shared by every instance in the process. The
	 * handler is rebuilt by each onResume, so it acts on the screen the user sees.
	 */
	protected static Handler mTransactionHandler = null;
	/**
	 * Counts instances that started BillingService in onCreate and have not yet been destroyed;
	 * static, so all screens share it.
	 */
	static int billingServiceReferenceCount = 0;
	/**
	 * True only when this instance added itself to the count. Example: screen A opens before
	 * purchase (count 1); screen B opens after purchase and is not counted; destroying B leaves
	 * the count at 1 and the service running until A goes.
	 */
	private boolean mBillingServiceCounted = false;

	ActionBar mActionBar;
	ListView mListView;
	AdView mAdView = null;
	static final String APP_ID = "YOUR_APP_ID";
	static final String ZONE_ID = "YOUR_ZONE_ID";
	/**
	 * Static, so each onCreate replaces it with the tracker from the application and all instances
	 * share the latest one.
	 */
	protected static Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The theme must be set before super.onCreate and setContentView so the layout inflates
		// with it; with no saved value the dark theme is used.
		setTheme(mSharedPrefs.getInt("theme", THEME_DARK));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);

		mActionBar = getSupportActionBar();
		MemeGeneratorApplication application = (MemeGeneratorApplication) getApplication();
		mTracker = application.getTracker(MemeGeneratorApplication.TrackerName.APP_TRACKER);
		mAdView = (AdView) findViewById(R.id.ad);
		mListView = (ListView) findViewById(android.R.id.list);

		// Create an ad request. Check your logcat output for the hashed device
		// ID
		// to get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(TEST_DEVICE_ID)
				.build();
		// The ad loads even when the upgrade is owned; onResume then hides the banner.
		mAdView.loadAd(adRequest);

		// Later activities reuse the existing handler until their onResume rebuilds it for them.
		if (mTransactionHandler == null) {
			setupTransactionHandler();
		}

		// start the billing service unless the upgrade was already purchased
		if (!mSharedPrefs.getBoolean(UPGRADE_ID, false)) {
			// The handler is non-null by this point, so BillingHelper gets a live target; the
			// count lets onDestroy tell when the last counted screen closes.
			startService(new Intent(this, BillingService.class));
			BillingHelper.setCompletedHandler(mTransactionHandler);
			increaseBillingServiceReferenceCount();
			mBillingServiceCounted = true;
		}
	}

	/**
	 * Looks the view up by id and does nothing when the layout has none.
	 */
	private void hideBannerAd(int bannerResourceId) {
		AdView adView = (AdView) findViewById(bannerResourceId);
		if (adView != null)
			adView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mSharedPrefs.getBoolean(UPGRADE_ID, false)) {
			// Once upgraded, the banner is hidden and no handler is set up, so this screen no
			// longer receives billing messages.
			hideBannerAd(VIEW_BANNER_AD);
		} else {
			// purchase results go to the screen that was resumed last
			setupTransactionHandler();
			// The new handler's inner class holds this activity, so a successful purchase updates
			// this screen's menu and banner.
			BillingHelper.setCompletedHandler(mTransactionHandler);
		}
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onDestroy() {
		// Only a screen that counted itself in onCreate counts down. The service stops once the
		// shared count reaches zero.
		if (mBillingServiceCounted && decreaseBillingServiceReferenceCount() == 0) {
			BillingHelper.stopService();
		}
		mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The upgrade item is left out once the preference says it was bought, so later menu code
		// must allow findItem(MENU_UPGRADE) to return null.
		if (!mSharedPrefs.getBoolean(UPGRADE_ID, false)) {
			MenuItemCompat.setShowAsAction(
					menu.add(0, MENU_UPGRADE, 2, MENU_TEXT_UPGRADE).setIcon(
							R.drawable.ic_action_dollar_dark),
					MenuItemCompat.SHOW_AS_ACTION_ALWAYS
							| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		}

		SubMenu themeMenu = menu
				.addSubMenu(0, MENU_THEME, 2, MENU_TEXT_THEME).setIcon(
						R.drawable.ic_action_theme_dark);
		// Item ids are the style ids themselves, so onOptionsItemSelected can store the chosen id
		// straight into preferences.
		themeMenu.add(0, THEME_DARK, 0, "Dark Theme");
		themeMenu.add(0, THEME_LIGHT, 0, "Light Theme");

		MenuItemCompat.setShowAsAction(
				menu.add(0, MENU_SHARE, 2, MENU_TEXT_SHARE).setIcon(
						R.drawable.ic_social_share_dark),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS
						| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

		// getItem returns the submenu's own item, the one placed in the action bar.
		MenuItemCompat.setShowAsAction(themeMenu.getItem(),
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
						| MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

		// change icons to light version, when necessary
		if (mSharedPrefs.getInt("theme", THEME_DARK) == THEME_LIGHT) {
			MenuItem menuItem = menu.findItem(MENU_UPGRADE);
			if (menuItem != null)
				menuItem.setIcon(R.drawable.ic_action_dollar_light);
			menu.findItem(MENU_THEME).setIcon(R.drawable.ic_action_theme_light);
			menu.findItem(MENU_SHARE).setIcon(
					R.drawable.ic_social_share_light);
		}

		// These items get no show-as-action flag, so they stay in the overflow menu.
		menu.add(0, MENU_HELP, 2, MENU_TEXT_HELP);
		menu.add(0, MENU_RATE, 2, MENU_TEXT_RATE);
		menu.add(0, MENU_CONTACT, 2, MENU_TEXT_CONTACT);
		menu.add(0, MENU_MORE_APPS, 2, MENU_TEXT_MORE_APPS);
		menu.add(0, MENU_CHANGE_LOG, 2, MENU_TEXT_CHANGE_LOG);
		menu.add(0, MENU_EXIT, 2, MENU_TEXT_EXIT);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Covers a menu created in this screen before the purchase; once the preference is set,
		// onCreateOptionsMenu leaves the item out anyway.
		if (mJustPurchasedApp) {
			menu.removeItem(MENU_UPGRADE);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int menuId = item.getItemId();

		if (menuId == THEME_DARK || menuId == THEME_LIGHT) {
			// change theme, finish & reload launcher activity
			setTheme(item.getItemId());
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putInt("theme", item.getItemId());
			editor.commit();
			finish();
			Helper.reloadLauncherActivity(this);
		} else if (menuId == MENU_UPGRADE) {
			showDialog(DIALOG_UPGRADE);
		} else if (menuId == MENU_HELP) {
			showDialog(DIALOG_FIRST_TIME);
		} else if (menuId == MENU_RATE) {
			rateApp();
		} else if (menuId == MENU_SHARE) {
			shareApp();
		} else if (menuId == MENU_MORE_APPS) {
			moreApps();
		} else if (menuId == MENU_CONTACT) {
			// A VIEW intent on the mailto resource; when no app handles it, startActivity throws
			// ActivityNotFoundException and a toast is shown instead.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
			emailIntent.setData(Uri.parse(getString(R.string.mailto)));
			try {
				startActivity(emailIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.error_email),
						Toast.LENGTH_LONG).show();
			}
		} else if (menuId == MENU_CHANGE_LOG) {
			showDialog(DIALOG_CHANGE_LOG);
		} else if (menuId == MENU_DONATE) {
			Intent donateIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
			startActivity(donateIntent);
		} else if (menuId == MENU_EXIT) {
			// Ends only this activity, not the whole task.
			finish();
		} else {
			handled = false;
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back goes to onBackPressed, which finishes this activity after any subclass override has
		// run, and returns true, so the superclass never sees the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any id not listed leaves dialog null.
		switch (id) {
		case DIALOG_FIRST_TIME:
			dialog = getHelpBox();
			break;
		case DIALOG_CHANGE_LOG:
			dialog = getChangeLogBox();
			break;
		case DIALOG_ABOUT_BOX:
			dialog = getAboutBox();
			break;
		case DIALOG_UPGRADE:
			dialog = getUpgradeBox();
			break;
		case DIALOG_RATE_APP:
			dialog = getRateAppBox();
			break;
		}
		return dialog;
	}

	public void showDialogIfModulusReached(int dialog, String prefsName,
			int modulusPopup) {
		// Trace with modulus 3: stored 0, 1, 2 become 1, 2, 3 with no dialog; the next call reads
		// 3, which is not below 3, shows the dialog and stores 0. A missing key counts as 0.
		int popup = mSharedPrefs.getInt(prefsName, 0);
		if (popup < modulusPopup) {
			popup++;
		} else {
			showDialog(dialog);
			popup = 0;
		}

		// The counter is written back on every call, including the one that shows the dialog and
		// resets it.
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt(prefsName, popup);
		editor.commit();
	}

	public Intent createShareIntent() {
		// Unlike shareApp, this returns the intent without a chooser and carries the title as
		// EXTRA_TITLE, for callers that start it themselves.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.share_msg));
		sendIntent.putExtra(Intent.EXTRA_TITLE,
				getString(R.string.share_title));
		sendIntent.setType("text/plain");
		return sendIntent;
	}

	public void shareApp() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.share_msg));
		sendIntent.setType("text/plain");
		// Here the share title becomes the chooser's title rather than an extra.
		startActivity(Intent.createChooser(sendIntent,
				getString(R.string.share_title)));
	}

	public void moreApps() {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("market://search?q=pub:\"Example Publisher\""));
		// The market: scheme is handled by the store app.
		startActivity(sendIntent);
	}

	public void rateApp() {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=net.lanvenia.ecard"));
		// NO_HISTORY keeps the store page out of the back stack once the user leaves it, and
		// CLEAR_WHEN_TASK_RESET drops it if the task is reset from the launcher.
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(rateIntent);
	}

	private AlertDialog getHelpBox() {
		return new AlertDialog.Builder(this).setTitle(R.string.welcome)
				.setMessage(R.string.help_msg).setIcon(R.drawable.icon)
				.setPositiveButton(R.string.close, null).create();
	}

	private AlertDialog getAboutBox() {
		// The title reads as the app name, " build ", then the version name from getVersion.
		String title = new StringBuilder().append(getString(R.string.app_name))
				.append(" build ").append(getVersion(this)).toString();
		return new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(View.inflate(this, R.layout.about, null))
				.setIcon(R.drawable.icon)
				.setPositiveButton("OK", null).create();
	}

	private AlertDialog getChangeLogBox() {

		StringBuilder changelog = new StringBuilder();
		try {
			InputStream is = getResources().openRawResource(R.raw.changelog);
			BufferedReader input = new BufferedReader(new InputStreamReader(is));
			String line;
			while (true) {
				line = input.readLine();
				if (line == null)
					break;

				// Each line ends with <br/> because Html.fromHtml treats newlines as spaces; on an
				// IOException the dialog shows whatever was read so far.
				changelog.append(line).append("<br/>");
			}
			input.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return new AlertDialog.Builder(this)
				.setTitle(R.string.changelog_title)
				.setMessage(Html.fromHtml(changelog.toString()))
				.setIcon(R.drawable.icon)
				.setPositiveButton(R.string.close, null).create();
	}

	private AlertDialog getRateAppBox() {
		AlertDialog.Builder rateAppAlertbox = new AlertDialog.Builder(this);

		rateAppAlertbox.setIcon(R.drawable.icon);
		rateAppAlertbox.setTitle(R.string.rate_title);
		rateAppAlertbox.setMessage(R.string.rate_msg);
		rateAppAlertbox.setPositiveButton(R.string.rate_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Rate and Never both set rate_ecard to true; Later leaves it unset.
						rateApp();
						SharedPreferences.Editor editor = mSharedPrefs.edit();
						editor.putBoolean("rate_ecard", true);
						editor.commit();
					}
				});
		rateAppAlertbox.setNeutralButton(R.string.message_never,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences.Editor editor = mSharedPrefs.edit();
						editor.putBoolean("rate_ecard", true);
						editor.commit();
					}
				});
		rateAppAlertbox.setNegativeButton(R.string.message_later,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		return rateAppAlertbox.create();
	}

	private AlertDialog getUpgradeBox() {
		AlertDialog.Builder upgradeAlertbox = new AlertDialog.Builder(this);

		upgradeAlertbox.setIcon(R.drawable.icon);
		upgradeAlertbox.setTitle(R.string.upgrade_title);
		upgradeAlertbox.setMessage(R.string.upgrade_msg);
		upgradeAlertbox.setPositiveButton(R.string.message_purchase,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Without billing support the request is only logged; the user sees no
						// message.
						if (BillingHelper.isBillingSupported()) {
							BillingHelper.requestPurchase(
									getApplicationContext(), UPGRADE_ID);
						} else {
							Log.i(TAG, "Can't purchase on this device");
						}
					}
				});
		upgradeAlertbox.setNeutralButton(R.string.retrieve_purchase,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (BillingHelper.isBillingSupported()) {
							Log.i(TAG, "Restoring transactions from market...");
							// Restore sets BillingHelper.transactionRestore and passes a fresh
							// nonce from BillingSecurity.
							BillingHelper.transactionRestore = true;
							BillingHelper
									.restoreTransactionInformation(BillingSecurity
											.generateNonce());
						} else {
							Log.i(TAG, "Can't purchase on this device");
						}
					}
				});
		upgradeAlertbox.setNegativeButton(R.string.message_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		return upgradeAlertbox.create();
	}

	public static String getVersion(Context context) {
		// Falls back to "1.0" when the package lookup fails.
		String version = "1.0";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Package name not found", e);
		}
		return version;
	}

	protected void setupTransactionHandler() {
		final Context context = getApplicationContext();
		// Created from onCreate or onResume on the main thread, so the Handler binds to the main
		// looper and handleMessage can show toasts, which use the application context.
		mTransactionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_PURCHASE_SUCCESS) {
					// A success code alone does not grant the upgrade;
					// BillingHelper.latestPurchase must also report isPurchased, otherwise the
					// fail toast is shown and the message logged.
					if (BillingHelper.latestPurchase.isPurchased()) {
						Toast.makeText(context,
								R.string.toast_purchase_success,
								Toast.LENGTH_LONG).show();
						ecardUpgradePurchased();
					} else {
						Toast.makeText(context, R.string.toast_purchase_fail,
								Toast.LENGTH_LONG).show();
						Log.i(TAG, "msg:" + msg.toString());
					}
				} else if (msg.what == MSG_RESTORE_SUCCESS) {
					if (BillingHelper.latestPurchase.isPurchased()) {
						Toast.makeText(context,
								R.string.toast_restore_success,
								Toast.LENGTH_LONG).show();
						ecardUpgradePurchased();
					} else {
						Toast.makeText(context, R.string.toast_restore_fail,
								Toast.LENGTH_LONG).show();
						Log.i(TAG, "msg:" + msg.toString());
					}
				} else if (msg.what == MSG_RESTORE_FAIL) {
					// Failure codes only show a toast; any other what value is ignored.
					Toast.makeText(context, R.string.toast_restore_fail,
							Toast.LENGTH_LONG).show();
				} else if (msg.what == MSG_PURCHASE_FAIL) {
					Toast.makeText(context, R.string.toast_purchase_fail,
							Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	protected void ecardUpgradePurchased() {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean(UPGRADE_ID, true);
		// After this commit, later onResume calls hide the banner and skip handler setup, and
		// later onCreate calls skip starting the service.
		editor.commit();

		mJustPurchasedApp = true;
		// Makes the menu get prepared again, where mJustPurchasedApp removes the upgrade item.
		invalidateOptionsMenu();
		hideBannerAd(VIEW_BANNER_AD);
	}

	public int increaseBillingServiceReferenceCount() {
		// Returns the updated count; onDestroy compares the decremented value with zero.
		return ++billingServiceReferenceCount;
	}

	public int decreaseBillingServiceReferenceCount() {
		return --billingServiceReferenceCount;
	}

	public int getBillingServiceReferenceCount() {
		return billingServiceReferenceCount;
	}

}
