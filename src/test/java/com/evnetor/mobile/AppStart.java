/*
 * Runs a single Robolectric test, either from JUnit or from main, which passes an optional deep
 * link through the app.link system property. The test starts the host with three free reports,
 * builds MainActivity from the launcher intent or the link, waits for its first fragment, and
 * prints the texts on the screen. If the activity started ReportActivity, that report is built
 * from the started intent, awaited until its list has an adapter, and printed too.
 */
package com.evnetor.mobile;

import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric: MainActivity from the launcher intent, or from the deep link given
 * as the first argument, then the report that a deep link opens. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// This is set before JUnit starts the Robolectric runner, which reads it while setting up.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (args.length > 0) {
			System.setProperty("app.link", args[0]);
		}
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		// The exit code is 0 only when the test passed, so a calling script can check it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		AppHost.start(3);
		String link = System.getProperty("app.link");
		Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AppHost.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) != null);
		System.out.println("== MainActivity\n" + AppHost.screen(main));
		Intent next = shadowOf(main).getNextStartedActivity();
		// Only a started ReportActivity is followed; any other started intent, or none, ends the
		// run after the first screen.
		if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ReportActivity.class.getName())) {
			ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
			ExpandableListView list = (ExpandableListView) report.findViewById(R.id.list_view);
			AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
			System.out.println("== ReportActivity\n" + AppHost.screen(report));
		}
	}
}
