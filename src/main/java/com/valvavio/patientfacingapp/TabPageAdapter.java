/*
 * Builds the pager's pages on demand. getItem turns a position into a new tab fragment, and
 * getCount reports the tab count fixed at construction. The count and the three positions that
 * getItem handles have to agree for every page to get a fragment.
 */
package com.valvavio.patientfacingapp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter for the tabs of {@link MainActivity}. Page positions follow the tab positions:
 * 0 Home, 1 assistant, 2 Library.
 */
public class TabPageAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this exactly as the caller passed it. A value above 3 would let the pager
     * ask for positions that only the default branch answers.
     */
    private int mNumOfTabs;

    public TabPageAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on every call. The state-saving base class decides when to
        // call this again and restores any saved state into the new instance.
        switch (position) {
            case 0:
                return new HomeTabActivity();
            case 1:
                return new AssistanceTabActivity();
            case 2:
                return new LibraryTabActivity();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
