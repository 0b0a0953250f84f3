/*
 * Registers itself with BillingHelper while it is alive, forwards purchase and restore calls to
 * the store library and passes each answer it returns straight back to BillingHelper.
 */
package net.lanvenia.ecard.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.StoreBillingService;

import java.util.List;

/**
 * Carries BillingHelper's requests to the store's billing service while it runs, and hands the
 * store's answers back to BillingHelper.
 */
public class BillingService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Without this registration BillingHelper reports billing as unsupported.
		BillingHelper.instantiateHelper(this);
	}

	@Override
	public void onDestroy() {
		BillingHelper.serviceDestroyed(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface; callers reach the service through BillingHelper instead.
		return null;
	}

	boolean isBillingSupported() {
		return StoreBillingService.isBillingSupported(getPackageName());
	}

	void requestPurchase(String itemId) {
		BillingHelper.purchaseStateChanged(StoreBillingService.requestPurchase(getPackageName(), itemId));
	}

	void restoreTransactions(long nonce) {
		List<String> ownedItems = StoreBillingService.restoreTransactions(getPackageName(), nonce);
		// An empty list is reported as a failed request, and any owned item as a purchase.
		if (ownedItems.isEmpty()) {
			BillingHelper.requestFailed();
		} else {
			BillingHelper.purchaseStateChanged(true);
		}
	}
}
