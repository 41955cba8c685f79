/*
 * Drives ReaderActivity with Robolectric against the server from Device.start, and setUp stores
 * manual reader mode so lines advance by swiping. openFirstPage walks the user's path from the
 * comics list through ComicPagesActivity to the reader. open keeps the controller in opened so
 * tearDown can destroy it. Reader threads are tracked by name: moveDone waits for the loading
 * threads after each move, and tearDown also waits for the image, renderer and timer threads
 * before Device.stop. line, swipe and backgroundMusicPlays read and drive the reader's views and
 * its private sound fields.
 */
package com.welvador.leticenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.StartExample;
import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.persist.DatabaseManager;
import com.welvador.leticenter.persist.dao.impl.ComicBookmarkDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.persist.dao.impl.SettingsDAOImpl;
import com.welvador.leticenter.persist.models.SettingsDM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
	private StubServer server;
	private ActivityController<ReaderActivity> opened;

	@Before
	public void setUp() throws Exception {
		server = Device.start();
		// Read by swiping, as picked in the settings screen.
		DatabaseManager.getInstance(true).init();
		DatabaseManager.getInstance(true).settingsDM.readerMode = SettingsDM.READER_MODE_MANUAL;
		new SettingsDAOImpl().update(DatabaseManager.getInstance(true).settingsDM);
	}

	@After
	public void tearDown() throws Exception {
		// Closing the reader ends its loading threads, which would otherwise write into the next
		// test's database.
		if (opened != null) {
			// The activity is destroyed before waiting, so the named threads get the chance to
			// end.
			opened.pause().stop().destroy();
			// A copy is made because the list from Arrays.asList cannot grow.
			List<String> all = new ArrayList<>(LOADING);
			all.addAll(Arrays.asList("FetchImageTask", "UpdateRenderer", "TimerHandler"));
			endOf(all);
		}
		Device.stop();
	}

	private ReaderActivity open(Intent intent) {
		// Kept in the field so tearDown can close the reader even when the test fails.
		opened = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		return opened.get();
	}

	/**
	 * The dialog line last set. Robolectric's ViewAnimator shadow counts the shown child on its
	 * own, so the real TextSwitcher writes every line into its second child.
	 */
	private static String line(ReaderActivity reader) {
		TextSwitcher switcher = (TextSwitcher) reader.findViewById(R.id.dialogLineEditText);
		return ((TextView) switcher.getChildAt(1)).getText().toString();
	}

	/** Whether the reader's background MediaPlayer is set and playing. */
	private static boolean backgroundMusicPlays(ReaderActivity reader) throws Exception {
		// Both fields are private, so reflection reads backgroundSound and then its player field,
		// and a null at either step counts as not playing.
		Field sound = ReaderActivity.class.getDeclaredField("backgroundSound");
		sound.setAccessible(true);
		Object background = sound.get(reader);
		if (background == null) {
			return false;
		}
		Field player = background.getClass().getDeclaredField("player");
		player.setAccessible(true);
		MediaPlayer music = (MediaPlayer) player.get(background);
		return music != null && music.isPlaying();
	}

	/** Lists the comics, opens issue 1's pages and taps page 1, as a user does. */
	private ReaderActivity openFirstPage() throws Exception {
		final MainActivity comicsTab = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.waitFor(() -> StartExample.comicsShown(comicsTab).contains("Closing Time"));
		Intent intent = new Intent(comicsTab, ComicPagesActivity.class);
		intent.putExtra(ComicPagesActivity.COMIC_NAME, "Leti Adventures");
		// The local issue row whose serverId is 1 is looked up, because the pages activity takes
		// the local id.
		intent.putExtra(ComicPagesActivity.COMIC_ISSUE_ID, new ComicIssueDAOImpl().readField("serverId", 1).get(0).id);
		final ComicPagesActivity pages = Robolectric.buildActivity(ComicPagesActivity.class, intent).setup().get();
		// Four pages in the adapter means the issue's pages have been fetched, so page 1 can be
		// tapped.
		Device.waitFor(() -> ((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount() == 4);
		((ViewPager) pages.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.pageCoverImage).performClick();
		// The tap only records an intent under Robolectric, so that intent is reused to build the
		// reader under this test's control.
		return open(shadowOf(pages).getNextStartedActivity());
	}

	/** The reader's threads that end on their own once their step is done. */
	private static final List<String> LOADING = Arrays.asList("UserNavigationHandler", "FetchComicPageDetails",
		"FetchAdditionalPagesAndTheirDetailsTask", "DownloadComicSoundsTask", "DialogLineLoading");

	/** Waits until the reader's last move, and the page fetches it started, have finished. */
	private static void moveDone() throws Exception {
		endOf(LOADING);
	}

	private static void endOf(List<String> threadNames) throws Exception {
		Device.waitFor(() -> {
			// Threads are matched by name across the whole JVM, so any live thread with one of
			// these names keeps the wait going.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.isAlive() && threadNames.contains(thread.getName())) {
					return false;
				}
			}
			return true;
		});
		Device.settle();
	}

	/** A right-to-left fling across the panel. */
	private static void swipe(ReaderActivity reader) {
		View panel = reader.findViewById(R.id.panelImageVIew);
		long t = SystemClock.uptimeMillis();
		// The touch goes down at x 600, moves to 350 and lifts at 100 on the same y within 80 ms,
		// a quick 500 px leftward stroke.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 200, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 350, 200, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	@Test
	public void theReaderShowsTheFirstLineWithItsHeadAndASwipeShowsTheNext() throws Exception {
		final ReaderActivity reader = openFirstPage();
		Device.waitFor(() -> line(reader).equals("Hello, city! I am Leti."));

		assertEquals("SWIPE", ((TextView) reader.findViewById(R.id.readModeButton)).getText().toString());
		assertNotNull(((ImageView) reader.findViewById(R.id.dialogHeadImageView)).getDrawable());
		assertEquals("Page 1 of 4", ((TextView) reader.findViewById(R.id.pageInfoTV)).getText().toString());
		// Both sound files must be on disk after opening the first page, even before any line that
		// uses them.
		assertTrue(Filesystem.getFileHandle("bg.wav", Filesystem.Directory.COMIC_SOUNDS_DIR).exists());
		assertTrue(Filesystem.getFileHandle("knock.wav", Filesystem.Directory.COMIC_SOUNDS_DIR).exists());
		// The issue's background music, bg.wav, plays once the reader is back in front.
		opened.pause().resume();
		assertTrue(backgroundMusicPlays(reader));

		swipe(reader);
		Device.waitFor(() -> line(reader).equals("Welcome, Leti. Mind the traffic."));
	}

	@Test
	public void theLastLineOfTheLastPageReturnsToThePages() throws Exception {
		// Every page of the issue is free to read.
		server.execute("UPDATE comicpagedm SET locked = 1");
		final ReaderActivity reader = openFirstPage();
		Device.waitFor(() -> line(reader).equals("Hello, city! I am Leti."));
		// moveDone runs before each swipe so the swipe never lands while the last move's fetches
		// are still running.
		for (String next : new String[] {"Welcome, Leti. Mind the traffic.", "Who is knocking at the door?",
				"It is your cousin from the village.", "Then the story begins."}) {
			moveDone();
			swipe(reader);
			Device.waitFor(() -> line(reader).equals(next));
		}

		moveDone();
		// This swipe follows the fifth and last line. It must finish the reader, return to the
		// pages, and leave one bookmark on the server and one locally.
		swipe(reader);
		Device.waitFor(reader::isFinishing);
		assertEquals(ComicPagesActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		// The bookmark upload finishes on its own time, so the server row is awaited rather than
		// read at once.
		Device.waitFor(() -> server.query("SELECT * FROM comicbookmarkdm WHERE comicIssueId = 1").size() == 1);
		assertEquals(1, new ComicBookmarkDAOImpl().readAll().size());
	}

	@Test
	public void theReaderSharesTheLineOnFacebookAndTwitter() throws Exception {
		final ReaderActivity reader = openFirstPage();
		Device.waitFor(() -> line(reader).equals("Hello, city! I am Leti."));

		reader.findViewById(R.id.fbLike).performClick();
		ComicPagesActivityTest.shownWith(R.id.fbShare).findViewById(R.id.fbShare).performClick();
		ComicPagesActivityTest.clickButton(ComicPagesActivityTest.lastShown(), "Share");
		assertEquals("Share successful.", ShadowToast.getTextOfLatestToast());

		reader.findViewById(R.id.twitterFollow).performClick();
		ComicPagesActivityTest.shownWith(R.id.twShare).findViewById(R.id.twShare).performClick();
		Device.waitFor(() -> "Twitter app not found".equals(ShadowToast.getTextOfLatestToast()));
		String link = (String) server.query("SELECT url_googleplay FROM twittersharedm").get(0).get("url_googleplay");
		// The link names page 1, dialog 1, comic 1 and issue 1, matching the first line shown.
		assertEquals("wts://shujaazonline/read?pageId%3D1%26dialogId%3D1%26comicId%3D1%26issueId%3D1", link);
	}

	@Test
	public void theSoundAndModeButtonsFlipTheirStoredSettings() throws Exception {
		final ReaderActivity reader = openFirstPage();
		Device.waitFor(() -> line(reader).equals("Hello, city! I am Leti."));
		ImageView sound = (ImageView) reader.findViewById(R.id.soundToggle);

		sound.performClick();

		// Each tap flips the stored flag and swaps the icon, so a second tap must restore ON.
		assertEquals(SettingsDM.READER_BACKGROUND_MUSIC_OFF, ((SettingsDM) new SettingsDAOImpl().readAll().get(0)).renderBackgroundMusicFlag);
		assertEquals(R.drawable.sound_delete, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertEquals(SettingsDM.READER_BACKGROUND_MUSIC_ON, ((SettingsDM) new SettingsDAOImpl().readAll().get(0)).renderBackgroundMusicFlag);

		reader.findViewById(R.id.readModeButton).performClick();
		// Settling is needed before the mode button is read, while the sound toggle is checked
		// without it.
		Device.settle();
		assertEquals("AUTO", ((TextView) reader.findViewById(R.id.readModeButton)).getText().toString());
		assertEquals(SettingsDM.READER_MODE_AUTO, ((SettingsDM) new SettingsDAOImpl().readAll().get(0)).readerMode);
	}

	@Test
	public void aSharedReaderLinkOpensAtItsLine() throws Exception {
		Intent link = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		// The link names page 2, dialog 3, comic 1 and issue 1, and the reader opens from it
		// alone, without going through the lists.
		link.putExtra("URL", "wts://shujaazonline/read?pageId%3D2%26dialogId%3D3%26comicId%3D1%26issueId%3D1");
		final ReaderActivity reader = open(link);
		// Turned while the link's records are still being fetched.
		opened.saveInstanceState(new Bundle());

		// Even after the state save, the line and page shown must come from the link.
		Device.waitFor(() -> line(reader).equals("Who is knocking at the door?"));
		assertTrue(((TextView) reader.findViewById(R.id.pageInfoTV)).getText().toString().startsWith("Page 2 of "));
	}

	@Test
	public void theReaderShowsItsLinesWhenTheSoundsCannotBeFetched() throws Exception {
		// Dropping the sounds table makes only the sound fetch fail, and the lines must still
		// appear.
		server.execute("DROP TABLE comicsoundm");

		final ReaderActivity reader = openFirstPage();

		Device.waitFor(() -> line(reader).equals("Hello, city! I am Leti."));
	}

	@Test
	public void aPageTheServerDoesNotHaveShowsTheReaderError() throws Exception {
		// Page 1 loses all its lines and panels, so the reader has nothing to show and is expected
		// to open a dialog titled Comic Reader Error.
		server.execute("DELETE FROM dialoglinedm WHERE comicPageID = 1");
		server.execute("DELETE FROM comicpaneldm WHERE comicPageID = 1");

		final ReaderActivity reader = openFirstPage();

		Device.waitFor(() -> {
			// Every shown dialog is scanned, so the error dialog is found whichever dialog was
			// shown last.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				View title = dialog.findViewById(R.id.title);
				if (title instanceof TextView && ((TextView) title).getText().toString().equals("Comic Reader Error")) {
					return true;
				}
			}
			return false;
		});
	}
}
