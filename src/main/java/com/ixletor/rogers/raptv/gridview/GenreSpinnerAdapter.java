/*
 * Supplies the genre filter spinner's views for a list of GenreItem and keeps the content page
 * type that the list belongs to. The closed spinner's view comes from getView, which keeps a weak
 * per-position cache. Dropdown rows use ArrayAdapter's own handling with the
 * genre_filter_spinner_item layout.
 */
package com.ixletor.rogers.raptv.gridview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.content.ContentPageType;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter to get the genre titles from GenreType.
 */
public final class GenreSpinnerAdapter extends ArrayAdapter<GenreItem> {
	private final ContentPageType contentPageType;
	private final SparseArray<WeakReference<View>> viewCache = new SparseArray<WeakReference<View>>();

	public GenreSpinnerAdapter(Context context, ContentPageType contentPageType, List<GenreItem> genreFilterList) {
		super(context, R.layout.genre_filter_spinner_item, genreFilterList);
		this.contentPageType = contentPageType;
	}

	/**
	 * Rows are cached per position through weak references, so an unused view can be collected and
	 * is then inflated again. Every position inflates the same button layout, and nothing here
	 * binds the item text to it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is returned as given, so the cache is only read when the spinner
		// passes none.
		if (convertView == null) {
			// A view has not been previously created so create one
			convertView = this.viewCache.get(position) != null ? this.viewCache.get(position).get()
					                                             : null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.genre_filter_spinner_button, parent, false);
				// Keys are positions, so if the items change order, a position still gets the row
				// cached for it earlier.
				this.viewCache.put(position, new WeakReference<View>(convertView));
			}
		}
		return convertView;
	}

	public ContentPageType getContentPageType() {
		return this.contentPageType;
	}
}
