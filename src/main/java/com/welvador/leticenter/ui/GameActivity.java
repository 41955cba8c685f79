/*
 * Shows a scrolling list of games, first from the local database sorted by displayOrder ascending,
 * then in pages fetched from the server. onStart fills the list from local rows and calls
 * fetchGames, which starts a background request only when the list bottom is reached or the whole
 * list fits on screen, and no load is running or finished. Fetched records not yet stored locally,
 * matched by serverId, are inserted into the database and appended as views, then fetchGames runs
 * again so loading continues until the screen is filled or the server returns an empty page. The
 * flags mIsLoading and mIsAllLoaded are shared between these steps and are only written on the UI
 * thread.
 */
package com.welvador.leticenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NReadFK;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.dao.GameDAO;
import com.welvador.leticenter.persist.dao.impl.GameDAOImpl;
import com.welvador.leticenter.persist.models.GameDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.ui.model.GameItem;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends Activity {
	public static final String TAG = "GameActivity";
	private LinearLayout mGamesList;
	private ObservableScrollView mScrollView;
	/**
	 * One spinner row, inflated once, which is appended to the end of the list while a fetch runs
	 * and removed when its result arrives.
	 */
	private View mLoadingView;
	/**
	 * Set once the server returns an empty page, after which fetchGames never starts another task
	 * for this activity instance.
	 */
	private boolean mIsAllLoaded = false;
	/**
	 * True while a fetch task is in flight, so a second scroll event cannot start an overlapping
	 * request or add the loading view twice.
	 */
	private boolean mIsLoading = false;
	private Typeface titleFont = null;
	private Typeface descFont = null;
	private Typeface btFont = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		titleFont = Typeface.createFromAsset(getAssets(), "Signoria Bold.ttf");
		descFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "ClearSans-Regular.ttf");
		btFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "ClearSans-Bold.ttf");
		mGamesList = (LinearLayout) findViewById(R.id.gamesList);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching so it gets the list's layout params but stays off screen
		// until a fetch begins.
		mLoadingView = inflater.inflate(R.layout.loading_view, mGamesList, false);
		ProgressBar spinner = (ProgressBar) mLoadingView.findViewById(R.id.progressBar);
		spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#c4c4c4"), PorterDuff.Mode.MULTIPLY);
		mScrollView = (ObservableScrollView) findViewById(R.id.scrollView);
		mScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Positive dy means downward scrolling, e.g. y 900 and oldy 880 give 20 and allow
				// a fetch, while scrolling back up from the bottom does not.
				int dy = y - oldy;
				// Load more games when scrolling down reaches the bottom of the list
				if (isScrollViewBottom() && dy > 0) {
					fetchGames();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.app_id));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Skips reloading when the activity is restarted with its rows still present, which would
		// otherwise add every game a second time.
		if (mGamesList.getChildCount() == 0) {
			List<ModelDM> gamesList = new GameDAOImpl().readAll("displayOrder", " ASC");
			if (!gamesList.isEmpty()) {
				mIsLoading = true;
				for (ModelDM modelDM : gamesList) {
					GameDM gameDM = (GameDM) modelDM;
					addGameItem(new GameItem(gameDM.id, gameDM.title, gameDM.description, gameDM.coverImage, gameDM.downloadLink, gameDM.appId));
				}
				mIsLoading = false;
				fetchGames();
			} else {
				fetchGames();
			}
		}
		EasyTracker.getInstance(this).activityStart(this);
	}

	private boolean isAllGamesVisible() {
		Rect scrollBounds = new Rect();
		mScrollView.getHitRect(scrollBounds);
		// True only when the whole list is on screen. getLocalVisibleRect overwrites scrollBounds
		// with the list's visible part.
		return mGamesList.getLocalVisibleRect(scrollBounds) && scrollBounds.height() == mGamesList.getHeight();
	}

	private void fetchGames() {
		// The second case covers a list shorter than the screen, where no scroll event can ever
		// happen to trigger the next page.
		boolean readMoreGames = isScrollViewBottom() || isAllGamesVisible();
		if (readMoreGames && !mIsAllLoaded && !mIsLoading) {
			new FetchGamesAsyncTask().execute();
		}
	}

	private class FetchGamesAsyncTask extends AsyncTask<Void, Void, List<ServerDM>> {
		@Override
		protected void onPreExecute() {
			mGamesList.addView(mLoadingView, mGamesList.getChildCount());
			mIsLoading = true;
		}

		@Override
		protected List<ServerDM> doInBackground(Void... params) {
			GameDAO gameDAO = new GameDAOImpl();
			List<ModelDM> localGamesList = gameDAO.readAll();
			// The local row count is passed to the request as its start index, so with 7 stored
			// games the server is asked for records from index 7 onward.
			int serverStartIndex = localGamesList.size();
			List<String> fieldNames = new ArrayList<String>();
			fieldNames.add(com.welvador.leticenter.server.persist.models.GameDM.PLATFORM);
			fieldNames.add(com.welvador.leticenter.server.persist.models.GameDM.OWNER_ID);
			List<Object> fieldValues = new ArrayList<Object>();
			fieldValues.add(com.welvador.leticenter.server.persist.models.GameDM.DROID_GAME);
			fieldValues.add(PersistConstants.OWNER_ID);
			NRequest readFKRequest = new NReadFK(fieldNames, fieldValues, "displayOrder", 0, serverStartIndex, 5, PersistConstants.GAMEDM_TYPE);
			NRequest.HandleRequestRet response = readFKRequest.handleRequest();
			// A null response becomes a null result, which processFetchedGames treats as a failed
			// fetch: the spinner goes away but mIsAllLoaded stays false, so a later scroll
			// retries.
			if (response != null) {
				return response.readRecords;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<ServerDM> result) {
			processFetchedGames(result);
		}
	}

	private void processFetchedGames(List<ServerDM> fetchedGames) {
		// The loading row is removed before new items are appended, so it never ends up between
		// game rows.
		mGamesList.removeView(mLoadingView);
		mIsLoading = false;
		// Null means the request failed and is simply dropped, while an empty list means the
		// server has nothing more and ends all further fetching.
		if (fetchedGames == null) {
			return;
		} else if (fetchedGames.isEmpty()) {
			mIsAllLoaded = true;
			return;
		}
		GameDAO gameDao = new GameDAOImpl();
		for (int i = 0; i < fetchedGames.size(); i++) {
			com.welvador.leticenter.server.persist.models.GameDM serverGameDm = (com.welvador.leticenter.server.persist.models.GameDM) fetchedGames.get(i);
			// We check if we already have the game in the local DB
			List<ModelDM> gameInDb = gameDao.readForeignKey("serverId", serverGameDm.id);
			if (gameInDb.isEmpty()) {
				GameDM localGameDm = new GameDM();
				localGameDm.serverId = serverGameDm.id;
				localGameDm.description = serverGameDm.description;
				localGameDm.title = serverGameDm.title;
				localGameDm.coverImage = serverGameDm.coverImage;
				localGameDm.downloadLink = serverGameDm.downloadLink;
				localGameDm.displayOrder = serverGameDm.displayOrder;
				localGameDm.appId = serverGameDm.appId;

				// Add to DB
				gameDao.create(localGameDm);
				// Add to UI
				addGameItem(new GameItem(localGameDm.id, localGameDm.title, localGameDm.description, localGameDm.coverImage, localGameDm.downloadLink,
						localGameDm.appId));
			}
		}
		// continue fetching games
		fetchGames();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private boolean isScrollViewBottom() {
		int scrollViewHeight = mScrollView.getHeight();
		int scrollY = mScrollView.getScrollY();
		int viewBottom = mGamesList.getBottom();
		int bottom = scrollY + scrollViewHeight;
		// Exact equality is required, e.g. viewport height 800 scrolled to 1200 against a list
		// bottom of 2000 counts, but stopping at 1199 does not.
		return (bottom == viewBottom);
	}

	private void addGameItem(final GameItem gameItem) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gameView = inflater.inflate(R.layout.game_view, mGamesList, false);
		// Setup clicks and default texts
		TextView ratingCount = (TextView) gameView.findViewById(R.id.ratingCountTV);
		TextView gameTitle = (TextView) gameView.findViewById(R.id.gameTitle);

		TextView gameDesc = (TextView) gameView.findViewById(R.id.desc);
		final ImageView gameImageView = (ImageView) gameView.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) gameView.findViewById(R.id.progressBar);
		spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#c4c4c4"), PorterDuff.Mode.MULTIPLY);

		gameTitle.setTypeface(titleFont);
		gameDesc.setTypeface(descFont);
		ratingCount.setTypeface(descFont);
		gameTitle.setText(gameItem.gameTitle.toUpperCase());
		gameDesc.setText(gameItem.gameDescription);

		// A saved bitmap is shown at once; otherwise the image loads on a background thread and
		// the spinner stays visible until a bitmap arrives.
		final Bitmap gameImage = gameItem.getSavedGameImage();
		if (gameImage == null) {
			// Set the item image on a separate thread
			final AsyncTask<Void, Void, Bitmap> at = new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					return gameItem.getGameImage();
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					setGameImage(result);
				}

				@Override
				protected void onCancelled(Bitmap result) {
					setGameImage(result);
				}

				private void setGameImage(Bitmap gameImage) {
					// A null bitmap leaves the spinner running and the image empty, with no retry.
					if (gameImage != null) {
						gameImageView.setImageBitmap(gameImage);
						spinner.setVisibility(View.GONE);
					}
				}
			};
			at.execute();
		} else {
			gameImageView.setImageBitmap(gameImage);
			spinner.setVisibility(View.GONE);
		}
		gameView.findViewById(R.id.fbLike).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		gameView.findViewById(R.id.twitterFollow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Every row opens the same MainActivityGame screen with a key click sound, and the intent
		// carries no data about which game was tapped.
		gameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager audioManager = (AudioManager) Application.getInstance().getSystemService(Context.AUDIO_SERVICE);
				audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
				Intent i = new Intent(GameActivity.this, MainActivityGame.class);
				startActivity(i);
			}
		});
		// Appending at the current child count keeps rows in the order added: local rows by
		// displayOrder first, then each server page.
		mGamesList.addView(gameView, mGamesList.getChildCount());
	}
}
