/*
 * Robolectric tests of the dashboard screen and of the database upgrade that runs when the app
 * starts. Each test starts the device before it runs and stops it after, so the server is reseeded
 * and the database closed between tests. The first test reads the dashboard's views and tab specs.
 * The second builds old-version database files by hand and checks that getting the database
 * manager brings them to the current schema.
 */
package com.welvador.leticenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.SQLDB;
import com.welvador.leticenter.ui.DashboardActivity;
import com.welvador.leticenter.ui.GameActivity;
import com.welvador.leticenter.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	@Test
	public void dashboardOpensWithTitleRegionButtonAndTabs() {
		// setup() drives the activity through create, start and resume, so the views and the tab
		// host are filled in before they are read.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		assertEquals("LetiCenter", ((TextView) dashboard.findViewById(R.id.titleText)).getText().toString());
		assertEquals("All Regions (change)", ((TextView) dashboard.findViewById(R.id.changeRegionBt)).getText().toString());
		// The tab specs are read through the shadow, which exposes the intent each tab launches;
		// the tags must match the ones the dashboard registers.
		ShadowTabHost tabs = shadowOf(dashboard.getTabHost());
		assertEquals(MainActivity.class.getName(), shadowOf(tabs.getSpecByTag("Comics")).getContentAsIntent().getComponent().getClassName());
		assertEquals(GameActivity.class.getName(), shadowOf(tabs.getSpecByTag("Games")).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void theDatabaseOfAnOlderInstallIsUpgradedOnStart() throws Exception {
		// Version 1 runs the whole upgrade path and version 13 only a late part of it; both must
		// end at version 15.
		for (int version : new int[] {1, 13}) {
			// The tables an install of that version has, with the columns the upgrade reads (at
			// version 13 only ComicIssueDM is read).
			File file = RuntimeEnvironment.getApplication().getDatabasePath("leticenter");
			// Deleting any file left by an earlier iteration or test leaves the tables created
			// below as the only ones present.
			SQLiteDatabase.deleteDatabase(file);
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
			old.execSQL("CREATE TABLE SettingsDM (id INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER NOT NULL,"
				+ " createdDateTimeStamp INTEGER NOT NULL, READER_MODE INTEGER NOT NULL DEFAULT 0)");
			for (String table : new String[] {"UserDM", "ComicDM", "ComicIssueDM", "ComicPageDM", "DialogLineDM"}) {
				old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
			}
			// The stored user version is what the upgrade compares against, so it decides which
			// steps run.
			old.setVersion(version);
			old.close();

			// Getting the instance opens the file at the path above and runs the upgrade before
			// the asserts read it.
			DatabaseManager.getInstance(true);

			assertEquals(15, SQLDB.sqliteDatabase.getVersion());
			if (version == 1) {
				// Querying a missing column throws, so this line fails the test unless the upgrade
				// added the column; the cursor is closed at once.
				SQLDB.sqliteDatabase.query("SettingsDM", new String[] {"isWelcomeDialogShow"}, null, null, null, null, null).close();
			}
			SQLDB.sqliteDatabase.query("GameDM", new String[] {"appId"}, null, null, null, null, null).close();
			// Closing here lets the next iteration delete and recreate the file.
			DatabaseManager.getInstance(true).stop();
		}
	}
}
