/*
 * Stand-in for the horizontal list view library (no registry here serves it): a horizontally
 * scrolling row that shows one view per adapter position, rebuilt whenever the adapter's data
 * changes (earlier views are handed back to the adapter for reuse).
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(final Context context) {
        this(context, null);
    }

    public HListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(final ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        row.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            fill();
        }
    }

    private void fill() {
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            final View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(view, i, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        while (row.getChildCount() > count) {
            row.removeViewAt(count);
        }
    }
}
