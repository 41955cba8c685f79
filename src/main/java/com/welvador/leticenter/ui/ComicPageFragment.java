/*
 * Displays one comic page's cover inside a pager as a fragment, drawn in grayscale when the page
 * is locked and in full colour when unlocked. The page item is attached by newInstance and, across
 * state restores, saved and rebuilt through its string form. When the view is created, the lock
 * filter and a click handler are applied; if the item has no saved cover, a placeholder and
 * spinner are shown while an AsyncTask fetches it. update reapplies the lock filter when the
 * adapter refreshes its pages, so it needs the view to exist already.
 */
package com.welvador.leticenter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.ui.model.ComicPageItem;

public final class ComicPageFragment extends Fragment {

    private static final String KEY_CONTENT = "ComicPageFragment:Content";

    /**
     * Assigned directly by newInstance rather than through fragment arguments; onCreate replaces
     * it only when a saved state holds KEY_CONTENT.
     */
    private ComicPageItem mContent = null;

    private ImageView mPageCoverImageView;
    private View mProgressBarView;

    public static ComicPageFragment newInstance( ComicPageItem content ) {
        ComicPageFragment fragment = new ComicPageFragment();
        fragment.mContent = content;

        return fragment;
    }

    /**
     * Requires that onCreateView has already run; otherwise mPageCoverImageView is still null.
     */
    public void update() {

        if (!mContent.isLocked()) {
            unlockComicPage(mPageCoverImageView);
        } else {
            lockComicPage(mPageCoverImageView);
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            // Rebuilds the item from the string that onSaveInstanceState stored using
            // mContent.toString.
            mContent = new ComicPageItem(savedInstanceState.getString(KEY_CONTENT));
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        if (mContent != null) {
            outState.putString(KEY_CONTENT, mContent.toString());
        }
    }

    public void lockComicPage( ImageView comicPageView ) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour, so a locked page shows in grayscale.
        matrix.setSaturation(0);

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        comicPageView.setColorFilter(cf);
    }

    public void unlockComicPage( ImageView comicPageView ) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 1 is the identity matrix, so this filter brings back the original colours and
        // undoes lockComicPage.
        matrix.setSaturation(1);

        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        comicPageView.setColorFilter(cf);
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setGravity(Gravity.CENTER);

        LayoutInflater localInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = localInflater.inflate(R.layout.comic_page_fragment, linearLayout, false);

        mPageCoverImageView = (ImageView) v.findViewById(R.id.pageCoverImage);

        mProgressBarView = v.findViewById(R.id.progressBar);
        ((ProgressBar) mProgressBarView).getIndeterminateDrawable().setColorFilter(Color.parseColor("#c4c4c4"),
                PorterDuff.Mode.MULTIPLY);

        // Page lock/unlock
        {
            if (!mContent.isLocked()) {
                unlockComicPage(mPageCoverImageView);
            } else {
                lockComicPage(mPageCoverImageView);
            }

            // The click is routed by the lock state at click time rather than at view creation, so
            // it follows later unlocks. The host activity must be a ComicPagesActivity.
            mPageCoverImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick( View view ) {
                    if (!mContent.isLocked()) {
                        ((ComicPagesActivity) getActivity()).openPageOnReader(mContent);
                    } else {
                        ((ComicPagesActivity) getActivity()).handleOnOpeningLockedPage(mContent);
                    }
                }
            });
        }

        if (mContent.getSavedCoverImage() == null) {
            mPageCoverImageView.setImageResource(R.drawable.leti_center_2);
            mProgressBarView.setVisibility(View.VISIBLE);

            // fetchingCoverImage lives on the shared page item, so only one fetch runs even if the
            // view is recreated while a fetch is still in progress.
            if (!mContent.fetchingCoverImage) {
                mContent.fetchingCoverImage = true;
                new FetchImageAsyncTask().execute();
            }
        } else {
            mProgressBarView.setVisibility(View.GONE);
            mPageCoverImageView.setImageBitmap(mContent.getSavedCoverImage());
        }

        linearLayout.addView(v);

        return linearLayout;
    }

    private class FetchImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground( Void... params ) {
            // Runs off the UI thread, so the loading in getCoverImage does not block the pager.
            return mContent.getCoverImage();
        }

        @Override
        protected void onPostExecute( Bitmap result ) {
            setPageCoverImage(result);
        }

        @Override
        protected void onCancelled( Bitmap result ) {
            setPageCoverImage(result);
        }

        private void setPageCoverImage( Bitmap image ) {
            // With a null image the placeholder and spinner stay in place; the flag is still
            // cleared so that the fetch can be retried.
            if (image != null) {
                mPageCoverImageView.setImageBitmap(image);
                mProgressBarView.setVisibility(View.GONE);
            }

            mContent.fetchingCoverImage = false;
        }
    }
}
