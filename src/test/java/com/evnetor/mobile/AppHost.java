package com.evnetor.mobile;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.evnetor.mobile.network.RetrofitHelper;
import com.google.android.gms.location.places.ui.PlacePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import reportserver.ReportServer;

/**
 * The app's host here: Robolectric with the report server and store stand-ins, and the means to
 * wait for the app and read its screens.
 */
public class AppHost {

	static ReportServer server;
	static StoreBillingService store;

	/** Starts a new report server with that many free reports, points the app at it, and registers the store, unpaid. */
	static void start(int free) throws IOException {
		if (server != null) {
			server.stop();
		}
		System.setProperty("reportserver.free", String.valueOf(free));
		server = new ReportServer(0);
		server.start();
		System.setProperty(RetrofitHelper.KEY_SERVER, server.baseUrl());
		store = new StoreBillingService(RuntimeEnvironment.getApplication());
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StoreBillingService.class.getName()), store);
	}

	/** Runs the main looper until done holds, for 10 s at most: server answers come from other threads. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** MainActivity started from the launcher, on its first screen. */
	static MainActivity main() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) != null);
		return main;
	}

	/** Page 1's button, then the picker's answer: the place, and the dialog the server's quota chooses. */
	static void pickPlace(MainActivity main, String address, double lat, double lng) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.btn_1).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, PlacePicker.result(address, lat, lng));
		waitFor(() -> dialog() != null && dialog() != before);
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts on the activity's screen, and on a showing dialog, one per line. */
	static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		if (dialog() != null) {
			out.append("-- dialog --\n");
			texts(dialog().getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
