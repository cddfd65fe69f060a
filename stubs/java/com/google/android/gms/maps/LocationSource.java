// Stand-in for Google Maps' LocationSource (outside library): gives the map the "my location"
// fixes.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource
{
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener
	{
		void onLocationChanged(Location location);
	}
}
