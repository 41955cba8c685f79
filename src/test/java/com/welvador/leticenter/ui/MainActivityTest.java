/*
 * Checks MainActivity's Comics tab with Robolectric against the server from Device.start. setUp
 * waits until Closing Time is listed, so every test starts with both comics loaded. issueRow
 * searches each comic's issuesList for an issue row by its title text and throws AssertionError
 * when none matches. The tests cover filtering by the user's region, opening an issue's pages with
 * its local id, rating an issue, sharing, the settings menu, and the cover placeholder for an
 * issue with no server image.
 */
package com.welvador.leticenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.StartExample;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.impl.ComicRegionDAOImpl;
import com.welvador.leticenter.persist.dao.impl.UserDAOImpl;
import com.welvador.leticenter.persist.models.ComicRegionDM;
import com.welvador.leticenter.persist.models.UserDM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StubServer server;
	private MainActivity comicsTab;

	@Before
	public void setUp() throws Exception {
		server = Device.start();
		comicsTab = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.waitFor(() -> StartExample.comicsShown(comicsTab).contains("Closing Time"));
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	/** The issue row titled so, on the Comics tab. */
	private View issueRow(String title) {
		ViewGroup comics = (ViewGroup) comicsTab.findViewById(R.id.comicsList);
		for (int i = 0; i < comics.getChildCount(); i++) {
			ViewGroup issues = (ViewGroup) comics.getChildAt(i).findViewById(R.id.issuesList);
			for (int j = 0; j < issues.getChildCount(); j++) {
				// Rows are matched on title text alone, so the first matching row in list order is
				// returned.
				if (((TextView) issues.getChildAt(j).findViewById(R.id.title)).getText().toString().equals(title)) {
					return issues.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void listsTheComicsOfAllRegionsThenOfTheChosenRegion() throws Exception {
		assertEquals("Leti Adventures: The Arrival, The Match\nMarket Days: Opening Day, Closing Time\n",
			StartExample.comicsShown(comicsTab));

		// A link left to a comic no longer stored is passed over.
		ComicRegionDM stale = new ComicRegionDM();
		// Comic 999 is not among the listed comics, and region 2 is the region the user is about
		// to choose, so the reload meets this link next to a real one.
		stale.comicID = 999;
		stale.regionID = 2;
		new ComicRegionDAOImpl().create(stale);
		UserDM user = DatabaseManager.getInstance(true).userDM;
		user.regionID = 2;
		// The region is changed on the in-memory user and written to its stored row before the
		// reload.
		new UserDAOImpl().update(user);
		// The reload goes through MainActivity.getInstance, while the checks read comicsTab, so
		// both are expected to be the same activity.
		MainActivity.getInstance().loadRecords(true);
		// Waiting on Closing Time works because Market Days stays after filtering; the exact text
		// is checked next.
		Device.waitFor(() -> StartExample.comicsShown(comicsTab).contains("Closing Time"));

		assertEquals("Market Days: Opening Day, Closing Time\n", StartExample.comicsShown(comicsTab));
	}

	@Test
	public void tappingAnIssueOpensItsPagesWithTheLocalIssueId() {
		issueRow("The Match").performClick();

		Intent intent = shadowOf(comicsTab).getNextStartedActivity();
		assertEquals(ComicPagesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Leti Adventures", intent.getStringExtra(ComicPagesActivity.COMIC_NAME));
		// The extra carries the local row id, not the server id, so the row is read back to
		// confirm it maps to server id 2.
		int localId = intent.getIntExtra(ComicPagesActivity.COMIC_ISSUE_ID, 0);
		com.welvador.leticenter.persist.models.ComicIssueDM issue = new com.welvador.leticenter.persist.models.ComicIssueDM();
		issue.id = localId;
		new com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl().read(issue);
		assertEquals(2, issue.serverId);
	}

	@Test
	public void aRatingReachesTheServerAndTheRowShowsIt() throws Exception {
		issueRow("Opening Day").findViewById(R.id.ratingLayout).performClick();
		// clickOnItem(3) picks the fourth choice, which the server stores as rating 4.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

		// The count turning to (1) marks the rating round trip as complete, so the server row and
		// star icons can be checked.
		Device.waitFor(() -> ((TextView) issueRow("Opening Day").findViewById(R.id.ratingCountTV)).getText().toString().equals("(1)"));
		assertEquals(4, ((Number) server.query("SELECT rating FROM comicuserratingdm WHERE issueId = 3").get(0).get("rating")).intValue());
		// With rating 4, star 4 shows rating_icon and star 5 shows rating_icon_1, so the drawable
		// switches between the fourth and fifth star.
		assertEquals(R.drawable.rating_icon, shadowOf(((ImageView) issueRow("Opening Day").findViewById(R.id.rating4IV)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.rating_icon_1, shadowOf(((ImageView) issueRow("Opening Day").findViewById(R.id.rating5IV)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theComicsSharesUseItsLatestIssueAndTheMenuOpensTheSettings() throws Exception {
		View comic = ((ViewGroup) comicsTab.findViewById(R.id.comicsList)).getChildAt(0);
		// Shares come from the first comic, Leti Adventures, whose latest issue is The Match, and
		// the Twitter link below carries both.
		comic.findViewById(R.id.fbLike).performClick();
		ComicPagesActivityTest.shownWith(R.id.fbShare).findViewById(R.id.fbShare).performClick();
		ComicPagesActivityTest.clickButton(ComicPagesActivityTest.lastShown(), "Share");
		assertEquals("Share successful.", ShadowToast.getTextOfLatestToast());

		comic.findViewById(R.id.twitterFollow).performClick();
		ComicPagesActivityTest.shownWith(R.id.twShare).findViewById(R.id.twShare).performClick();
		// Robolectric has no Twitter app installed, so the failure toast is awaited, yet the share
		// row has still reached the server's twittersharedm table.
		Device.waitFor(() -> "Twitter app not found".equals(ShadowToast.getTextOfLatestToast()));
		String link = (String) server.query("SELECT url_googleplay FROM twittersharedm").get(0).get("url_googleplay");
		assertEquals("leticenter.gles://studio.example/read?comicId%3D1%26latestIssueId%3D2%26comicName%3DLeti%2BAdventures%26latestIssueName%3DThe%2BMatch", link);

		// Menu.FIRST is the item id that is expected to start SettingsActivity.
		shadowOf(comicsTab).clickMenuItem(android.view.Menu.FIRST);
		assertEquals(SettingsActivity.class.getName(), shadowOf(comicsTab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anIssueWithNoCoverOnTheServerKeepsThePlaceholder() throws Exception {
		// Settling first gives cover loading time to finish, so the placeholder still showing
		// means the server had no cover rather than a fetch still pending.
		Device.settle();
		ImageView cover = (ImageView) issueRow("Closing Time").findViewById(R.id.image);
		assertEquals(R.drawable.leti_center_2, shadowOf(cover.getDrawable()).getCreatedFromResId());
	}
}
