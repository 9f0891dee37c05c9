/*
 * Fragment-state adapter with a single page. Because getCount is 1, the pager only ever asks for
 * position 0, and it gets a new PlanFragment.
 */
package com.melnotro.sdk.android.ux;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The plan pages of WelcomeActivity: the plan chooser alone.
 */
public class PlanPagerAdapter extends FragmentStatePagerAdapter {

	public PlanPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Returns a new fragment on each call, whatever the position; FragmentStatePagerAdapter
		// saves and restores the instances itself.
		return new PlanFragment();
	}

	@Override
	public int getCount() {
		return 1;
	}
}
