/*
 * Runs the purchase path against the store with no free reports, so picking a place always shows
 * the buy dialog. buy enters an email, presses buy, and feeds the started buy-screen intent back
 * to onActivityResult as the store's answer, so its extras become the result. The tests check that
 * an unpaid store fails with a toast and saves no token, that a paid store opens the report and
 * leaves no token behind, and that a saved token is dropped only when the store accepts it.
 */
package com.evnetor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.evnetor.mobile.billing.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.start(0);
		main = AppHost.main();
	}

	/** The buy dialog's button runs the store's buy flow; the store's buy screen answers with its intent. */
	Intent buy() throws Exception {
		AppHost.pickPlace(main, "Red Square", 55.7539, 37.6208);
		Dialog dialog = AppHost.dialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("buyer@example.com");
		dialog.findViewById(R.id.btn_buy).performClick();
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent buyScreen = shadowOf(main).getNextStartedActivity();
		// The buy screen's intent carries the store's reply extras, so it is passed back as the
		// result data.
		main.onActivityResult(MainActivity.BUY_PI_REQUEST, Activity.RESULT_OK, buyScreen);
		return buyScreen;
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		Intent buyScreen = buy();
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("com.android.vending.billing.BUY", buyScreen.getAction());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertFalse(main.getPreferences(Context.MODE_PRIVATE).contains(MainActivity.SP_KEY_TOKEN));
	}

	@Test
	public void paidPurchaseOpensReport() throws Exception {
		AppHost.store.setPaid(true);
		buy();
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent report = shadowOf(main).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// The token is removed only after the asynchronous consume finishes, so the test waits for
		// it.
		AppHost.waitFor(() -> !main.getPreferences(Context.MODE_PRIVATE).contains(MainActivity.SP_KEY_TOKEN));
		assertFalse(main.getPreferences(Context.MODE_PRIVATE).contains(MainActivity.SP_KEY_TOKEN));
	}

	/** A saved token is dropped when the store accepts it, and kept when the store refuses it. */
	@Test
	public void pendingTokenIsConsumed() throws Exception {
		AppHost.store.setPaid(true);
		// A buy intent from the paid store holds purchase data JSON whose token the store accepts
		// for consumption.
		PendingIntent buyScreen = AppHost.store.getBuyIntent(3, "", "pi_report", "inapp", "").getParcelable("BUY_INTENT");
		String token = new Purchase(shadowOf(buyScreen).getSavedIntent().getStringExtra("INAPP_PURCHASE_DATA")).getToken();
		SharedPreferences sp = main.getPreferences(Context.MODE_PRIVATE);
		sp.edit().putString(MainActivity.SP_KEY_TOKEN, token).commit();
		main.test();
		assertTrue(AppHost.waitFor(() -> !sp.contains(MainActivity.SP_KEY_TOKEN)));
		// consumed once, the token is no longer owned
		sp.edit().putString(MainActivity.SP_KEY_TOKEN, token).commit();
		// The store refuses a token it has already consumed, so the saved token stays.
		main.test();
		assertTrue(sp.contains(MainActivity.SP_KEY_TOKEN));
	}
}
