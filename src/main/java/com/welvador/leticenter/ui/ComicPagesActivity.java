package com.welvador.leticenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NCreate;
import com.welvador.leticenter.network.requests.NRead;
import com.welvador.leticenter.network.requests.NReadFK;
import com.welvador.leticenter.network.requests.NReadQuery;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.dao.ComicBookmarkDAO;
import com.welvador.leticenter.persist.dao.ComicDAO;
import com.welvador.leticenter.persist.dao.ComicIssueDAO;
import com.welvador.leticenter.persist.dao.ComicPageDAO;
import com.welvador.leticenter.persist.dao.DAO;
import com.welvador.leticenter.persist.dao.TwitterShareDAO;
import com.welvador.leticenter.persist.dao.impl.ComicBookmarkDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPageDAOImpl;
import com.welvador.leticenter.persist.dao.impl.TwitterShareDAOImpl;
import com.welvador.leticenter.persist.models.ComicBookmarkDM;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ComicIssueDM;
import com.welvador.leticenter.persist.models.ComicPageDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.TwitterShareDM;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.ServerDM;
import com.welvador.leticenter.sync.SyncManager;
import com.welvador.leticenter.ui.model.ComicPageItem;
import com.welvador.leticenter.util.ErrorHandler;
import com.welvador.leticenter.util.GoogleAnalyticsHelper;
import com.welvador.leticenter.util.Logger;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicPagesActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Log tag, also passed to ErrorHandler when URL encoding fails in handleTwitterShare.
	 */
	public static final String TAG = "ComicPagesActivity";

	/**
	 * Intent extra keys read by the normal entry path in onStart; the value under UNLOCK_PAGE_NO
	 * is a 1-based page number that loadRecords jumps to before opening the share dialog for it
	 * once.
	 */
	public static final String COMIC_NAME = "COMIC_NAME";
	public static final String COMIC_ISSUE_ID = "COMIC_ISSUE_ID";
	public static final String UNLOCK_PAGE_NO = "UNLOCK_PAGE_ID";

	/**
	 * The pager and indicator are bound in onCreate; the indicator must be told of adapter changes
	 * separately through notifyDataSetChanged.
	 */
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private ComicPageFragmentAdapter mAdapter;

	/**
	 * Set only when the server returns an empty batch, after which fetchComicPages never starts
	 * another request for this activity instance.
	 */
	private boolean mIsAllLoaded = false;
	/**
	 * Guards fetchComicPages against starting a second fetch while one is running or while
	 * loadRecords is still adding items.
	 */
	private boolean mIsLoading = false;
	/**
	 * Zero-based adapter position of the selected page; the share callbacks unlock this item and
	 * the one after it.
	 */
	private int mCurrentPage = 0;

	/**
	 * Comic name shown in the title and passed to every ComicPageItem; it comes from the intent or
	 * the deep-link query, not from mComicDM.
	 */
	private String mComicName;
	private ComicDM mComicDM;
	/**
	 * Local database id of the issue, while mComicIssueDM.serverId is the id used in server
	 * requests.
	 */
	private int mComicIssueId;
	private ComicIssueDM mComicIssueDM;

	/**
	 * True when the issue's displayOrder is 1; pages 1 and 2 of that issue are stored unlocked
	 * when fetched from the server.
	 */
	private boolean mIsFirstComicIssue;
	/**
	 * Null when the comic has no local bookmark; the bookmark's issue and page models are filled
	 * only when it exists, so code reading them checks mComicBookmarkDM or lastPageRead first.
	 */
	private ComicBookmarkDM mComicBookmarkDM;
	private ComicIssueDM mComicBookmarkIssueDM;
	private ComicPageDM mComicBookmarkPageDM;
	
	/**
	 * Created by registerSmsContentObserver when an SMS share starts and set back to null when
	 * unregistered, so at most one observer is registered at a time.
	 */
	private SmsObserver mSmsSentObserver;
	
	/**
	 * Loaded once in onCreate and reused by setTitles and the indicator.
	 */
	private Typeface comicTitleFont = null;
	private Typeface issueTitleFont = null;
	private Typeface descFont = null;
	
	/**
	 * Server id of the page named by a push notification, or 0 for other entry paths; it decides
	 * which page becomes current and whether the bookmark's next page counts as pushed.
	 */
	private int mPushedPageId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts a record sync on every creation, before the layout is set.
		SyncManager.syncRecords(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comic_pages);
		
		// Typeface Init
		comicTitleFont = Typeface.createFromAsset(getAssets(), "Signoria Bold.ttf");
		// The fonts are loaded before setTitles can run, since onStart, which calls it, only
		// follows onCreate.
		issueTitleFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "Signoria Regular.ttf");
		descFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "ClearSans-Regular.ttf");
		
		// Views Init
		ProgressBar spinner = (ProgressBar) findViewById(R.id.progressBar);
		// Tints the indeterminate spinner drawable with a light grey multiply filter.
		spinner.getIndeterminateDrawable().setColorFilter(
				Color.parseColor("#c4c4c4"), PorterDuff.Mode.MULTIPLY);
		
		// Starts empty; loadRecords fills it from the database and processFetchedComicPages
		// appends server batches.
		mAdapter = new ComicPageFragmentAdapter(
				getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// TitlePageIndicator is bound to the pager, so page changes reach the listener set on the
		// indicator below.
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setTypeface(descFont);
		indicator.setViewPager(mPager);
		indicator.setSelectedColor(Color.BLACK);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		indicator.setFooterColor(getResources().getColor(R.color.charcoalGrey));
		mIndicator = indicator;

		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Compares the new position with the previous one to tell a forward swipe from a
				// backward one.
				int movedSteps = position - mCurrentPage;

				// Only a forward move into the last two positions triggers a fetch: with 10 items,
				// moving from 7 to 8 gives 8 >= 8 and a step of 1, so more pages load, while
				// moving back from 9 to 8 does not.
				if (position >= mAdapter.getCount() - 2 && movedSteps > 0) {
					fetchComicPages();
				}

				// Updated after the check, since movedSteps needs the old position.
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports app activation to the Facebook SDK on every resume, using the app id string
		// resource.
		AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.app_id));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the analytics session opened by activityStart at the end of onStart.
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than the Twitter share is handed to the active Facebook session, which
		// completes the login that publishFeedDialog may start.
		if (requestCode != TWITTER_SHARE_REQUEST_CODE)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		// A cancelled or failed result unlocks nothing; only RESULT_OK from the Twitter share
		// continues.
		if (resultCode != Activity.RESULT_OK)
			return;
		
		if (requestCode == TWITTER_SHARE_REQUEST_CODE) {
			// The share dialog was opened for the page at mCurrentPage, so that page and the one
			// after it are unlocked, the same pair the Facebook and SMS paths unlock.
			ComicPageItem pageItem = mAdapter
					.getComicPageItem(mCurrentPage);
			pageItem.setLocked(false);

			// The next item is unlocked only when it exists: with 10 items and mCurrentPage 9, 10
			// > 10 is false and only the current page opens.
			if (mAdapter.getCount() > mCurrentPage + 1)
				mAdapter.getComicPageItem(mCurrentPage + 1).setLocked(false);

			mAdapter.notifyDataSetChanged();

			// Saving nxtPagePushed keeps the page unlocked when loadRecords runs again, because it
			// treats the bookmark's next page as open when this flag is 1.
			mComicBookmarkDM.nxtPagePushed = 1;
			new ComicBookmarkDAOImpl().update(mComicBookmarkDM);

			// Opening the reader also finishes this activity.
			openPageOnReader(pageItem);
		}
	}

	/**
	 * Builds a dialog asking the user to share or wait; the wait date comes from getAvailableDate,
	 * which needs mComicBookmarkPageDM to be set.
	 */
	private void showShareToUnlockPageDialog(ComicPageItem pageItem) {
		// Inflate the layout for the dialog
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(R.layout.share_unlock_dialog,
				null, false);
		
		Typeface titleFont = Typeface.createFromAsset(getAssets(), "Signoria Bold.ttf");
		Typeface btFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "ClearSans-Regular.ttf");
		
		TextView titleTV = (TextView) dialogView.findViewById(R.id.title);
		titleTV.setTypeface(titleFont);
		// With a date the message ends in, for example, "wait until Mar 3rd."; with no date it
		// ends in "wait until later."
		String message = "Please share to read this page now or wait until ";
		String availableDate = getAvailableDate(pageItem);
		message += availableDate == null ? "later." : availableDate + ".";
		TextView msgTV = (TextView) dialogView.findViewById(R.id.messageTV);
		msgTV.setTypeface(btFont);
		msgTV.setText(message);
		TextView smsShareTV = (TextView) dialogView.findViewById(R.id.smsShareTV);
		smsShareTV.setTypeface(btFont);
		TextView fbShareTV = (TextView) dialogView.findViewById(R.id.fbShareTV);
		fbShareTV.setTypeface(btFont);
		TextView twShareTV = (TextView) dialogView.findViewById(R.id.twShareTV);
		twShareTV.setTypeface(btFont);
		
		// The dialog window takes 90% of the smaller display side: on a 1080 by 1920 display w is
		// 972 and h is 1728, so the width is 972 in either orientation.
		final Dialog dialog = new Dialog(ComicPagesActivity.this,
				R.style.transparent_dialog) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
				
						int w = (int) (Application.getInstance().getDisplayWidth() * 0.9);
						int h = (int) (Application.getInstance()
								.getDisplayHeight() * 0.9);
				
						int width = w > h ? h : w;
				
						getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
					}
		};

		// Each share button dismisses the dialog before starting its share, then logs an analytics
		// event whose label is the issue name with spaces replaced by underscores.
		dialogView.findViewById(R.id.twShare).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						handleTwitterShare();
						GoogleAnalyticsHelper.handleEvent(ComicPagesActivity.this, "comic_pages", "button_press", "tw_share_"+mComicIssueDM.name.replace(' ', '_'));
					}
		});
		
		dialogView.findViewById(R.id.smsShare).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The SMS text is the comic's smsButtonAction field, handed unchanged to
						// sendSMSMessage.
						sendSMSMessage(mComicDM.smsButtonAction);
						GoogleAnalyticsHelper.handleEvent(ComicPagesActivity.this, "comic_pages", "button_press", "sms_share_"+mComicIssueDM.name.replace(' ', '_'));
					}
		});
		
		dialogView.findViewById(R.id.fbShare).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						publishFeedDialog();
						GoogleAnalyticsHelper.handleEvent(ComicPagesActivity.this, "comic_pages", "button_press", "fb_share_"+mComicIssueDM.name.replace(' ', '_'));
					}
		});

		dialog.setContentView(dialogView);
		dialog.show();
	}

	public void openPageOnReader(final ComicPageItem pageItem) {
		// The analytics label joins comic name, issue name and page number, then turns every space
		// into an underscore, for example "Hero_Issue_1_page_3_selected".
		GoogleAnalyticsHelper.handleEvent(this, "comic_pages", "button_press", (mComicName + " "+mComicIssueDM.name+" page " + pageItem.getPageNo()+" selected").replace(' ', '_'));
		Intent intent = new Intent(ComicPagesActivity.this, ReaderActivity.class);

		int pageId = pageItem.getId();

		// When the page is the issue's last page read, it is passed under
		// ReaderActivity.CONTINUE_READING_PAGE_ID; any other page goes under the "id" extra.
		if (mComicIssueDM.lastPageRead == pageId)
			intent.putExtra(ReaderActivity.CONTINUE_READING_PAGE_ID, pageId);
		else
			intent.putExtra("id", pageId);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so leaving the reader does not return
		// here.
		finish();
	}

	/**
	 * Offers the share dialog only for pages just past the bookmark: pages +1 and +2 in the same
	 * issue, pages 1 and 2 of the next issue when the bookmark is on its issue's last page, or
	 * page 1 of the next issue when the bookmark is on the second to last page. For example, a
	 * bookmark on page 20 of a 21-page issue with displayOrder 3 allows page 1 of issue 4. Because
	 * of short-circuiting, the bookmark issue and page models are read only when mComicBookmarkDM
	 * is not null.
	 */
	public void handleOnOpeningLockedPage(ComicPageItem pageItem) {
		if ((mComicBookmarkDM != null)
				&& ((mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder
						&& (pageItem.getPageNo() == mComicBookmarkPageDM.displayOrder + 1 || pageItem
								.getPageNo() == mComicBookmarkPageDM.displayOrder + 2))
						|| (mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder + 1
								&& (pageItem.getPageNo() == 1 || pageItem
										.getPageNo() == 2)
								&& mComicBookmarkPageDM.displayOrder == mComicBookmarkIssueDM.pageCount) 
						|| (mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder + 1
								&& pageItem.getPageNo() == 1
								&& mComicBookmarkPageDM.displayOrder + 1 == mComicBookmarkIssueDM.pageCount))) {
			showShareToUnlockPageDialog(pageItem);
		} else {
			// Any other locked page only gets a toast; without a bookmark lastPageRead stays 0 and
			// the user is told to pick page 1 or 2.
			int lastPageRead = 0;
			if (mComicBookmarkPageDM != null) {
				lastPageRead = mComicBookmarkPageDM.displayOrder;
			}

			if (lastPageRead == 0) {
				Toast.makeText(this, "Select Page 1 or 2", Toast.LENGTH_SHORT)
						.show();
			} else {
				// getAvailableDate is reached only when lastPageRead is not 0, which means
				// mComicBookmarkPageDM is set; a null date shows no toast.
				String availableDate = getAvailableDate(pageItem);
				if (availableDate != null) {
					Toast.makeText(this, "Available on " + availableDate,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Measures the distance from the bookmark page by displayOrder and adds the resulting number
	 * of push periods to the issue's last push time, both held in seconds and turned into
	 * milliseconds.
	 */
	private String getAvailableDate(ComicPageItem pageItem) {
		int pageNo = pageItem.getPageNo();
		int lastPageRead = mComicBookmarkPageDM.displayOrder;
		int pageDiff = pageNo - lastPageRead;
		// Pages are released two per push period, so the page distance is halved and rounded up.
		// With pushPeriodSeconds 86400, last read page 4 and page 7: the distance is 3, giving 3/2
		// + 3%2 = 2 periods, so 172800000 ms after the last push. The 1000L comes first so the
		// whole product is computed as a long and cannot overflow int.
		long availableInMillis = 1000L * mComicIssueDM.pushPeriodSeconds * (pageDiff / 2 + pageDiff % 2);
		long availableDateTimeMillis = 1000L * mComicIssueDM.lastPushDateTimeSeconds + availableInMillis;
		String availableDate = null;
		// A total of 0 or less yields null, for example when the last push time and the page
		// distance are both 0; the callers then show "later." or no toast.
		if (availableDateTimeMillis > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(availableDateTimeMillis);
			// Month abbreviation and day come from the default locale and time zone, giving text
			// such as "Mar 3rd".
			SimpleDateFormat month_date = new SimpleDateFormat("MMM");
			String month_name = month_date.format(cal.getTime());
			int day_of_month = cal.get(Calendar.DATE);
			String day_of_month_suffix = getDayNumberSuffix(day_of_month);
			availableDate = month_name + " " + day_of_month
					+ day_of_month_suffix;
		}
		return availableDate;
	}
	
	/**
	 * 11, 12 and 13 take "th" before the last digit is checked, so 12 gives "th" while 22 gives
	 * "nd" and 21 gives "st".
	 */
	private String getDayNumberSuffix(int day) {
		if (day>=11 && day<=13) {
			return "th";
		}
	    switch (day % 10) {
	    case 1:  return "st";
	    case 2:  return "nd";
	    case 3:  return "rd";
	    default: return "th";
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the SMS observer if an SMS share left it registered.
		unRegisterSmsContentObserver();
	}
	
	/**
	 * Registers only when no observer exists, with descendants included so changes below the SMS
	 * content URI also notify; the Handler is created on the calling thread, so onChange runs
	 * there.
	 */
	private void registerSmsContentObserver() {
		if (mSmsSentObserver == null) {
			Uri SMS_STATUS_URI = Uri.parse("content://sms");
			mSmsSentObserver = new SmsObserver(new Handler(), ComicPagesActivity.this);
	        getContentResolver().registerContentObserver(SMS_STATUS_URI, true, mSmsSentObserver);
		}
	}
	
	private void unRegisterSmsContentObserver() {
		if (mSmsSentObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsSentObserver);
			// Clearing the field lets a later SMS share register a fresh observer.
			mSmsSentObserver = null;
		}
	}

	private void sendSMSMessage(String smsText) {
		// The observer is registered before the messaging app starts, so a message sent from it
		// can be seen.
		registerSmsContentObserver();
		
		// On KitKat and later the text goes out through an ACTION_SEND text intent; older versions
		// open an sms: URI with the text in the sms_body extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Share as plain text
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, smsText);
			startActivity(sendIntent);
		} else {
			// Normal message
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", smsText);
			startActivity(sendIntent);
		}
		
	}

	/**
	 * Request code that onActivityResult uses to tell the Twitter share result apart from Facebook
	 * session results.
	 */
	private static final int TWITTER_SHARE_REQUEST_CODE = 1001;
	/**
	 * Keeps one share record per issue: when no local TwitterShareDM exists for the issue, a
	 * record is created on the server in the background, copied locally with the returned server
	 * id, and tweeted; otherwise the stored serverId is tweeted at once.
	 */
	private void handleTwitterShare() {
		final int issueId = mComicIssueDM.id;
		final TwitterShareDAO twitterShareDAO = new TwitterShareDAOImpl();
		List<ModelDM> twitterShareDMList = twitterShareDAO.readField(
				TwitterShareDM.ISSUE_ID, issueId);
		if (twitterShareDMList.isEmpty()) {
			final String title = mComicDM.name + " - " + mComicIssueDM.name;
			// Two extra query parameters are appended to the cover image URL for the shared image.
			final String image_src = mComicIssueDM.coverImageUrl + "&sl=450&sw=840";
			final String name_googleplay = getString(R.string.app_name);
			final String id_googleplay = getPackageName();
			String queryString = ("comicId=" + mComicDM.serverId + "&latestIssueId=" + mComicIssueDM.serverId);
			try {
				// Each name is encoded on its own, so an '&' or '=' in it stays in its value, then
				// the whole query is encoded as a single value. onStart decodes it before
				// splitting, and each value after.
				queryString += "&comicName=" + URLEncoder.encode(mComicDM.name, "UTF-8")
						+ "&latestIssueName=" + URLEncoder.encode(mComicIssueDM.name, "UTF-8");
				queryString = URLEncoder.encode(queryString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java platform, so this branch is not expected
				// to run.
				ErrorHandler.handleError(TAG, 1271, e);
			}
			// The shared link carries the query built above, encoded twice as described.
			final String url_googleplay = "leticenter.gles://studio.example/read?" + queryString;
			final String description = mComicIssueDM.description;
			
			new AsyncTask<Void, Void, Integer>() {
				private Dialog mProgressDialog;
				
				@Override
				protected void onPreExecute() {
					// A progress dialog stays up while the server record is created and is
					// dismissed in onPostExecute.
					mProgressDialog = new ProgressDialog(ComicPagesActivity.this,
							R.style.transparent_dialog, "Please Wait...");
					mProgressDialog.show();
				}
				
				@Override
				protected Integer doInBackground(Void... params) {
					com.welvador.leticenter.server.persist.models.TwitterShareDM twitterShareDM = new com.welvador.leticenter.server.persist.models.TwitterShareDM();
					twitterShareDM.site = "@studio_example";
					twitterShareDM.title = title;
					twitterShareDM.image_src = image_src;
					twitterShareDM.name_googleplay = name_googleplay;
					twitterShareDM.url_googleplay = url_googleplay;
					twitterShareDM.id_googleplay = id_googleplay;
					twitterShareDM.description = description;

					NRequest nReq = new NCreate(twitterShareDM);
					NRequest.HandleRequestRet handleRequestRet = nReq
							.handleRequest();
					// Returns the server record id, or 0 when no response came back.
					return handleRequestRet != null ? handleRequestRet.recordID : 0;
				}
				
				@Override
				protected void onPostExecute(Integer result) {
					mProgressDialog.dismiss();
					
					// Only a positive id counts as success; 0 shows a retry toast and stores
					// nothing.
					if (result > 0) {
						TwitterShareDM localTwitterShareDM = new TwitterShareDM();
						localTwitterShareDM.serverId = result;

						localTwitterShareDM.issueId = issueId;
						localTwitterShareDM.site = "@studio_example";
						localTwitterShareDM.title = title;
						localTwitterShareDM.image_src = image_src;
						localTwitterShareDM.name_googleplay = name_googleplay;
						localTwitterShareDM.url_googleplay = url_googleplay;
						localTwitterShareDM.id_googleplay = id_googleplay;
						localTwitterShareDM.description = description;

						// Storing the record locally makes the next share for this issue skip the
						// server request.
						twitterShareDAO.create(localTwitterShareDM);

						publishTweet(result);
					} else {
						Toast.makeText(getApplicationContext(), "Twitter share failed. Please try again!", Toast.LENGTH_LONG).show();
					}
				}
				
			}.execute();
		} else {
			// The first stored record for the issue is used even if several exist.
			ModelDM twitterShareDM = twitterShareDMList
					.get(0);

			publishTweet(twitterShareDM.serverId);
		}
	}
	
	public void publishTweet(int id) {
		// The link holds the share record id and the current time in milliseconds, so each call
		// produces a different link.
		String shareLink = "http://share.example/twitter.php?id=" + id
				+ "&t=" + System.currentTimeMillis();
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("*/*");
		shareIntent
				.putExtra(Intent.EXTRA_TEXT, shareLink);

		String appName = "twitter";
		final PackageManager pm = getPackageManager();
		// Lists every activity that can handle the send intent, and the loop below picks the first
		// whose activity class name contains "twitter".
		List<?> activityList = pm.queryIntentActivities(shareIntent, 0);
		int len = activityList.size();
		
		Logger.logToConsole("Length: " + len);
		
		for (int i = 0; i < len; i++) {
			ResolveInfo app = (ResolveInfo) activityList.get(i);
			
			Logger.logToConsole("Apps on share list: " + app.activityInfo.name);

			// The match is a case-sensitive substring test on the activity class name, not on the
			// package name.
			if (app.activityInfo.name.contains(appName)) {
				Logger.logToConsole("Found package: " + app.activityInfo.name);
				
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				shareIntent.setComponent(name);
				// Started for a result so onActivityResult can unlock pages when the share returns
				// RESULT_OK.
				startActivityForResult(shareIntent, TWITTER_SHARE_REQUEST_CODE);
				return;
			}
		}
		
		// Reached only when no listed activity matched.
		Toast.makeText(getApplicationContext(), "Twitter app not found", Toast.LENGTH_LONG).show();
	}

	private void publishFeedDialog() {
		// Opens the active Facebook session, allowing the login UI; the feed dialog is shown only
		// once the session reports opened.
		Session.openActiveSession(this, true,
				new Session.StatusCallback() {

					@Override
					public void call(Session session,
							SessionState state, Exception exception) {
						if (session.isOpened()) {
							showFeedDialog();
						}
					}
				});
	}

	private void showFeedDialog() {
		// The post's link holds comic and issue server ids and names; the caption and picture are
		// the site address and the issue cover.
		Bundle params = new Bundle();
		params.putString("name", mComicDM.name + " - "
				+ mComicIssueDM.name);
		params.putString("caption", "http://www.studio.example");
		params.putString("description", mComicIssueDM.description);
		String link = "http://www.studio.example?comicId=" + mComicDM.serverId
				+ "&latestIssueId=" + mComicIssueDM.serverId + "&comicName="
				+ mComicDM.name + "&latestIssueName="
				+ mComicIssueDM.name;
		params.putString("link", link);
		params.putString("picture", mComicIssueDM.coverImageUrl);

		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params)
				.setOnCompleteListener(new OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// Four outcomes: a post id means the story was posted and pages unlock as
						// in the Twitter path; no post id or a cancel exception shows a cancel
						// toast; any other error shows a failure toast.
						if (error == null) {
							// The story was posted, unlock the pages
							final String postId = values
									.getString("post_id");
							if (postId != null) {
								ComicPageItem pageItem = mAdapter
										.getComicPageItem(mCurrentPage);
								// Unlocks the page at mCurrentPage and, when it exists, the page
								// after it, then persists nxtPagePushed so loadRecords keeps them
								// open.
								pageItem.setLocked(false);

								if (mAdapter.getCount() > mCurrentPage + 1)
									mAdapter.getComicPageItem(
											mCurrentPage + 1)
											.setLocked(false);

								mAdapter.notifyDataSetChanged();

								mComicBookmarkDM.nxtPagePushed = 1;
								new ComicBookmarkDAOImpl()
										.update(mComicBookmarkDM);

								openPageOnReader(pageItem);
							} else {
								// User clicked the Cancel button
								Toast.makeText(getApplicationContext(),
										"Share cancelled.",
										Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(getApplicationContext(),
									"Share cancelled.", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Generic, ex: network error
							Toast.makeText(getApplicationContext(),
									"Share failed. Try again.",
									Toast.LENGTH_SHORT).show();
						}
					}

				}).build();
		feedDialog.show();
	}

	private void fetchComicPages() {
		// Loads more when the adapter is empty or the pager sits in the last two positions: with
		// 10 items, item 8 or 9 qualifies and item 7 does not.
		boolean loadMore = false;

		if (mAdapter.getCount() == 0
				|| mPager.getCurrentItem() >= mAdapter.getCount() - 2)
			loadMore = true;

		// No request starts once every page is loaded or while another load is running.
		if (loadMore && !mIsAllLoaded && !mIsLoading) {
			new FetchComicPagesAsyncTask().execute();
		}
	}

	private void processFetchedComicPages(List<ServerDM> fetchedComicPages) {
		// Hides the spinner and clears mIsLoading for every outcome; a null result, meaning no
		// response, leaves mIsAllLoaded false so a later swipe can retry.
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		mIsLoading = false;

		if (fetchedComicPages != null) {
			if (!fetchedComicPages.isEmpty()) {
				ComicPageDAO comicPageDAO = new ComicPageDAOImpl();
				for (int i = 0; i < fetchedComicPages.size(); ++i) {
					com.welvador.leticenter.server.persist.models.ComicPageDM comicPageDM = (com.welvador.leticenter.server.persist.models.ComicPageDM) fetchedComicPages
							.get(i);

					// Pages already stored under the same server id are skipped, so a repeated
					// batch adds no duplicate items.
					List<ModelDM> foundCPDMList = comicPageDAO.readField(
							"serverId", comicPageDM.id);
					if (foundCPDMList.isEmpty()) {
						ComicPageDM localComicPageDM = new ComicPageDM();

						localComicPageDM.serverId = comicPageDM.id;
						localComicPageDM.comicIssueId = mComicIssueDM.id;
						localComicPageDM.coverImageUrl = comicPageDM.coverImageUrl;
						localComicPageDM.panelCount = comicPageDM.panelCount;
						localComicPageDM.dialogueCount = comicPageDM.dialogueCount;
						localComicPageDM.displayOrder = comicPageDM.displayOrder;
						localComicPageDM.locked = comicPageDM.locked;

						// Pages 1 and 2 of the first issue are stored and shown unlocked even when
						// the server marks them locked.
						boolean locked = localComicPageDM.locked == ComicPageDM.LOCKED_ON;
						if ((localComicPageDM.displayOrder == 1 || localComicPageDM.displayOrder == 2)
								&& mIsFirstComicIssue && locked) {
							locked = false;
							localComicPageDM.locked = ComicPageDM.LOCKED_OFF;
						}

						comicPageDAO.create(localComicPageDM);

						// The item takes localComicPageDM.id as read after create.
						ComicPageItem comicPageItem = new ComicPageItem(
								localComicPageDM.id,
								localComicPageDM.comicIssueId,
								localComicPageDM.displayOrder, null,
								localComicPageDM.coverImageUrl,
								mComicIssueDM.name, mComicName, locked);

						// Server pages are requested in displayOrder, so appending keeps adapter
						// position equal to displayOrder minus 1, which loadRecords and
						// setNextPagesPushed rely on.
						mAdapter.add(comicPageItem);
					}
				}

				// The indicator keeps its own view of the adapter and is told of new titles here.
				mIndicator.notifyDataSetChanged();

				// Chains another batch while the pager is still within the last two positions; an
				// empty batch then ends the chain.
				fetchComicPages();
			} else {
				// An empty batch means the server has no more pages for this issue.
				mIsAllLoaded = true;
				mIsLoading = false;
			}
		}

	}

	/**
	 * Loads data only while mComicIssueDM is null, so onStart after an onStop only restarts
	 * analytics. The three entry paths are a deep-link URL extra, push-notification extras with
	 * comic, issue and page server ids, and plain extras with the local issue id.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Read the Comic Information from Bundle
		if (mComicIssueDM == null) {
			Intent intent = getIntent();
			String url = intent.getStringExtra("URL");
			if (url != null) {
				// Everything after '?' is one URL-encoded value, matching how handleTwitterShare
				// encodes the whole query, so it is decoded before splitting on '&' and '=', and
				// each value, encoded on its own there, is decoded after.
				String queryString = url.substring(url.indexOf('?')+1);
				try {
					// If the URL has no '?', indexOf returns -1 and the substring starts at 0, so
					// the whole string is treated as the query.
					queryString = URLDecoder.decode(queryString, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				// After the outer decode, separators inside values are still percent-encoded, so
				// splitting on '&' and '=' gives one key and one value per pair.
				String[] queryParams = queryString.split("&");
				Map<String, String> queryParamsMap = new HashMap<String, String>(); 
				for (String param : queryParams) {
					String[] kV = param.split("=");
					try {
						queryParamsMap.put(kV[0], URLDecoder.decode(kV[1], "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				}
				
				int comicId = Integer.valueOf(queryParamsMap.get("comicId"));
				int issueId = Integer.valueOf(queryParamsMap.get("latestIssueId"));
				
				mComicName = queryParamsMap.get("comicName");
				String comicIssueName = queryParamsMap.get("latestIssueName");
				// Titles appear from the link values right away, before the records finish
				// loading.
				setTitles(mComicName, comicIssueName);
				
				// The task finds or fetches the comic and issue and then calls readComicBookmark
				// and loadRecords from onPostExecute.
				new FetchRecordsTask(comicId, issueId).execute();
			} else {
				int comicId = getIntent().getIntExtra("comicId", 0);
				int comicIssueId = getIntent().getIntExtra("comicIssueId",	0);
				int comicPageId = getIntent().getIntExtra("comicPageId", 0);

				// The push path runs only when all three ids are non-zero; otherwise the extras
				// are read as a normal launch.
				if (comicId != 0 && comicIssueId != 0 && comicPageId != 0) {
					// Read Comic Information by Push notification
					mPushedPageId = comicPageId;
					mComicName = getIntent().getStringExtra("comicName");
					ComicDAO comicDAO = new ComicDAOImpl();
					ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
					// Push extras hold server ids, so the local records are found through their
					// serverId column.
					List<ModelDM> modelDMList = comicDAO.readForeignKey("serverId",
							comicId);
					if (!modelDMList.isEmpty()) {
						mComicDM = (ComicDM) modelDMList.get(0);
					}
					modelDMList = comicIssueDAO.readForeignKey("serverId",
							comicIssueId);
					if (!modelDMList.isEmpty()) {
						mComicIssueDM = (ComicIssueDM) modelDMList.get(0);
						mComicIssueId = mComicIssueDM.id;
					}

					if (mComicDM != null && mComicIssueDM != null) {
						setTitles(mComicName, mComicIssueDM.name);

						// Read the Comic Bookmark
						readComicBookmark();

						// Fetch Pages from the Issue
						loadRecords();
					} else {
						// Without both local records there is nothing to show; returning here also
						// skips the analytics start below.
						finish();
						return;
					}
				} else {
					// Read the Comic Information normally
					ComicDAO comicDAO = new ComicDAOImpl();
					ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();

					mComicName = intent.getStringExtra(COMIC_NAME);
					mComicIssueId = intent.getIntExtra(COMIC_ISSUE_ID, 0);

					// The normal path reads the issue by local id and then its comic through the
					// issue's comicId.
					mComicIssueDM = new ComicIssueDM();
					mComicIssueDM.id = mComicIssueId;
					comicIssueDAO.read(mComicIssueDM);

					mComicDM = new ComicDM();
					mComicDM.id = mComicIssueDM.comicId;
					comicDAO.read(mComicDM);

					if (mComicDM != null && mComicIssueDM != null) {
						setTitles(mComicName, mComicIssueDM.name);

						// Read the Comic Bookmark
						readComicBookmark();

						// Fetch Pages from the Issue
						loadRecords();
					} else {
						finish();
						return;
					}
				}
			}
		}
		// Pairs with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Refreshes the issue's push timing from the server in the background without waiting, then
	 * reads the local bookmark for the comic with its issue and page, and marks the bookmark's
	 * next page pushed when a push notification named exactly that page.
	 */
	private void readComicBookmark() {
		ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The server copy's last push time and push period are written into mComicIssueDM
				// and saved, so getAvailableDate sees them once this task finishes.
				NRequest nReq = new NRead(mComicIssueDM.serverId, PersistConstants.COMICISSUEDM_TYPE);
				NRequest.HandleRequestRet handleRequestRet = nReq
						.handleRequest();

				if (handleRequestRet != null) {
					if (!handleRequestRet.readRecords.isEmpty()) {
						com.welvador.leticenter.server.persist.models.ComicIssueDM serverIssueDM = (com.welvador.leticenter.server.persist.models.ComicIssueDM) handleRequestRet.readRecords.get(0);
						mComicIssueDM.lastPushDateTimeSeconds = serverIssueDM.lastPushDateTimeSeconds;
						mComicIssueDM.pushPeriodSeconds = serverIssueDM.pushPeriodSeconds;
						comicIssueDAO.update(mComicIssueDM);
					}
				}
				return null;
			}

		}.execute();

		// Must be set before any fetched pages are processed, since processFetchedComicPages reads
		// it.
		mIsFirstComicIssue = mComicIssueDM.displayOrder == 1;

		ComicBookmarkDAO comicBookmarkDAO = new ComicBookmarkDAOImpl();
		List<ModelDM> modelDMList = comicBookmarkDAO.readForeignKey("comicId",
				mComicDM.id);
		if (!modelDMList.isEmpty()) {
			// Only the first bookmark found for the comic is used.
			mComicBookmarkDM = (ComicBookmarkDM) modelDMList.get(0);

			mComicBookmarkIssueDM = new ComicIssueDM();
			mComicBookmarkIssueDM.id = mComicBookmarkDM.comicIssueId;
			comicIssueDAO.read(mComicBookmarkIssueDM);

			mComicBookmarkPageDM = new ComicPageDM();
			mComicBookmarkPageDM.id = mComicBookmarkDM.comicPageId;
			ComicPageDAO comicPageDAO = new ComicPageDAOImpl();
			comicPageDAO.read(mComicBookmarkPageDM);
			
			if (mPushedPageId > 0) {
				List<ModelDM> pushedPageList = comicPageDAO.readForeignKey("serverId", mPushedPageId);
				if (!pushedPageList.isEmpty()) {
					ComicPageDM pushedPageDM = (ComicPageDM)pushedPageList.get(0);
					
					// The pushed page counts as the bookmark's next page when it directly follows
					// the bookmark in the same issue, or is page 1 of the next issue while the
					// bookmark is on its issue's last page: a bookmark on page 12 of a 12-page
					// issue with displayOrder 2 and a pushed page 1 of issue 3 qualifies.
					if ((mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder
							&& pushedPageDM.displayOrder == mComicBookmarkPageDM.displayOrder + 1) 
							|| (mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder + 1
							&& pushedPageDM.displayOrder == 1
							&& mComicBookmarkPageDM.displayOrder == mComicBookmarkIssueDM.pageCount)) {
						// The next page of the bookmark is pushed
						mComicBookmarkDM.nxtPagePushed = 1;
						// Persisting the flag lets loadRecords unlock that page without asking the
						// server.
						comicBookmarkDAO.update(mComicBookmarkDM);
					}
				}
			}
		}
	}

	/**
	 * Sets both title views with the fonts loaded in onCreate, so it must run after onCreate.
	 */
	private void setTitles(String comicTitle, String comicIssueTitle) {
		// Load the Comic Name
		TextView comicNameTV = (TextView) findViewById(R.id.txtComicName);
		comicNameTV.setTypeface(comicTitleFont);
		comicNameTV.setText(comicTitle);

		// Load the Comic Issue Name
		TextView comicIssueNameTV = (TextView) findViewById(R.id.txtComicIssueName);
		comicIssueNameTV.setTypeface(issueTitleFont);
		comicIssueNameTV.setText(comicIssueTitle);
	}

	/**
	 * Pages come in ascending displayOrder, so list and adapter position equal displayOrder - 1.
	 * The lookups by page number below and in setNextPagesPushed depend on this.
	 */
	private void loadRecords() {
		// Reads only locally stored pages for the issue; when none exist the server fetch takes
		// over.
		ComicPageDAO comicIssuePageDAO = new ComicPageDAOImpl();
		List<ModelDM> comicIssuePageDMList = comicIssuePageDAO
				.readForeignKey("comicIssueId", mComicIssueDM.id, "displayOrder",
						" ASC");

		if (!comicIssuePageDMList.isEmpty()) {
			// Held true while items are added, so fetchComicPages calls in the meantime start no
			// server request.
			mIsLoading = true;
			for (int i = 0; i < comicIssuePageDMList.size(); ++i) {
				ComicPageDM comicIssuePageDM = (ComicPageDM) comicIssuePageDMList
						.get(i);

				// Check which in locked status
				boolean unlocked = (comicIssuePageDM.locked == ComicPageDM.LOCKED_OFF || comicIssuePageDM.pushed == 1);

				boolean locked = !unlocked;

				if (!unlocked && mComicBookmarkDM != null) {
					// Pages up to the bookmark stay open: with the bookmark on issue 2 page 5,
					// page 3 of issue 2 is unlocked.
					if (mComicIssueDM.displayOrder <= mComicBookmarkIssueDM.displayOrder
							&& comicIssuePageDM.displayOrder <= mComicBookmarkPageDM.displayOrder) {
						locked = false;
					} else if ((mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder
							&& comicIssuePageDM.displayOrder == mComicBookmarkPageDM.displayOrder + 1) 
							|| (mComicIssueDM.displayOrder == mComicBookmarkIssueDM.displayOrder + 1
							&& comicIssuePageDM.displayOrder == 1
							&& mComicBookmarkPageDM.displayOrder == mComicBookmarkIssueDM.pageCount)) {
						// Or it is the next page of the bookmark or first page
						// of the next issue if the bookmark page is the last
						// page
						// Send a request to the server to check if this page is
						// pushed or not
						if (mComicBookmarkDM.nxtPagePushed == 1) {
							// The bookmark's next page, in this issue or as page 1 of the next
							// issue, opens at once when nxtPagePushed is already 1, and it and its
							// successor are marked pushed locally.
							locked = false;
							
							setNextPagesPushed(comicIssuePageDM, comicIssuePageDMList);
						} else {
							// Otherwise the page is added locked now and the server bookmark is
							// checked in the background; if it reports the next page pushed, the
							// item and the one after it are unlocked later.
							new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(
										Void... params) {
									NRequest nReq = new NRead(
											mComicBookmarkDM.serverId, PersistConstants.COMICBOOKMARKM_TYPE);
									NRequest.HandleRequestRet handleRequestRet = nReq
											.handleRequest();

									if (handleRequestRet != null) {
										if (!handleRequestRet.readRecords.isEmpty()) {
											List<ServerDM> serverBookmarkList = handleRequestRet.readRecords;

											com.welvador.leticenter.server.persist.models.ComicBookmarkDM serverComicBookmarkDM = (com.welvador.leticenter.server.persist.models.ComicBookmarkDM) serverBookmarkList
													.get(0);

											// Only the first record of the server response is
											// checked.
											return serverComicBookmarkDM.nxtPagePushed == 1;
										}
									}

									return false;
								}

								@Override
								protected void onPostExecute(Boolean pushed) {
									if (pushed) {
										mComicBookmarkDM.nxtPagePushed = 1;
										new ComicBookmarkDAOImpl()
												.update(mComicBookmarkDM);

										// Finds items by position displayOrder minus 1, relying on
										// the ascending order: for page 6 the items at positions 5
										// and 6 unlock, the second only when 6 is less than the
										// item count.
										int pageNo = comicIssuePageDM.displayOrder;

										mAdapter.getComicPageItem(pageNo - 1)
												.setLocked(false);

										if (pageNo < mAdapter.getCount())
											mAdapter.getComicPageItem(pageNo)
													.setLocked(false);

										mAdapter.notifyDataSetChanged();

										setNextPagesPushed(comicIssuePageDM, comicIssuePageDMList);
									}
								}
							}.execute();
						}
					}
				}

				ComicPageItem comicPageItem = new ComicPageItem(
						comicIssuePageDM.id, comicIssuePageDM.comicIssueId,
						comicIssuePageDM.displayOrder, null,
						comicIssuePageDM.coverImageUrl, mComicIssueDM.name,
						mComicName, locked);
				
				mAdapter.add(comicPageItem);
				
				// Selects the pushed page by server id, or, without a push, the issue's last page
				// read by local id; otherwise mCurrentPage keeps its value.
				if ((mPushedPageId > 0 && comicIssuePageDM.serverId == mPushedPageId)
						|| (mPushedPageId == 0 && mComicIssueDM.lastPageRead == comicIssuePageDM.id)) {
					mCurrentPage = comicIssuePageDM.displayOrder - 1;
				}
			}

			mIsLoading = false;
			mIndicator.notifyDataSetChanged();

			// A page number from the intent overrides the selection above: 4 selects position 3.
			int unlockPageNo = getIntent().getIntExtra(UNLOCK_PAGE_NO, 0);

			if (unlockPageNo > 0)
				mCurrentPage = unlockPageNo - 1;

			mPager.setCurrentItem(mCurrentPage);

			// Show share dialog if the UNLOCK_PAGE_NO != 0
			if (unlockPageNo > 0) {
				// The extra is removed so the share dialog appears only once for this intent.
				getIntent().removeExtra(UNLOCK_PAGE_NO);
				showShareToUnlockPageDialog(mAdapter
						.getComicPageItem(mCurrentPage));
			}
		} else {
			// The adapter is empty here, so fetchComicPages always loads the first batch.
			fetchComicPages();
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Loads the next batch of up to five pages from the server, starting after the pages already
	 * stored locally for this issue; onPostExecute hands the result to processFetchedComicPages on
	 * the UI thread.
	 */
	private class FetchComicPagesAsyncTask extends
			AsyncTask<Void, Void, List<ServerDM>> {
		@Override
		protected void onPreExecute() {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			// Set again here because a call from fetchComicPages passed the mIsLoading check
			// before this runs.
			mIsLoading = true;
		}

		@Override
		protected List<ServerDM> doInBackground(Void... params) {
			ComicPageDAO comicIssuePageDAO = new ComicPageDAOImpl();
			// The start index is the count of stored pages: with 7 stored, the request asks for up
			// to 5 pages from index 7 in displayOrder.
			int serverStartIndex = comicIssuePageDAO.readForeignKey(
					"comicIssueId", mComicIssueDM.id).size();

			List<String> fieldNames = new ArrayList<String>();
			fieldNames
					.add(com.welvador.leticenter.server.persist.models.ComicPageDM.COMIC_ISSUE_ID);
			List<Object> fieldValues = new ArrayList<Object>();
			fieldValues.add(mComicIssueDM.serverId);
			NRequest nRequest = new NReadFK(fieldNames,
					fieldValues, "displayOrder", 0,
					serverStartIndex, 5, PersistConstants.COMICPAGEDM_TYPE);
			NRequest.HandleRequestRet handleRequestRet = nRequest
					.handleRequest();
			// A null return tells processFetchedComicPages that no response came back.
			return handleRequestRet != null ? handleRequestRet.readRecords
					: null;
		}

		@Override
		protected void onPostExecute(List<ServerDM> result) {
			processFetchedComicPages(result);
		}
	}

	/**
	 * Marks the given page pushed and then the next page: the following entry of the list when one
	 * exists, or else page 1 of the next issue, found in the local store or fetched from the
	 * server and stored as pushed.
	 */
	private void setNextPagesPushed(ComicPageDM comicIssuePageDM, List<ModelDM> comicIssuePageDMList) {
		final ComicPageDAO comicIssuePageDAO = new ComicPageDAOImpl();
		int pageNo = comicIssuePageDM.displayOrder;
		comicIssuePageDM.pushed = 1;
		comicIssuePageDAO.update(comicIssuePageDM);
		
		// Update the next page of this comic pushed
		int nxtPageNo = pageNo + 1;
		// With 12 pages in the list, page 11 marks list index 11, page 12, while page 12 gives 13
		// and moves to the next issue.
		if (nxtPageNo <= comicIssuePageDMList.size()) {
			// Fetch the next page of the issue and pushed it
			ComicPageDM nxtPageDM = (ComicPageDM) comicIssuePageDMList.get(pageNo);
			nxtPageDM.pushed = 1;
			comicIssuePageDAO.update(nxtPageDM);
		} else {
			// The issue's displayOrder is used as an index into the comic's issues: displayOrder 2
			// selects index 2, the third issue in the list.
			int nxtIssueIdx = mComicIssueDM.displayOrder;
			ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
			List<ModelDM> comicIssuesDMList = comicIssueDAO.readForeignKey("comicId", mComicDM.id);
			if (nxtIssueIdx < comicIssuesDMList.size()) {
				// Fetch the first page of the next issue and pushed it
				ComicIssueDM nxtIssueDM = (ComicIssueDM)comicIssuesDMList.get(nxtIssueIdx);
				List<ModelDM> comicPageDMList = comicIssuePageDAO.readForeignKey("comicIssueId", nxtIssueDM.id);
				if (!comicPageDMList.isEmpty()) {
					ComicPageDM nxtIssueFirstPageDM = (ComicPageDM)comicPageDMList.get(0);
					nxtIssueFirstPageDM.pushed = 1;
					comicIssuePageDAO.update(nxtIssueFirstPageDM);
				} else {
					// Get this first page from the server and persist it locally.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Requests one page of the next issue with displayOrder 1 and stores
							// it with pushed set, so it is open when that issue is loaded.
							List<String> fieldNames = new ArrayList<String>();
							List<Object> fieldVals = new ArrayList<Object>();
							fieldNames.add(com.welvador.leticenter.server.persist.models.ComicPageDM.COMIC_ISSUE_ID);
							fieldNames.add("displayOrder");
							fieldVals.add(nxtIssueDM.serverId);
							fieldVals.add(1);
							final NRequest nReq = new NReadFK(fieldNames, fieldVals, "displayOrder", 0, 0, 1, PersistConstants.COMICPAGEDM_TYPE);
							NRequest.HandleRequestRet handleRequestRet = nReq.handleRequest(); 
							if (handleRequestRet != null) {
								if (!handleRequestRet.readRecords.isEmpty()) {
									List<ServerDM> fetchedComicPages = handleRequestRet.readRecords;
									com.welvador.leticenter.server.persist.models.ComicPageDM comicPageDM = (com.welvador.leticenter.server.persist.models.ComicPageDM)fetchedComicPages.get(0);
									
									ComicPageDM localComicPageDM = new ComicPageDM();
									
									localComicPageDM.serverId = comicPageDM.id;
									localComicPageDM.comicIssueId = nxtIssueDM.id;
									localComicPageDM.coverImageUrl = comicPageDM.coverImageUrl;
									localComicPageDM.panelCount = comicPageDM.panelCount;
									localComicPageDM.dialogueCount = comicPageDM.dialogueCount;
									localComicPageDM.displayOrder = comicPageDM.displayOrder;
									localComicPageDM.locked = comicPageDM.locked;
									localComicPageDM.pushed = 1;
			
									comicIssuePageDAO.create(localComicPageDM);
								}
							}
							
							return null;
						}
					}.execute();
				}
			}
		}
	}

	/**
	 * Resolves the comic and issue named by a deep link: each is looked up locally by server id,
	 * and when missing it is read from the server together with the records that come before it,
	 * which are all stored locally. The issue lookup needs mComicDM, so the comic is resolved
	 * first.
	 */
	private class FetchRecordsTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Counts of locally stored comics and of issues for the comic, set by getLocalRecord and
		 * used as start indexes of the range requests.
		 */
		private int comicsCount;
		private int issuesCount;
		/**
		 * Result codes passed from doInBackground to onPostExecute.
		 */
		final int FAIL = 0;
		final int SUCCESS = 1;
		private int comicId;
		private int issueId;

		public FetchRecordsTask(int comicId, int issueId) {
			this.comicId = comicId;
			this.issueId = issueId;
		}

		@Override
		protected void onPreExecute() {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Look for the comic locally, otherwise fetch it with the comics before it
			mComicDM = (ComicDM) getLocalRecord(new ComicDAOImpl());
			if (mComicDM == null) {
				NRequest nRequest = new NRead(comicId, PersistConstants.COMICDM_TYPE);
				NRequest.HandleRequestRet handleRequestRet = nRequest.handleRequest();
				if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty()) {
					return FAIL;
				}
				ServerDM readComic = handleRequestRet.readRecords.get(0);

				// The query selects the comics linked to the configured partner id.
				String queryVal = "SELECT comicm.* FROM comicm INNER JOIN (partnercomicm INNER JOIN partnerm ON partnerm.id = partnercomicm.partnerid) ON comicm.id = partnercomicm.comicid WHERE partnerm.id = "
						+ String.valueOf(PersistConstants.PARTNER_ID);
				// Asks for records from index comicsCount up to the target's displayOrder: with 3
				// comics stored and displayOrder 7, it requests 4 records starting at index 3.
				NRequest queryRequest = new NReadQuery(queryVal, "displayOrder", 0, comicsCount,
						readComic.displayOrder - comicsCount, PersistConstants.COMICDM_TYPE);
				handleRequestRet = queryRequest.handleRequest();
				if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty()) {
					return FAIL;
				}
				List<ServerDM> fetchedComics = handleRequestRet.readRecords;
				// persistFetchedComics sets mComicDM to the stored comic whose server id equals
				// comicId.
				persistFetchedComics(fetchedComics);
			}

			// Look for the issue locally, otherwise fetch it with the issues before it
			mComicIssueDM = (ComicIssueDM) getLocalRecord(new ComicIssueDAOImpl());
			if (mComicIssueDM == null) {
				NRequest nRequest = new NRead(issueId, PersistConstants.COMICISSUEDM_TYPE);
				NRequest.HandleRequestRet handleRequestRet = nRequest.handleRequest();
				if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty()) {
					return FAIL;
				}
				ServerDM readIssue = handleRequestRet.readRecords.get(0);

				List<String> fieldNames = new ArrayList<String>();
				fieldNames.add("comicID");
				List<Object> fieldValues = new ArrayList<Object>();
				fieldValues.add(comicId);
				// The same range rule as for comics, counted against the issues stored for this
				// comic.
				handleRequestRet = new NReadFK(fieldNames, fieldValues, "displayOrder", 0, issuesCount,
						readIssue.displayOrder - issuesCount, PersistConstants.COMICISSUEDM_TYPE).handleRequest();
				if (handleRequestRet == null || handleRequestRet.readRecords.isEmpty()) {
					return FAIL;
				}
				List<ServerDM> fetchedIssues = handleRequestRet.readRecords;
				persistFetchedIssues(fetchedIssues);
			}
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			// On success the bookmark is read before the pages are loaded, as in the other entry
			// paths; on failure the activity closes.
			if (result == SUCCESS) {
				mComicIssueId = mComicIssueDM.id;

				// Read the Comic Bookmark
				readComicBookmark();

				// Fetch Pages from the Issue
				loadRecords();
			} else {
				finish();
			}
		}

		/**
		 * Besides the lookup by server id, this fills comicsCount or issuesCount depending on the
		 * DAO type; the issue branch dereferences mComicDM, so it is called only after the comic
		 * is known.
		 */
		private ModelDM getLocalRecord(DAO dao) {
			ModelDM localRecord = null;
			List<ModelDM> records = new ArrayList<ModelDM>();
			if (dao instanceof ComicDAO) {
				records = dao.readForeignKey("serverId", comicId);
				comicsCount = dao.readAll().size();
			} else if (dao instanceof ComicIssueDAO) {
				records = dao.readForeignKey("serverId", issueId);
				issuesCount = dao.readForeignKey("comicId", mComicDM.id).size();
			}
			if (!records.isEmpty()) {
				localRecord = records.get(0);
			}
			return localRecord;
		}

		/**
		 * Stores every fetched comic as a new local record and keeps the one matching comicId as
		 * mComicDM.
		 */
		private void persistFetchedComics(List<ServerDM> fetchedComics) {
			ComicDAO comicDAO = new ComicDAOImpl();
			for (int i = 0; i < fetchedComics.size(); ++i) {
				com.welvador.leticenter.server.persist.models.ComicDM comicDM = (com.welvador.leticenter.server.persist.models.ComicDM) fetchedComics.get(i);

				ComicDM localComicDM = new ComicDM();
				localComicDM.serverId = comicDM.id;
				localComicDM.description = comicDM.description;
				localComicDM.name = comicDM.name;
				localComicDM.coverImageUrl = comicDM.coverImageUrl;
				localComicDM.fbButtonAction = comicDM.fbButtonAction;
				localComicDM.twitButtonAction = comicDM.twitButtonAction;
				localComicDM.smsButtonAction = comicDM.smsButtonAction;
				localComicDM.displayOrder = comicDM.displayOrder;
				comicDAO.create(localComicDM);

				if (localComicDM.serverId == comicId) {
					mComicDM = localComicDM;
				}
			}
		}

		/**
		 * Stores every fetched issue under the local comic id and keeps the one matching issueId
		 * as mComicIssueDM.
		 */
		private void persistFetchedIssues(List<ServerDM> fetchedIssues) {
			ComicIssueDAO comicIssueDAO = new ComicIssueDAOImpl();
			for (int i = 0; i < fetchedIssues.size(); ++i) {
				com.welvador.leticenter.server.persist.models.ComicIssueDM comicIssueDM = (com.welvador.leticenter.server.persist.models.ComicIssueDM) fetchedIssues.get(i);

				ComicIssueDM localComicIssueDM = new ComicIssueDM();
				localComicIssueDM.serverId = comicIssueDM.id;
				localComicIssueDM.comicId = mComicDM.id;
				localComicIssueDM.price = comicIssueDM.price;
				localComicIssueDM.pricePerPage = comicIssueDM.pricePerPage;
				localComicIssueDM.pageCount = comicIssueDM.pageCount;
				localComicIssueDM.coverImageUrl = comicIssueDM.coverImageUrl;
				localComicIssueDM.description = comicIssueDM.description;
				localComicIssueDM.name = comicIssueDM.name;
				localComicIssueDM.displayOrder = comicIssueDM.displayOrder;
				localComicIssueDM.lastPushDateTimeSeconds = comicIssueDM.lastPushDateTimeSeconds;
				localComicIssueDM.pushPeriodSeconds = comicIssueDM.pushPeriodSeconds;
				localComicIssueDM.bgSound = comicIssueDM.bgSound;
				comicIssueDAO.create(localComicIssueDM);

				if (localComicIssueDM.serverId == issueId) {
					mComicIssueDM = localComicIssueDM;
				}
			}
		}
	}

	/**
	 * Watches the SMS provider after an SMS share; when the first row of the SMS query is a sent
	 * message, it unlocks the current and next pages, persists nxtPagePushed and unregisters
	 * itself.
	 */
	public class SmsObserver extends ContentObserver {
		private Context mContext;
		private final Uri SMS_STATUS_URI = Uri.parse("content://sms");
		public SmsObserver(Handler handler, Context ctx) {
			super(handler);
			mContext = ctx;
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Also receives changes made by this app.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			try {
				Log.e("Info", "Notification on SMS observer");
				// Queries the SMS provider with no sort order and inspects only the first row
				// returned.
				Cursor sms = mContext.getContentResolver().query(SMS_STATUS_URI, null, null, null, null);
				if (sms != null) {
					if(sms.moveToFirst())
					{
						String protocol = sms.getString(sms.getColumnIndex("protocol"));
						Log.e("Info", "protocol : " + protocol);
						// A sent message has no protocol value, and the type column tells received
						// messages (1) from sent ones (2).
						if(protocol == null){
							// protocol is null so message is a sent message.
							// type 1 for received and type 2 for sent
							int messageType = sms.getInt(sms.getColumnIndex("type"));
							Log.e("Info", "SMS Type : " + messageType);
							if (messageType == 2) {
								sms.getString(sms.getColumnIndex("body")).trim();

								ComicPageItem pageItem = mAdapter
										.getComicPageItem(mCurrentPage);
								// Same unlock as the Twitter and Facebook paths, except the reader
								// is not opened.
								pageItem.setLocked(false);
								if (mAdapter.getCount() > mCurrentPage + 1)
									mAdapter.getComicPageItem(
											mCurrentPage + 1)
											.setLocked(false);
								mAdapter.notifyDataSetChanged();
								mComicBookmarkDM.nxtPagePushed = 1;
								new ComicBookmarkDAOImpl()
										.update(mComicBookmarkDM);
								// Unregistering here means only the first sent message after the
								// share unlocks pages.
								unRegisterSmsContentObserver();
							}
						}
					}
					sms.close();
				} else {
					Log.e("Info", "Send Cursor is Empty");
				}
			} catch (Exception e) {
				// Any exception while reading the provider is logged and the change is otherwise
				// ignored.
				Log.e("Error", "Error on onChange : " + e.toString());
			}
			super.onChange(selfChange);
		}
	}
}
