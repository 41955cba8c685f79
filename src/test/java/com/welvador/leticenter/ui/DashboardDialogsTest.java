/*
 * Drives the dashboard's dialogs through Robolectric against the server that Device.start returns
 * before each test, with Device.stop after each. One test opens the Comics tab and waits for its
 * comics. It then picks the third region in the region dialog and checks three things: the choice
 * is stored for the user, it labels the button, and it narrows the comics shown. The other test
 * goes from help to feedback and checks that trimmed text reaches the server's feedbackdm table,
 * while a blank entry adds no row and still closes the dialog.
 */
package com.welvador.leticenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.StartExample;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.impl.RegionDMDAOImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardDialogsTest {
	private StubServer server;
	private DashboardActivity dashboard;

	@Before
	public void setUp() throws Exception {
		server = Device.start();
		dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	@Test
	public void aRegionPickedFromFetchedRegionsIsStoredAndLabelsTheButton() throws Exception {
		// The comics must be listed first, because the final wait needs to see this list narrow to
		// Market Days only after the region changes.
		final MainActivity comicsTab = StartExample.openComicsTab(dashboard);
		Device.waitFor(() -> StartExample.comicsShown(comicsTab).contains("Closing Time"));

		dashboard.findViewById(R.id.changeRegionBt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView regions = (ListView) dialog.findViewById(R.id.regionList);
		// The region list fills asynchronously, so waiting for exactly three entries makes sure
		// the fetched list is in place before position 2 is read.
		Device.waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getCount() == 3);
		assertEquals("Mombasa", regions.getItemAtPosition(2));
		// Checking position 2 and pressing OK picks Mombasa, and the next wait expects only that
		// region's comic to remain.
		regions.setItemChecked(2, true);
		dialog.findViewById(R.id.okButton).performClick();
		Device.waitFor(() -> StartExample.comicsShown(comicsTab).equals("Market Days: Opening Day, Closing Time\n"));

		// The choice persists in three places: the user record holds region 2, the button gains
		// the (change) suffix, and the local region table holds two rows.
		assertEquals(2, DatabaseManager.getInstance(true).userDM.regionID);
		assertEquals("Mombasa (change)", ((TextView) dashboard.findViewById(R.id.changeRegionBt)).getText().toString());
		assertEquals(2, new RegionDMDAOImpl().readAll().size());
	}

	@Test
	public void feedbackReachesTheServerAndBlankFeedbackDoesNot() throws Exception {
		dashboard.findViewById(R.id.helpButton).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(dashboard.getString(R.string.main_help), ((TextView) help.findViewById(R.id.message)).getText().toString());
		help.findViewById(R.id.feedBackButton).performClick();
		Dialog feedback = ShadowDialog.getLatestDialog();
		((EditText) feedback.findViewById(R.id.feedBackET)).setText("  More comics please  ");
		// The text is padded with spaces, and the server row is expected to hold it trimmed.
		feedback.findViewById(R.id.sendButton).performClick();
		Device.waitFor(() -> !server.query("SELECT * FROM feedbackdm").isEmpty());

		assertEquals("More comics please", server.query("SELECT text FROM feedbackdm").get(0).get("text"));
		// Only the presence of the ;;; separator in phoneInfo is checked, not the field contents.
		assertTrue(((String) server.query("SELECT phoneInfo FROM feedbackdm").get(0).get("phoneInfo")).contains(";;;"));

		dashboard.showFeedBackDialog();
		feedback = ShadowDialog.getLatestDialog();
		((EditText) feedback.findViewById(R.id.feedBackET)).setText("   ");
		feedback.findViewById(R.id.sendButton).performClick();
		// No row is awaited here, so settle lets pending work finish before the count is taken; a
		// count of one means the whitespace-only text was never sent.
		Device.settle();
		assertEquals(1, server.query("SELECT * FROM feedbackdm").size());
		// A blank entry still dismisses the dialog instead of leaving it open.
		assertFalse(feedback.isShowing());
	}
}
