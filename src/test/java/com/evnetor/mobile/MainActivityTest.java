/*
 * Drives MainActivity through Robolectric against a fresh report server with three free reports
 * and an unpaid store, set up before each test. The helpers idle the main looper before reading
 * the container fragment, step the drawer animation in 16 ms frames, trigger navigation items as
 * if tapped, and read the next started intent as a ReportActivity launch. The tests cover the
 * starting page, drawer and back navigation, the pages' buttons, example and deep-link report
 * launches, how the server's free quota picks the dialog after a place is picked, and the buy
 * dialog's controls.
 */
package com.evnetor.mobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnetor.mobile.fragment.ArchiveFragment;
import com.evnetor.mobile.fragment.DescriptionFragment;
import com.evnetor.mobile.fragment.DialogBuy;
import com.evnetor.mobile.fragment.FreeUseDialog;
import com.evnetor.mobile.fragment.PagerFragment;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.zxing.integration.android.IntentIntegrator;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.start(3);
		main = AppHost.main();
	}

	Fragment shown() {
		// Fragment transactions commit through the main looper, so it is idled before the lookup.
		shadowOf(getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(R.id.container);
	}

	int page() {
		// The shown fragment's root view is the pager, so its current item is the page number,
		// counted from 0.
		return ((ViewPager) shown().getView()).getCurrentItem();
	}

	boolean drawerOpen() {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Sixty frames of 16 ms give the drawer about a second to finish opening or closing;
		// computeScroll advances its animation each frame.
		for (int i = 0; i < 60; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(GravityCompat.END);
	}

	void menu(int id) {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
		// The looper is idled so that the menu action's fragment change is in place before the
		// caller checks it.
		shown();
	}

	String startedReport() {
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The test fails if the next started activity is not the report screen; the report is
		// identified by its hash extra.
		assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(ReportActivity.KEY_HASH);
	}

	@Test
	public void startsOnFirstPage() {
		assertTrue(shown() instanceof PagerFragment);
		assertEquals(0, page());
		// Page 1's text must be among the visible texts.
		assertTrue(AppHost.screen(main).contains(main.getString(R.string.page1_text)));
	}

	@Test
	public void drawerMenuAndBack() {
		// The action bar icon toggles the drawer at the end edge.
		main.findViewById(R.id.iv_ab).performClick();
		assertTrue(drawerOpen());
		main.findViewById(R.id.iv_ab).performClick();
		assertFalse(drawerOpen());

		menu(R.id.nav_shown);
		assertTrue(shown() instanceof ArchiveFragment);
		menu(R.id.nav_example);
		assertTrue(shown() instanceof DescriptionFragment);
		assertTrue(shown().getArguments().getBoolean(DescriptionFragment.KEY_SCROLL));
		menu(R.id.nav_about_pay);
		// The two about items switch the pager rather than replacing the fragment: pay goes to
		// page 1, report to page 2.
		assertEquals(1, page());
		menu(R.id.nav_about_report);
		assertEquals(2, page());
		menu(R.id.nav_place_picker);
		assertEquals(0, page());
		// Choosing an item also closes the drawer.
		assertFalse(drawerOpen());

		main.findViewById(R.id.iv_ab).performClick();
		assertTrue(drawerOpen());
		// Back first closes an open drawer, then leaves a secondary fragment for the pager, and
		// only on the pager finishes the activity.
		main.onBackPressed();
		assertFalse(drawerOpen());
		menu(R.id.nav_shown);
		main.onBackPressed();
		assertTrue(shown() instanceof PagerFragment);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pageButtons() {
		// On page 2, btn_2 opens a web link and btn_3 opens the description without scrolling.
		menu(R.id.nav_about_report);
		shown();
		main.findViewById(R.id.btn_2).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://web-portal.example", web.getDataString());
		main.findViewById(R.id.btn_3).performClick();
		assertTrue(shown() instanceof DescriptionFragment);
		assertFalse(shown().getArguments().getBoolean(DescriptionFragment.KEY_SCROLL));
	}

	@Test
	public void examplesOpenTheirReports() {
		menu(R.id.nav_example);
		View description = shown().getView();
		description.findViewById(R.id.btn_1).performClick();
		// Each example button on the description opens the report for its own fixed hash.
		assertEquals("civqhf85c959qt117d1hi14o1nbqdl6psrri649ar99ipnc0tmq", startedReport());
		description.findViewById(R.id.btn_3).performClick();
		assertEquals("ufpd8t175u3cgjh3lnj72i1f5pcfifstqee0v451scp0vr18kqc", startedReport());
	}

	@Test
	public void deepLinkOpensItsReport() {
		Uri link = Uri.parse("https://web-portal.example/report?hash=abc");
		main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
		// The hash query parameter becomes the report's hash extra; an empty value starts nothing.
		assertEquals("abc", startedReport());
		link = Uri.parse("https://web-portal.example/report?hash=");
		main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void freeQuotaChoosesTheDialog() throws Exception {
		// With three free reports left, the free-use dialog appears and shows the coordinates, the
		// address and the count.
		AppHost.pickPlace(main, "Red Square", 55.7539, 37.6208);
		assertTrue(main.getFragmentManager().findFragmentByTag("free_use_dialog") instanceof FreeUseDialog);
		String screen = AppHost.screen(main);
		assertTrue(screen, screen.contains("Report for 55.7539, 37.6208\nRed Square\nFree reports left today: 3"));

		// A new server with no free reports makes the app offer the buy dialog instead.
		AppHost.start(0);
		main = AppHost.main();
		AppHost.pickPlace(main, "Red Square", 55.7539, 37.6208);
		assertTrue(main.getFragmentManager().findFragmentByTag("buy_dialog") instanceof DialogBuy);

		// The activity is destroyed while the quota request is out: its answer must not reach it.
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		main = closed.get();
		AppHost.waitFor(() -> main.findViewById(R.id.btn_1) != null);
		List<Throwable> errors = new ArrayList<>();
		// RxJava errors that cannot be delivered are routed to this list instead of being thrown;
		// the one-second wait gives the server time to answer after the destroy.
		RxJavaPlugins.setErrorHandler(errors::add);
		main.findViewById(R.id.btn_1).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, PlacePicker.result("Red Square", 55.7539, 37.6208));
		closed.pause().stop().destroy();
		Thread.sleep(1000);
		shadowOf(getMainLooper()).idle();
		// The handler is reset so that later tests see RxJava's default behaviour.
		RxJavaPlugins.setErrorHandler(null);
		assertTrue(errors.toString(), errors.isEmpty());

		// With the server stopped and a picker result carrying no place data, the app must report
		// the failure with a toast.
		AppHost.server.stop();
		main = AppHost.main();
		main.findViewById(R.id.btn_1).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not generate the report"));
	}

	/** The buy dialog: sample report, email check, free-code box, and a scanned code. */
	@Test
	public void buyDialog() throws Exception {
		AppHost.start(0);
		main = AppHost.main();
		// An empty address hides the first title line of the dialog.
		AppHost.pickPlace(main, "", 55.7539, 37.6208);
		Dialog dialog = AppHost.dialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_title1).getVisibility());
		ExpandableListView sample = (ExpandableListView) dialog.findViewById(R.id.sample_container);
		assertTrue(AppHost.waitFor(() -> sample.getExpandableListAdapter() != null));
		// The sample report has eight groups, and the first has no children.
		assertEquals(8, sample.getExpandableListAdapter().getGroupCount());
		assertEquals(0, sample.getExpandableListAdapter().getChildrenCount(0));

		((EditText) dialog.findViewById(R.id.editText)).setText("not an email");
		// An invalid email is refused with a toast, and the dialog stays open.
		dialog.findViewById(R.id.btn_buy).performClick();
		assertEquals(main.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		Button buy = (Button) dialog.findViewById(R.id.btn_buy);
		// The checkbox toggles between buying and entering a free code, and the button's label
		// changes to match.
		dialog.findViewById(R.id.cb_hide).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.free_code_container).getVisibility());
		assertEquals(main.getString(R.string.btn_use), buy.getText().toString());

		dialog.findViewById(R.id.btn_qr_scanner).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		Intent scanned = new Intent().putExtra("SCAN_RESULT", "FREE-2");
		// The scan result goes through the activity's onActivityResult into the free-code field.
		main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned);
		assertEquals("FREE-2", ((TextView) dialog.findViewById(R.id.et_free_code)).getText().toString());

		dialog.findViewById(R.id.cb_hide).performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.free_code_container).getVisibility());
		assertEquals(main.getString(R.string.btn_buy), buy.getText().toString());
		dialog.dismiss();
		// After the dialog is dismissed, a scan result no longer changes its field.
		main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "X"));
		assertEquals("FREE-2", ((TextView) dialog.findViewById(R.id.et_free_code)).getText().toString());
	}
}
