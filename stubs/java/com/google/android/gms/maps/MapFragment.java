// Stand-in for Google Maps' MapFragment (outside library): an empty view over a GoogleMap; a long
// press on the view is a long click on the map at its camera target.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment
{
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = new View(inflater.getContext());
		view.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(final View v)
			{
				// Gives the camera target, where the real map gives the point that was pressed.
				map.longClickAtCamera();
				return true;
			}
		});
		return view;
	}

	public final GoogleMap getMap()
	{
		return map;
	}
}
