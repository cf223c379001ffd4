/*
 * Base fragment that creates a LocationHelper in onCreate and forwards the helper's connection and
 * location callbacks to abstract methods for subclasses. Permission requests are routed to the
 * base fragment's permission helper, together with this fragment's view.
 */
package com.drarovo.fragments.location;

import android.location.Location;
import android.os.Bundle;

import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.location.LocationHelper;

public abstract class LocationSupportFragment extends BaseFragment {

	/**
	 * Stays null until onCreate runs.
	 */
	private LocationHelper locationHelper;

	protected LocationHelper getLocationHelper(){
		return locationHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		locationHelper = new LocationHelper(getActivity()){

			@Override
			public void onConnected(Bundle bundle){
				// The helper's own connection handling runs first, and only then is the subclass
				// told.
				super.onConnected(bundle);
				LocationSupportFragment.this.onConnected(bundle);
			}

			@Override
			public void onLocationChanged(Location location){
				LocationSupportFragment.this.onLocationChanged(location);
			}

			@Override
			public void requestPermission(String permission){
				// The fragment's view is null before onCreateView, and it is passed on as is.
				LocationSupportFragment.super.getPermissionHelper().requestPermission(LocationSupportFragment.this.getView(), permission);
			}
		};
		locationHelper.onCreate(savedInstanceState);
	}

	protected abstract void onConnected(Bundle bundle);

	protected abstract void onLocationChanged(Location location);

}
