package com.torletor.sentientproducts.android.youwish.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torletor.sentientproducts.android.youwish.fragments.AboutFragment;
import com.torletor.sentientproducts.android.youwish.fragments.TosFragment;
import com.torletor.sentientproducts.android.youwish.fragments.UpdatesFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter{

	public SectionsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	//determines which fragment is displayed based on what tab is selected
	@Override
	public Fragment getItem(int i) {
		// Positions outside 0 to 2 get an empty Fragment.
		Fragment fragment = new Fragment();
		
		switch (i) {
		case 0:
			fragment = new AboutFragment();
			break;
		case 1:
			fragment = new TosFragment();
			break;
		case 2:
			fragment = new UpdatesFragment();
			break;
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the cases in getItem.
		return 3; //number of tabs. about, terms of service, what's new
	}
}
