/*
 * Renders each comic issue in a list as a row with title, description, a five-icon rating and a
 * cover image. Rating and cover are loaded lazily: getView starts a FetchRatingTask or
 * FetchImageTask for an item, guarded by flags on that item. Each task clears the flag when it
 * ends. On success it updates the item (and, for ratings, the local database) and calls
 * notifyDataSetChanged, so getView runs again and shows the new state. Rating taps and share
 * buttons are handed to MainActivity, so the adapter's context must be a MainActivity or the casts
 * fail.
 */
package com.welvador.leticenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NRead;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.dao.ComicIssueDAO;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.server.persist.PersistConstants;
import com.welvador.leticenter.server.persist.models.ComicIssueDM;
import com.welvador.leticenter.ui.model.ComicIssueItem;
import com.welvador.leticenter.ui.model.ComicItem;

import java.util.List;

public class IssueListItemAdapter extends ArrayAdapter<ComicIssueItem> implements View.OnClickListener {
	public static final String TAG = "IssueListItemAdapter";
	private Context mContext;
	private Typeface issueTitleFont = null;
	private Typeface issueDescFont = null;
	private ComicItem mComicItem;
	/**
	 * Set to true when the rating area of a row is tapped, just before the rating dialog opens;
	 * nothing in this class sets it back to false.
	 */
	public boolean mHandleRating;

	public IssueListItemAdapter(Context context, int layoutResourceId, List<ComicIssueItem> data, String _comicName) {
		super(context, layoutResourceId, data);
		this.mContext = context;
		// Both fonts are loaded once per adapter from the application's assets, not once per row,
		// and are shared by every row getView builds.
		issueTitleFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "Signoria Regular.ttf");
		issueDescFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "ClearSans-Regular.ttf");
	}

	/**
	 * Same setup as the list constructor, but backed by an array of items.
	 */
	public IssueListItemAdapter(Context context, int layoutResourceId, ComicIssueItem[] data) {
		super(context, layoutResourceId, data);
		this.mContext = context;
		issueTitleFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "Signoria Regular.ttf");
		issueDescFont = Typeface.createFromAsset(Application.getInstance().getAppContext().getAssets(), "ClearSans-Regular.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ComicIssueItem comicIssueItem = super.getItem(position);

		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call, so none of the views below carry state over from an
		// earlier item.
		View row = inflater.inflate(R.layout.issue_list_item, null, false);

		TextView titleTextView = (TextView) row.findViewById(R.id.title);
		titleTextView.setTypeface(issueTitleFont);
		String title = comicIssueItem.getName();				
		titleTextView.setText(title, TextView.BufferType.SPANNABLE);

		TextView descTextView = (TextView) row.findViewById(R.id.desc);
		descTextView.setTypeface(issueDescFont);
		String desc = comicIssueItem.getDescription();
		descTextView.setText(desc, TextView.BufferType.SPANNABLE);

		final TextView ratingCountTextView = (TextView) row.findViewById(R.id.ratingCountTV);
		ratingCountTextView.setTypeface(issueDescFont);

		View ratingViewLayout = row.findViewById(R.id.ratingLayout);
		ImageView rating1IV = (ImageView) ratingViewLayout.findViewById(R.id.rating1IV);
		ImageView rating2IV = (ImageView) ratingViewLayout.findViewById(R.id.rating2IV);
		ImageView rating3IV = (ImageView) ratingViewLayout.findViewById(R.id.rating3IV);
		ImageView rating4IV = (ImageView) ratingViewLayout.findViewById(R.id.rating4IV);
		ImageView rating5IV = (ImageView) ratingViewLayout.findViewById(R.id.rating5IV);

		// The icons are put into an array in star order so the loop below can pick icon i as
		// ratingViews[i - 1].
		final ImageView[] ratingViews = new ImageView[5];
		ratingViews[0] = rating1IV;
		ratingViews[1] = rating2IV;
		ratingViews[2] = rating3IV;
		ratingViews[3] = rating4IV;
		ratingViews[4] = rating5IV;

		// The listener captures this row's item, so the dialog rates the issue that was tapped,
		// whatever row is drawn later.
		ratingViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mHandleRating = true;
				((MainActivity)mContext).showRatingDialog(comicIssueItem, IssueListItemAdapter.this);
			}
		});

		int rating = comicIssueItem.getRating();
		// With a rating of 3, icons 1 to 3 get rating_icon and icons 4 and 5 get rating_icon_1. A
		// rating of 0 or less leaves the icons and count text as the layout defines them.
		if(rating > 0) {
			for(int i = 1 ; i <= 5; ++i) {
				ImageView ratingView = ratingViews[i - 1];
				ratingView.setImageResource(i <= rating ? R.drawable.rating_icon : R.drawable.rating_icon_1);
			}
			ratingCountTextView.setText("(" + comicIssueItem.getNoOfRaters() + ")");
		}

		/**
		 * If an issue's rating is requested the first time, we can check the server for its rating.
		 */
		if(!comicIssueItem.fetchingRating && !comicIssueItem.fetchedRating) {
			// The flag is set before the task starts, so redraws during the request don't start a
			// second fetch. fetchedRating becomes true only on success, so a failed fetch is
			// retried on a later redraw.
			comicIssueItem.fetchingRating = true;

			new FetchRatingTask(comicIssueItem).execute();
		}

		View progressBarView = row.findViewById(R.id.progressBar);
		((ProgressBar) progressBarView).getIndeterminateDrawable().setColorFilter(Color.parseColor("#c4c4c4"), android.graphics.PorterDuff.Mode.MULTIPLY);

		ImageView imageView = (ImageView)row.findViewById(R.id.image);

		// With no saved cover, the placeholder and spinner are shown only by the call that starts
		// the fetch. Redraws while it runs keep the layout's default image and spinner state.
		if (comicIssueItem.getSavedCoverImage() == null) {

			if (!comicIssueItem.fetchingCoverImage) {
				comicIssueItem.fetchingCoverImage = true;

				progressBarView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.leti_center_2);

				new FetchImageTask(comicIssueItem).execute();
			}
		} else {
			// Once a cover is saved, the spinner is hidden and the bitmap is used directly, with
			// no new fetch.
			progressBarView.setVisibility(View.GONE);
			imageView.setImageBitmap(comicIssueItem.getSavedCoverImage());
		}
		return row;	
	}

	public void setComicItem(ComicItem _comicItem) {
		mComicItem = _comicItem;
	}

	public ComicItem getComicItem() {
		return mComicItem;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the share buttons; it passes this adapter so MainActivity can
		// read the comic set through setComicItem.
		switch (v.getId()) {
		case R.id.fbLike:
			((MainActivity)mContext).showFbShareDialog(this);
			break;

		case R.id.twitterFollow:
			((MainActivity)mContext).showTwShareDialog(this);
			break;

		}
	}

	/**
	 * Loads one item's cover off the UI thread; the item holds both the image and the
	 * fetchingCoverImage flag.
	 */
	private class FetchImageTask extends AsyncTask<Void, Void, Bitmap> {
		private ComicIssueItem mComicIssueItem;

		public FetchImageTask(ComicIssueItem _comicIssueItem) {
			mComicIssueItem = _comicIssueItem;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// getCoverImage runs on the background thread; the redraw then relies on
			// getSavedCoverImage returning what it loaded.
			return mComicIssueItem.getCoverImage();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			setIssueCoverImage(result);
		}

		/**
		 * AsyncTask calls this instead of onPostExecute after a cancel, so the flag is still
		 * cleared.
		 */
		@Override
		protected void onCancelled(Bitmap result) {
			setIssueCoverImage(result);
		}

		/**
		 * A redraw is triggered only for a non-null image. The flag is cleared either way, so a
		 * null result lets a later getView try again.
		 */
		private void setIssueCoverImage(Bitmap coverImage) {
			if(coverImage != null) {
				notifyDataSetChanged();
			}
			mComicIssueItem.fetchingCoverImage = false;
		}			
	}

	/**
	 * Reads an issue's current rating from the server in the background, then stores it on the
	 * item and in the local database on the UI thread.
	 */
	private class FetchRatingTask extends AsyncTask<Void, Void, ComicIssueDM> {
		private ComicIssueItem mComicIssueItem;

		public FetchRatingTask(ComicIssueItem _comicIssueItem) {
			mComicIssueItem = _comicIssueItem;
		}

		@Override
		protected ComicIssueDM doInBackground(Void... params) {
			NRequest nReq = new NRead(mComicIssueItem.getServerId(), PersistConstants.COMICISSUEDM_TYPE);
			NRequest.HandleRequestRet handleRequestRet = nReq.handleRequest();
			// Uses the first record read, or null when the request gives nothing back or no
			// records.
			return (handleRequestRet == null || handleRequestRet.readRecords.isEmpty()) ? null : (ComicIssueDM)handleRequestRet.readRecords.get(0);
		}

		@Override
		protected void onPostExecute(ComicIssueDM result) {
			setIssueRating(result);
		}

		@Override
		protected void onCancelled(ComicIssueDM result) {
			setIssueRating(result);
		}

		private void setIssueRating(ComicIssueDM comicIssueDM) {
			
			// Cleared first and on every outcome, including cancel and null, so the item is never
			// left marked as fetching.
			mComicIssueItem.fetchingRating = false;
			
			if(comicIssueDM != null) {

				mComicIssueItem.fetchedRating = true;

				int rating = comicIssueDM.rating;
				// The rater count is the sum of the five per-star counts, e.g. 2 + 0 + 1 + 4 + 3
				// gives 10 raters shown as "(10)".
				int noOfRaters = comicIssueDM.rating1Count + comicIssueDM.rating2Count + comicIssueDM.rating3Count + comicIssueDM.rating4Count + comicIssueDM.rating5Count;

				mComicIssueItem.setRating(rating);
				mComicIssueItem.setNoOfRaters(noOfRaters);
				
				/**
				 * Update the rating in local database.
				 */
				com.welvador.leticenter.persist.models.ComicIssueDM persistComicIssueDM = new com.welvador.leticenter.persist.models.ComicIssueDM();
				persistComicIssueDM.id = mComicIssueItem.getId();
				
				ComicIssueDAO issueDAO = new ComicIssueDAOImpl();
				// The local row is read by id before the rating fields are set, so its other
				// columns keep their stored values when update writes it back.
				issueDAO.read(persistComicIssueDM);
				
				persistComicIssueDM.rating = rating;
				persistComicIssueDM.noOfRaters = noOfRaters;
				
				issueDAO.update(persistComicIssueDM);
				
				// Redraws the list so getView shows the new icons and count.
				notifyDataSetChanged();
			}
		}
	}
}
