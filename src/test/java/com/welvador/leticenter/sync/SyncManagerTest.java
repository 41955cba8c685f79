/*
 * Robolectric tests of the change-log sync started from the Comics tab. Each test waits for the
 * tab to list the seeded comics, edits rows on the server, and sets the local user's last
 * change-log check back two days (172800 seconds) so a sync is due. SyncManager.syncRecords then
 * reads the change log and ends by starting the dashboard, which the tests detect as the tab's
 * next started activity. Local rows are read back through the DAOs to check what the sync stored.
 */
package com.welvador.leticenter.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.StartExample;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicRegionDAOImpl;
import com.welvador.leticenter.persist.dao.impl.RegionDMDAOImpl;
import com.welvador.leticenter.persist.dao.impl.UserDAOImpl;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ComicRegionDM;
import com.welvador.leticenter.persist.models.RegionDM;
import com.welvador.leticenter.persist.models.UserDM;
import com.welvador.leticenter.ui.DashboardActivity;
import com.welvador.leticenter.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Shadows;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.welvador.leticenter.intel.R;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Device.start();
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	/**
	 * Takes the first local comic whose serverId matches; when none is stored, get(0) throws.
	 */
	private static String localComicName(int serverId) {
		return ((ComicDM) new ComicDAOImpl().readField("serverId", serverId).get(0)).name;
	}

	@Test
	public void aChangeLogRowRenamesAComicOnceADay() throws Exception {
		final MainActivity comicsTab = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An issue title on screen means the comics and issues are stored locally before the
		// server is edited.
		Device.waitFor(() -> StartExample.comicsShown(comicsTab).contains("Closing Time"));
		// Seconds since the epoch, the unit of the change-log stamps and of the user's check time.
		int now = (int) (System.currentTimeMillis() / 1000);
		server.execute("UPDATE comicm SET name = 'Leti Returns' WHERE id = 1");
		server.execute("INSERT INTO changelogdm (createdDateTimeStamp, modelType, serverId, opType) VALUES (?, 7, 1, 2)", now);
		UserDM user = DatabaseManager.getInstance(true).userDM;
		// Two days back puts the last check more than a day ago, so the sync treats the change log
		// as due.
		user.lastChangeLogCheckDateTime = now - 2 * 86400;
		new UserDAOImpl().update(user);

		SyncManager.syncRecords(comicsTab);
		// Starting the dashboard marks the end of the sync; the asserts below run only after it.
		Device.waitFor(() -> DashboardActivity.class.getName().equals(nextStarted(comicsTab)));

		assertEquals("Leti Returns", localComicName(1));
		// The progress dialog's title must have been shown at some point; shownTitles reads every
		// dialog shown during the test.
		assertTrue(shownTitles().contains("Synchronizing. Please Wait..."));
		// The second sync must send no request at all, since the check time was just moved to now;
		// any request would raise the count.
		int requests = server.requests.size();
		SyncManager.syncRecords(comicsTab);
		Device.settle();
		assertEquals(requests, server.requests.size());
	}

	@Test
	public void aFailedSyncIsAskedAgainThenKeepsEveryListedComicAndStoresNewRecordsOnce() throws Exception {
		// The comics of all regions, then of Nairobi, picked on the dashboard.
		final MainActivity comicsTab = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.waitFor(() -> StartExample.comicsShown(comicsTab).contains("Closing Time"));
		// A local region with server id 1, named Nairobi; selecting it makes the reload fetch
		// region 1's comics.
		RegionDM nairobi = new RegionDM();
		nairobi.serverId = 1;
		nairobi.name = "Nairobi";
		new RegionDMDAOImpl().create(nairobi);
		UserDM user = DatabaseManager.getInstance(true).userDM;
		user.regionID = 1;
		new UserDAOImpl().update(user);
		MainActivity.getInstance().loadRecords(true);
		// Waits until the reload has stored comic-region links for region 1, then lets the rest of
		// the load finish.
		Device.waitFor(() -> !new ComicRegionDAOImpl().readField(ComicRegionDM.REGION_ID, 1).isEmpty());
		Device.settle();
		// A new comic comes first in both lists on the server.
		int now = (int) (System.currentTimeMillis() / 1000);
		// Display order 0 puts the new comic first in both the all-regions list and the region 1
		// list.
		server.execute("INSERT INTO comicm (id, displayOrder, name, description, coverImageUrl, fbButtonAction, twitButtonAction, smsButtonAction)"
			+ " VALUES (4, 0, 'Leti Junior', 'Leti as a boy.', '', '', '', '')");
		server.execute("INSERT INTO partnercomicm (partnerID, comicID) VALUES (2, 4)");
		server.execute("INSERT INTO comicregionm (comicID, regionID) VALUES (4, 1)");
		server.execute("INSERT INTO changelogdm (createdDateTimeStamp, modelType, serverId, opType) VALUES (?, 7, 1, 2)", now);
		// A new region whose creation was logged twice.
		server.execute("INSERT INTO regionm (id, displayOrder, name, ownerId) VALUES (4, 4, 'Kisumu', 1)");
		// Two identical log rows for one new region; the sync must still store the region once.
		server.execute("INSERT INTO changelogdm (createdDateTimeStamp, modelType, serverId, opType) VALUES (?, 26, 4, 1), (?, 26, 4, 1)", now, now);
		user.lastChangeLogCheckDateTime = now - 2 * 86400;
		new UserDAOImpl().update(user);

		Device.serverDown();
		SyncManager.syncRecords(comicsTab);
		// With nothing answering, the failed sync must leave the check time where it was, so the
		// next sync is still due.
		Device.waitFor(() -> ((UserDM) new UserDAOImpl().readAll().get(0)).lastChangeLogCheckDateTime == now - 2 * 86400);
		// Points the app back at the server without calling start, whose reset would act on the
		// server the rows above were added to.
		System.setProperty(NRequest.SERVER_URL_SETTING, server.getBaseUrl());
		SyncManager.syncRecords(comicsTab);
		Device.waitFor(() -> DashboardActivity.class.getName().equals(nextStarted(comicsTab)));

		// One row for the new comic shows that the retry did not store it twice.
		assertEquals(1, new ComicDAOImpl().readField("serverId", 4).size());
		// Comic 2 is still stored under its name, although the new comic now comes ahead of it in
		// the lists.
		assertEquals("Market Days", localComicName(2));
		assertEquals(1, new RegionDMDAOImpl().readField("serverId", 4).size());
	}

	private static List<String> shownTitles() {
		List<String> titles = new ArrayList<String>();
		// Dialogs that have no title view, or whose title view is not a TextView, are skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View title = dialog.findViewById(R.id.title);
			if (title instanceof TextView) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	private static String nextStarted(MainActivity activity) {
		// Peeking leaves the intent in place, so waitFor can check it again and again.
		android.content.Intent intent = Shadows.shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
