package com.melnotro.sdk.android.ux;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The welcome pages of WelcomeActivity: "What is Dorvenia?", then the plan chooser.
 */
public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

	public WelcomePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new InfoFragment();
		}
		return new PlanFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
