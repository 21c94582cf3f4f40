/*
 * Supplies the pages of a two-tab pager, building a new services fragment for position 0 and a new
 * about fragment for position 1 each time getItem is called, while the page count comes from the
 * constructor.
 */
package com.valvavio.patientfacingapp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter for the tabs of {@link DoctorDetailActivity}: 0 services, 1 about.
 */
public class DocDetailTabPageAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;

    public DocDetailTabPageAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DocDetailServiceTabActivity();
            case 1:
                return new DocDetailAboutTabActivity();
            // Any position past 1 has no page, so the count given to the constructor must not
            // exceed 2.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
