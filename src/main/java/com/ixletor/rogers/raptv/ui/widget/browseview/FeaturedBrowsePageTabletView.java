/*
 * Tablet featured page that reuses the phone view's binding and layout. It inflates one large and
 * two small cells and sizes them from the available height instead of the width.
 */
package com.ixletor.rogers.raptv.ui.widget.browseview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.ixletor.rodo.R;

public class FeaturedBrowsePageTabletView extends FeaturedBrowsePagePhoneView {
    public FeaturedBrowsePageTabletView(Context context) {
        super(context);
    }

    @Override
    public final void inflateCells() {
        cellViews.clear();

        // Fixed at 3 cells: one large and two small.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.browse_page_large_cell_view, this);
            } else {
                LayoutInflater.from(getContext()).inflate(R.layout.browse_page_small_cell_view, this);
            }
            cellViews.put(i, new SparseArray<View>());
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int cellCount = getChildCount();
        // Counts every child after the first as a small cell, visible or not. With 3 cells that is
        // 2, giving 1 + 1 + 0 = 2 rows.
        int visibleCellCount = cellCount - 1;
        final int rowCount = 1 + (visibleCellCount >> 1) + (visibleCellCount % 2);

        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - (verticalSpacing * rowCount);

        // The large cell takes two thirds of the height left after spacing: 800 px with 10 px
        // spacing gives 780 × 2 / 3 = 520 tall, which is 924 wide at 16:9.
        int largeCellHeight = availableHeight * 2 / 3;
        int largeCellWidth = Math.round(largeCellHeight * aspectRatio);

        int largeCellWidthSpec = MeasureSpec.makeMeasureSpec(largeCellWidth, MeasureSpec.EXACTLY);
        int largeCellHeightSpec = MeasureSpec.makeMeasureSpec(largeCellHeight, MeasureSpec.EXACTLY);

        // Two small cells plus one spacing span the large width: (924 − 10) / 2 = 457 wide, and
        // 257 tall.
        int smallCellWidth = (largeCellWidth - horizontalSpacing) >> 1;
        int smallCellHeight = Math.round(smallCellWidth / aspectRatio);

        int smallCellWidthSpec = MeasureSpec.makeMeasureSpec(smallCellWidth, MeasureSpec.EXACTLY);
        int smallCellHeightSpec = MeasureSpec.makeMeasureSpec(smallCellHeight, MeasureSpec.EXACTLY);

        for (int i = 0; i < cellCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (i == 0) {
                    measureChild(child, largeCellWidthSpec, largeCellHeightSpec);
                } else {
                    measureChild(child, smallCellWidthSpec, smallCellHeightSpec);
                }
            }
        }

        // Adds one extra horizontal spacing to the wider of the two rows.
        int requestedWidth = Math.max((smallCellWidth * 2) + horizontalSpacing, largeCellWidth);
        requestedWidth += horizontalSpacing;

        int requestedHeight = (largeCellHeight + verticalSpacing) + (smallCellHeight + verticalSpacing) * (rowCount - 1);

        setMeasuredDimension(requestedWidth, requestedHeight);
    }
}
