/*
 * Runnable from a main method: it hands a nested Robolectric test class to JUnit, prints each
 * failure's trace and exits with 0 on success or 1 otherwise. The nested test starts the device
 * and builds the dashboard. It prints the dashboard's title, its region button and where each tab
 * leads, then opens the Comics tab, waits until its list has filled, and prints the list along
 * with any reward dialog. Other tests use openComicsTab and comicsShown to reach and read the
 * Comics tab.
 */
package com.welvador.leticenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.ui.DashboardActivity;
import com.welvador.leticenter.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the dashboard on the Robolectric device against the stand-in server, opens
 * the Comics tab as the tab host would, and prints what the screens show.
 * Run: mvn -q test-compile exec:exec@start
 */
public class StartExample {

	public static void main(String[] args) {
		// Running through JUnit gives the nested class the Robolectric runner its RunWith names,
		// which a plain call from main would not apply.
		org.junit.runner.Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Opens the Comics tab's activity from the dashboard's tab intent. */
	public static MainActivity openComicsTab(DashboardActivity dashboard) {
		// Launches the activity with the exact intent the tab spec holds, so its extras are the
		// ones the tab host would pass.
		Intent intent = shadowOf(shadowOf(dashboard.getTabHost()).getSpecByTag("Comics")).getContentAsIntent();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The comics on the Comics tab with their issues, e.g. "Leti Adventures: The Arrival, The Match". */
	public static String comicsShown(Activity comicsTab) {
		StringBuilder shown = new StringBuilder();
		ViewGroup comics = (ViewGroup) comicsTab.findViewById(R.id.comicsList);
		// Each child of the list is one comic row with its own nested list of issues; each comic
		// gives one line, with the first issue after a space and the rest after commas.
		for (int i = 0; i < comics.getChildCount(); i++) {
			View comic = comics.getChildAt(i);
			shown.append(((TextView) comic.findViewById(R.id.title)).getText()).append(":");
			ViewGroup issues = (ViewGroup) comic.findViewById(R.id.issuesList);
			for (int j = 0; j < issues.getChildCount(); j++) {
				shown.append(j == 0 ? " " : ", ").append(((TextView) issues.getChildAt(j).findViewById(R.id.title)).getText());
			}
			shown.append("\n");
		}
		return shown.toString();
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			Device.start();
			DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
			System.out.println("Dashboard: " + ((TextView) dashboard.findViewById(R.id.titleText)).getText());
			System.out.println("Region button: " + ((TextView) dashboard.findViewById(R.id.changeRegionBt)).getText());
			TabHost tabs = dashboard.getTabHost();
			for (String tag : new String[] {"Comics", "Games"}) {
				System.out.println("Tab " + tag + " opens "
					+ shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent().getComponent().getShortClassName());
			}

			final MainActivity comicsTab = openComicsTab(dashboard);
			// Two comics and at least one comma mean that some comic shows a second issue; "A:
			// x\nB: y, z\n" splits into two lines because split drops the trailing empty piece.
			Device.waitFor(() -> comicsShown(comicsTab).split("\n").length == 2 && comicsShown(comicsTab).contains(","));
			// Lets loading still under way after the list appears finish before printing.
			Device.settle();
			System.out.print("Comics tab:\n" + comicsShown(comicsTab));
			// Only the newest dialog is checked, and only while it is still showing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.rewardMessageTV)).getText());
			}
			Device.stop();
		}
	}
}
