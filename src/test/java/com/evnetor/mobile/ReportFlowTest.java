/*
 * Follows a report from a picked place or a code to the report screen and into the history,
 * against a server with three free reports unless a test restarts it with none. openedReport and
 * toast wait for the app's asynchronous answers, and toast clears what it read. report builds
 * ReportActivity for a hash and waits until its list is filled. submit fills the dialog and, when
 * a code is given, switches it to free-code mode first.
 */
package com.evnetor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetor.mobile.network.PIRealmModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ReportFlowTest {

	static final String EXAMPLE = "civqhf85c959qt117d1hi14o1nbqdl6psrri649ar99ipnc0tmq";

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.start(3);
		main = AppHost.main();
	}

	/** Waits for the activity to start the report screen and returns that report's hash. */
	String openedReport() throws Exception {
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(ReportActivity.KEY_HASH);
	}

	String toast() throws Exception {
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Resetting lets the next call wait for a new toast rather than read this one again.
		ShadowToast.reset();
		return text;
	}

	ReportActivity report(String hash) throws Exception {
		Intent intent = new Intent(main, ReportActivity.class).putExtra(ReportActivity.KEY_HASH, hash);
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) report.findViewById(R.id.list_view);
		assertTrue(AppHost.waitFor(() -> list.getExpandableListAdapter() != null));
		return report;
	}

	void submit(Dialog dialog, String email, String code) {
		((EditText) dialog.findViewById(R.id.editText)).setText(email);
		if (code != null) {
			// The checkbox switches the dialog to free-code entry; the email is still filled in.
			dialog.findViewById(R.id.cb_hide).performClick();
			((EditText) dialog.findViewById(R.id.et_free_code)).setText(code);
		}
		dialog.findViewById(R.id.btn_buy).performClick();
	}

	@Test
	public void freeReport() throws Exception {
		AppHost.pickPlace(main, "Red Square", 55.7539, 37.6208);
		Dialog dialog = AppHost.dialog();
		submit(dialog, "", null);
		assertEquals(main.getString(R.string.email_error), toast());
		assertTrue(dialog.isShowing());
		submit(dialog, "user@example.com", null);
		assertFalse(dialog.isShowing());
		String hash = openedReport();
		TextView latLng = (TextView) report(hash).findViewById(R.id.tv_latlng);
		assertEquals("55.7539, 37.6208", latLng.getText().toString());
	}

	@Test
	public void freeCode() throws Exception {
		AppHost.start(0);
		// Each round picks a place again and submits the next code: an empty or wrong code is
		// refused, the first use of FREE-1 opens a report, and its second use is refused as
		// already used.
		String[] codes = {"", "WRONG", "FREE-1", "FREE-1"};
		String[] answers = {main.getString(R.string.free_code_alert), main.getString(R.string.free_code_alert), null,
				main.getString(R.string.free_code_used)};
		for (int i = 0; i < codes.length; i++) {
			AppHost.pickPlace(main, "Red Square", 55.7539, 37.6208);
			Dialog dialog = AppHost.dialog();
			submit(dialog, "user@example.com", codes[i]);
			if (answers[i] == null) {
				assertNotNull(report(openedReport()));
			} else {
				assertEquals(answers[i], toast());
			}
			dialog.dismiss();
		}
	}

	@Test
	public void testPurchaseOpensReport() throws Exception {
		// testPayPI opens a report for the given point without any dialog.
		main.testPayPI(55.7539, 37.6208, "tester@example.com");
		assertNotNull(report(openedReport()));
	}

	@Test
	public void reportScreen() throws Exception {
		ReportActivity report = report(EXAMPLE);
		ExpandableListView list = (ExpandableListView) report.findViewById(R.id.list_view);
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());
		// The first group starts expanded, and expanding group 3 collapses it.
		assertTrue(list.isGroupExpanded(0));
		assertTrue(AppHost.waitFor(() -> ((ImageView) report.findViewById(R.id.iv_banner)).getDrawable() != null));
		list.expandGroup(3);
		assertFalse(list.isGroupExpanded(0));
		report.findViewById(R.id.tv_latlng).performClick();
		Intent map = shadowOf(report).getNextStartedActivity();
		// Tapping the coordinates opens a geo URI for a map.
		assertEquals("geo:55.7558,37.6173", map.getDataString());

		// Opening the same report a second time still leaves one history row for its hash.
		report(EXAMPLE);
		Realm realm = Realm.getInstance(main);
		assertEquals(1, realm.where(PIRealmModel.class).equalTo("hash", EXAMPLE).findAll().size());

		Intent unknown = new Intent(main, ReportActivity.class).putExtra(ReportActivity.KEY_HASH, "unknown");
		Robolectric.buildActivity(ReportActivity.class, unknown).setup();
		assertTrue(toast().startsWith("Could not load the report"));

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the report screen shows the offline toast for the same unknown
		// hash.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ReportActivity.class, unknown).setup();
		assertEquals(main.getString(R.string.nw_unavailable), toast());
	}

	@Test
	public void historyListsOpenedReports() throws Exception {
		NavigationView menu = (NavigationView) main.findViewById(R.id.nav_view);
		menu.getMenu().performIdentifierAction(R.id.nav_example, 0);
		AppHost.waitFor(() -> main.findViewById(R.id.btn_2) != null);
		// The first example is opened twice, so the history ends with two entries, not three.
		for (int example : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_1}) {
			main.findViewById(example).performClick();
			report(openedReport());
		}
		menu.getMenu().performIdentifierAction(R.id.nav_shown, 0);
		AppHost.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container).getView() instanceof ListView);
		ListView history = (ListView) main.getFragmentManager().findFragmentById(R.id.container).getView();
		assertEquals(2, history.getAdapter().getCount());
		String screen = AppHost.screen(main);
		assertTrue(screen, screen.contains("55.7558\n37.6173\n") && screen.contains("51.5074\n-0.1278\n"));
		shadowOf(history).performItemClick(1);
		// Clicking the second row opens that row's report again.
		assertEquals("akba5lgrhnqblpnmkgn2a018mo657psi0bmdeta2bh72rv1tbpg", openedReport());
	}
}
