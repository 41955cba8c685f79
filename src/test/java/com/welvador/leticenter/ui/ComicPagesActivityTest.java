/*
 * Robolectric tests of the screen that lists a comic issue's pages. They cover how it is opened
 * (from the Comics tab, from a shared link, from a push notification) and how sharing unlocks a
 * locked page. Pages are listed only after the Comics tab has stored the comics locally, so
 * openIssue first waits for that and then looks the issue up by name to get its local id for the
 * intent. Bookmarks created directly through the DAO give the share flow a page to move from, and
 * nxtPagePushed reads the first bookmark back to see whether the unlock moved it.
 */
package com.welvador.leticenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.StartExample;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.dao.impl.ComicBookmarkDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPageDAOImpl;
import com.welvador.leticenter.persist.dao.impl.TwitterShareDAOImpl;
import com.welvador.leticenter.persist.models.ComicBookmarkDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.TwitterShareDM;
import com.welvador.leticenter.system.GcmBroadcastReceiver;
import com.welvador.leticenter.system.GcmIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ComicPagesActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Device.start();
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	/** Lists the comics on the Comics tab, then opens an issue's pages from it. */
	private ComicPagesActivity openIssue(String title, Intent extra) throws Exception {
		// Each call builds a fresh Comics tab, so the listing and storing run again against the
		// current server rows.
		final MainActivity comicsTab = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.waitFor(() -> StartExample.comicsShown(comicsTab).contains("Closing Time"));
		Intent intent = new Intent(comicsTab, ComicPagesActivity.class);
		intent.putExtra(ComicPagesActivity.COMIC_NAME, "Leti Adventures");
		// The issue is found by name among the local rows; its local id is what the pages screen
		// reads.
		intent.putExtra(ComicPagesActivity.COMIC_ISSUE_ID, localId(new ComicIssueDAOImpl().readField("name", title)));
		if (extra != null) {
			// The caller's extras are copied over the base ones, so a passed intent can override
			// the comic name or the issue id.
			intent.putExtras(extra);
		}
		return Robolectric.buildActivity(ComicPagesActivity.class, intent).setup().get();
	}

	private static int localId(List<ModelDM> rows) {
		// The first matching row's local id; an empty list throws IndexOutOfBoundsException.
		return rows.get(0).id;
	}

	private static ViewPager pager(Activity pages) {
		return (ViewPager) pages.findViewById(R.id.pager);
	}

	private static String startedActivity(Activity activity) {
		// Peeking leaves the intent queued, so a later getNextStartedActivity still sees it.
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Issue 1's pages are stored, with a bookmark on page 2, then page 3's share dialog opens. */
	private ComicPagesActivity openShareDialogForPage3() throws Exception {
		final ComicPagesActivity first = openIssue("The Arrival", null);
		// All four pages must be stored locally before the bookmark can point at the page with
		// server id 2.
		Device.waitFor(() -> pager(first).getAdapter().getCount() == 4);
		ComicBookmarkDM bookmark = new ComicBookmarkDM();
		bookmark.comicId = localId(new ComicDAOImpl().readField("serverId", 1));
		bookmark.comicIssueId = localId(new ComicIssueDAOImpl().readField("serverId", 1));
		bookmark.comicPageId = localId(new ComicPageDAOImpl().readField("serverId", 2));
		new ComicBookmarkDAOImpl().create(bookmark);

		Intent unlock = new Intent();
		// Asking to unlock page 3 is what makes the second opening show the share dialog.
		unlock.putExtra(ComicPagesActivity.UNLOCK_PAGE_NO, 3);
		return openIssue("The Arrival", unlock);
	}

	/** The latest dialog shown that holds the view. */
	static Dialog shownWith(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back, so a dialog shown later wins over an earlier one that
		// holds the same view.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(viewId) != null) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog shows " + viewId);
	}

	/** The latest dialog shown. */
	static Dialog lastShown() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Throws if no dialog has been shown.
		return shown.get(shown.size() - 1);
	}

	/** Clicks the dialog's button that reads so. */
	static void clickButton(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// The first Button among the matching views is clicked, and other views showing the same
		// text are passed over.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Whether the page at the position shows locked. */
	private static boolean locked(ComicPagesActivity pages, int position) {
		// Positions count from 0, so position 2 is page 3.
		return ((ComicPageFragmentAdapter) pager(pages).getAdapter()).getComicPageItem(position).isLocked();
	}

	private static int nxtPagePushed() {
		// Each test creates only one bookmark, so the first row is the one the share updates.
		return ((ComicBookmarkDM) new ComicBookmarkDAOImpl().readAll().get(0)).nxtPagePushed;
	}

	@Test
	public void theIssuesPagesAreListedWithTheirTitlesAndATapOpensTheReader() throws Exception {
		final ComicPagesActivity pages = openIssue("The Arrival", null);
		Device.waitFor(() -> pager(pages).getAdapter().getCount() == 4);

		assertEquals("Leti Adventures", ((TextView) pages.findViewById(R.id.txtComicName)).getText().toString());
		assertEquals("The Arrival", ((TextView) pages.findViewById(R.id.txtComicIssueName)).getText().toString());
		// Page titles count from 1, while pager positions count from 0.
		assertEquals("Page 1", pager(pages).getAdapter().getPageTitle(0));
		assertEquals("Page 4", pager(pages).getAdapter().getPageTitle(3));
		// Pages 3 and 4 are locked on the server, pages 1 and 2 are not.
		assertFalse(locked(pages, 1));
		assertTrue(locked(pages, 2));

		// The pager's first child shows page 1, and tapping its cover opens the reader with that
		// page's local id.
		pager(pages).getChildAt(0).findViewById(R.id.pageCoverImage).performClick();
		// getNextStartedActivity removes the intent from the queue, so later checks start from
		// what comes after it.
		Intent reader = shadowOf(pages).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(localId(new ComicPageDAOImpl().readField("serverId", 1)), reader.getIntExtra("id", 0));

		// Listed again from the stored pages, page 3 stays locked.
		final ComicPagesActivity again = openIssue("The Arrival", null);
		Device.waitFor(() -> pager(again).getAdapter().getCount() == 4);
		assertTrue(locked(again, 2));
	}

	@Test
	public void aFacebookShareUnlocksThePageAndOpensTheReaderAndACancelDoesNot() throws Exception {
		ComicPagesActivity pages = openShareDialogForPage3();
		shownWith(R.id.fbShare).findViewById(R.id.fbShare).performClick();
		// Pressing Cancel in the share dialog must start nothing and leave the bookmark at 0.
		clickButton(lastShown(), "Cancel");

		assertEquals("Share cancelled.", ShadowToast.getTextOfLatestToast());
		assertNull(startedActivity(pages));
		assertEquals(0, nxtPagePushed());

		// The pages screen's intent already holds the comic name and the issue id, so reopening
		// with it needs only the unlock extra again.
		pages.getIntent().putExtra(ComicPagesActivity.UNLOCK_PAGE_NO, 3);
		pages = openIssue("The Arrival", pages.getIntent());
		shownWith(R.id.fbShare).findViewById(R.id.fbShare).performClick();
		// A completed share moves the bookmark on, opens the reader on page 3's local id and
		// closes the pages screen.
		clickButton(lastShown(), "Share");

		assertEquals(1, nxtPagePushed());
		Intent reader = shadowOf(pages).getNextStartedActivity();
		assertEquals(localId(new ComicPageDAOImpl().readField("serverId", 3)), reader.getIntExtra("id", 0));
		assertTrue(pages.isFinishing());
	}

	@Test
	public void aTweetIsCreatedOnceWithTheIssuesServerIdAndItsResultUnlocks() throws Exception {
		// The ampersand in the server name is checked at the end, after it has travelled through
		// the tweeted link.
		server.execute("UPDATE comicm SET name = 'Market & Days' WHERE id = 2");
		// Opened from a link first, so the issue's local id (1) differs from its server id (3).
		Intent link = new Intent(RuntimeEnvironment.getApplication(), ComicPagesActivity.class);
		// Opening from this link stores comic 2's issue with server id 3 and its single page.
		link.putExtra("URL", "http://www.studio.example?comicId=2&latestIssueId=3&comicName=Market Days&latestIssueName=Opening Day");
		final ComicPagesActivity fromLink = Robolectric.buildActivity(ComicPagesActivity.class, link).setup().get();
		Device.waitFor(() -> pager(fromLink).getAdapter().getCount() == 1);
		int localIssueId = localId(new ComicIssueDAOImpl().readField("serverId", 3));
		ComicBookmarkDM bookmark = new ComicBookmarkDM();
		bookmark.comicId = localId(new ComicDAOImpl().readField("serverId", 2));
		bookmark.comicIssueId = localIssueId;
		bookmark.comicPageId = localId(new ComicPageDAOImpl().readField("serverId", 6));
		new ComicBookmarkDAOImpl().create(bookmark);
		// Registers an activity that resolves a send of any type, so the share can be aimed at the
		// Twitter composer.
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.name = "com.twitter.android.ComposerActivity";
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.applicationInfo = new ApplicationInfo();
		twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), twitter);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicPagesActivity.class);
		intent.putExtra(ComicPagesActivity.COMIC_NAME, "Market Days");
		intent.putExtra(ComicPagesActivity.COMIC_ISSUE_ID, localIssueId);
		// Asking to unlock page 1 of this one-page issue makes the share dialog show as soon as
		// the screen opens.
		intent.putExtra(ComicPagesActivity.UNLOCK_PAGE_NO, 1);
		final ComicPagesActivity pages = Robolectric.buildActivity(ComicPagesActivity.class, intent).setup().get();
		shownWith(R.id.twShare).findViewById(R.id.twShare).performClick();
		// Waits until the composer is started for a result; the server rows are read only after
		// that.
		Device.waitFor(() -> shadowOf(pages).peekNextStartedActivityForResult() != null);

		List<Map<String, Object>> shares = server.query("SELECT * FROM twittersharedm");
		assertEquals(1, shares.size());
		// %3D and %26 are the percent-encoded '=' and '&', so the link names issue 3 by its server
		// id, not by local id 1; the assert message shows the full link on failure.
		assertTrue((String) shares.get(0).get("url_googleplay"), ((String) shares.get(0).get("url_googleplay")).contains("latestIssueId%3D3%26"));
		// The local share record keeps the local issue id.
		assertEquals(localIssueId, ((TwitterShareDM) new TwitterShareDAOImpl().readAll().get(0)).issueId);
		Intent tweet = shadowOf(pages).getNextStartedActivityForResult().intent;
		assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity"), tweet.getComponent());

		// A RESULT_OK from the composer counts as a finished share: the bookmark moves on and the
		// reader starts.
		shadowOf(pages).receiveResult(tweet, Activity.RESULT_OK, null);
		assertEquals(1, nxtPagePushed());
		assertEquals(ReaderActivity.class.getName(), startedActivity(pages));

		// The tweeted link opens the pages under the comic's name, '&' and all.
		Intent shared = new Intent(RuntimeEnvironment.getApplication(), ComicPagesActivity.class);
		// The stored link is fed back as the URL extra, as opening the tweeted link would do.
		shared.putExtra("URL", (String) shares.get(0).get("url_googleplay"));
		ComicPagesActivity fromShare = Robolectric.buildActivity(ComicPagesActivity.class, shared).setup().get();
		// The name shown must keep the '&' that reached the screen encoded inside the link.
		assertEquals("Market & Days", ((TextView) fromShare.findViewById(R.id.txtComicName)).getText().toString());
	}

	@Test
	public void aPushMessagePostsTheNotificationWhoseIntentOpensThePages() throws Exception {
		// The reader has had the issue's pages open before.
		final ComicPagesActivity before = openIssue("The Arrival", null);
		Device.waitFor(() -> pager(before).getAdapter().getCount() == 4);
		Context app = RuntimeEnvironment.getApplication();
		// The action that carries GCM messages; every payload value is a string, as in a GCM
		// message.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("comicId", "1");
		push.putExtra("comicIssueId", "1");
		push.putExtra("comicPageId", "3");
		push.putExtra("comicPageNo", "3");
		push.putExtra("comicName", "Leti Adventures");
		push.putExtra("comicIssueName", "The Arrival");

		// The explicit component delivers the broadcast to the receiver without needing an intent
		// filter match.
		push.setComponent(new ComponentName(app, GcmBroadcastReceiver.class));
		app.sendBroadcast(push);
		Device.settle();
		// The receiver passes the work on by starting the intent service; that start is read here
		// and handled synchronously below.
		Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, work).handleIntent();

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
		// The text joins the comic name, the issue name and the page number from the payload.
		assertEquals("Leti Adventures - The Arrival, Page 3 is available!", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// Building the screen from the notification's saved intent does what tapping the
		// notification would do.
		final ComicPagesActivity pages = Robolectric.buildActivity(ComicPagesActivity.class, open).setup().get();
		Device.waitFor(() -> pager(pages).getAdapter().getCount() == 4);
		// Position 2 is page 3, the page the push names.
		assertEquals(2, pager(pages).getCurrentItem());
	}

	@Test
	public void aLinkToAnIssueTheServerDoesNotHaveClosesTheScreen() throws Exception {
		// A VIEW link sent to the dashboard is forwarded to the pages screen; the link asks for
		// issue 99, which the seeded server does not have.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
			new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example?comicId=1&latestIssueId=99&comicName=Leti&latestIssueName=None")))
			.setup().get();
		Intent link = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(ComicPagesActivity.class.getName(), link.getComponent().getClassName());

		final ComicPagesActivity pages = Robolectric.buildActivity(ComicPagesActivity.class, link).setup().get();
		// The screen must finish on its own once the server gives nothing for that issue.
		Device.waitFor(pages::isFinishing);
	}
}
