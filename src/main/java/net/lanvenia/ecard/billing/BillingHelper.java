package net.lanvenia.ecard.billing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import net.lanvenia.ecard.CommonListActivity;

/**
 * The list screens' side of in-app billing. Requests go to the store through the running
 * BillingService; each answer reaches the completed handler as a CommonListActivity.MSG_* code,
 * with latestPurchase telling whether the item is owned.
 */
public class BillingHelper {
	private static final String TAG = BillingHelper.class.getSimpleName();

	private static BillingService sService = null;
	private static Handler sCompletedHandler = null;

	/** Raised before a restore, so that the store's next answer is reported as a restore. */
	public static boolean transactionRestore = false;
	public static Purchase latestPurchase = new Purchase(false);

	static void instantiateHelper(BillingService service) {
		sService = service;
	}

	static void serviceDestroyed(BillingService service) {
		if (sService == service) {
			sService = null;
		}
	}

	public static void setCompletedHandler(Handler handler) {
		sCompletedHandler = handler;
	}

	/** True while the billing service runs and the store supports billing. */
	public static boolean isBillingSupported() {
		return sService != null && sService.isBillingSupported();
	}

	public static void requestPurchase(Context activityContext, String itemId) {
		Log.i(TAG, "purchase of " + itemId + " requested");
		sService.requestPurchase(itemId);
	}

	public static void restoreTransactionInformation(long nonce) {
		sService.restoreTransactions(nonce);
	}

	public static void stopService() {
		if (sService != null) {
			sService.stopSelf();
			sService = null;
		}
	}

	static void purchaseStateChanged(boolean purchased) {
		latestPurchase = new Purchase(purchased);
		report(transactionRestore ? CommonListActivity.MSG_RESTORE_SUCCESS
				: CommonListActivity.MSG_PURCHASE_SUCCESS);
	}

	static void requestFailed() {
		report(transactionRestore ? CommonListActivity.MSG_RESTORE_FAIL
				: CommonListActivity.MSG_PURCHASE_FAIL);
	}

	private static void report(int message) {
		transactionRestore = false;
		if (sCompletedHandler != null) {
			sCompletedHandler.sendEmptyMessage(message);
		}
	}

	/** The store's latest answer about the item asked for. */
	public static class Purchase {
		private final boolean purchased;

		Purchase(boolean purchased) {
			this.purchased = purchased;
		}

		public boolean isPurchased() {
			return purchased;
		}
	}
}
