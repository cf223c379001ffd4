/*
 * HomeActivity subclass that implements FragmentNavigationListener. It keeps the parent's onCreate
 * but turns the post-create, kill and receiver-registration hooks into no-ops.
 */
package com.drarovo.fragments.navigation;

import android.os.Bundle;

import com.drarovo.activities.HomeActivity;

public class PlaceholderFragmentNavigationActivity extends HomeActivity implements FragmentNavigationListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCustomPostCreate(Bundle savedInstanceState) {
		//do nothing
	}
	@Override
	protected void killMe() {
		//do nothing
	}

	@Override
	protected void registerReceivers() {
		//do nothing
	}

}
