/*
 * Supplies ComicPageFragments to a pager from a list of page items kept in memory. Every change to
 * the list calls notifyDataSetChanged, which makes the pager call getItemPosition on each live
 * fragment. That call refreshes the fragment's lock state while keeping it in place.
 */
package com.welvador.leticenter.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.ui.model.ComicPageItem;

import java.util.ArrayList;
import java.util.List;

public class ComicPageFragmentAdapter extends FragmentPagerAdapter {

    private List<ComicPageItem> mComicPageItems;

    public ComicPageFragmentAdapter( FragmentManager fm ) {
        super(fm);
        mComicPageItems = new ArrayList<ComicPageItem>();
    }

    @Override
    public Fragment getItem( int position ) {
        // A new fragment is created only when the pager has no fragment for this position yet.
        return ComicPageFragment.newInstance(mComicPageItems.get(position));
    }

    @Override
    public int getItemPosition( Object object ) {

        if (object instanceof ComicPageFragment) {
            ((ComicPageFragment) object).update();
        }

        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle( int position ) {
        // Page numbers start at 1, so position 0 shows the page_title string followed by "1".
        StringBuilder pageTitle = new StringBuilder(Application.getInstance().getAppContext().getString(R.string.page_title)).append(position + 1);
        return pageTitle.toString();
    }

    @Override
    public int getCount() {
        return mComicPageItems.size();
    }

    public void add( ComicPageItem object ) {
        mComicPageItems.add(object);
        notifyDataSetChanged();
    }

    public void clear() {
        mComicPageItems.clear();
        notifyDataSetChanged();
    }

    public void insert( int location,
                        ComicPageItem object ) {
        mComicPageItems.add(location, object);
        notifyDataSetChanged();
    }

    public void remove( ComicPageItem object ) {
        mComicPageItems.remove(object);
        notifyDataSetChanged();
    }

    public void remove( int location ) {
        mComicPageItems.remove(location);
        notifyDataSetChanged();
    }

    public ComicPageItem getComicPageItem( int location ) {
        return mComicPageItems.get(location);
    }

    /**
     * Returns -1 when no item has this id. indexOf finds the first element equal to the match.
     */
    public int getPosition( int id ) {
        int position = -1;
        for (ComicPageItem item : mComicPageItems) {
            if (item.getId() == id) {
                position = mComicPageItems.indexOf(item);
                break;
            }
        }

        return position;
    }
}
