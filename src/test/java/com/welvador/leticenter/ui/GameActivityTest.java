/*
 * Exercises the games list screen with Robolectric against the server from Device.start. titles
 * collects the visible game titles from the gamesList layout, and Device.waitFor polls it to
 * detect each loaded page. The tests cover paging on scroll, showing cached games while
 * Device.serverDown is in effect, and starting MainActivityGame on a tap.
 */
package com.welvador.leticenter.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvador.leticenter.Device;
import com.welvador.leticenter.intel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	@After
	public void tearDown() throws Exception {
		Device.stop();
	}

	private static List<String> titles(GameActivity games) {
		List<String> titles = new ArrayList<String>();
		LinearLayout list = (LinearLayout) games.findViewById(R.id.gamesList);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.gameTitle);
			// Only children holding a gameTitle view are counted, so any other row in the layout
			// does not change the sizes asserted.
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void listsTheFirstPageThenTheNextAfterAScrollToTheBottom() throws Exception {
		final GameActivity games = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Pages of 5 arrive while the whole list is on screen, then stop.
		Device.waitFor(() -> titles(games).size() == 10);
		// Settling after the count reaches ten gives any further page a chance to arrive, so the
		// size check proves loading stopped rather than catching it mid-way.
		Device.settle();
		assertEquals("SHAKA RISING", titles(games).get(0));
		assertEquals(10, titles(games).size());

		ObservableScrollView scrollView = (ObservableScrollView) games.findViewById(R.id.scrollView);
		View list = games.findViewById(R.id.gamesList);
		// Scrolling until the list's bottom meets the scroll view's bottom edge asks for the next
		// page, and the server then supplies two more titles, giving 12.
		scrollView.scrollTo(0, list.getBottom() - scrollView.getHeight());
		Device.waitFor(() -> titles(games).size() == 12);

		assertEquals("LAST LEGEND", titles(games).get(11));
	}

	@Test
	public void cachedGamesShowWithTheServerDown() throws Exception {
		ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
		Device.waitFor(() -> titles(first.get()).size() == 10);
		// The first activity is fully destroyed before the server goes down, so the second one can
		// only get its ten titles from what the first one stored.
		first.pause().stop().destroy();

		Device.serverDown();
		GameActivity games = Robolectric.buildActivity(GameActivity.class).setup().get();

		// There is no waitFor here, so the cached titles must already be present when setup
		// returns.
		assertEquals(10, titles(games).size());
	}

	@Test
	public void tappingAGameStartsTheGame() throws Exception {
		final GameActivity games = Robolectric.buildActivity(GameActivity.class).setup().get();
		Device.waitFor(() -> titles(games).size() >= 5);

		((LinearLayout) games.findViewById(R.id.gamesList)).getChildAt(1).performClick();

		// The click has to start MainActivityGame, which is read from the intent the activity
		// tried to launch.
		assertEquals(MainActivityGame.class.getName(),
			shadowOf(games).getNextStartedActivity().getComponent().getClassName());
	}
}
