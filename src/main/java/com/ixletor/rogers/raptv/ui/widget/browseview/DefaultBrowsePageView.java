/*
 * Standard browse grid of small cells, each showing an image, a channel name and an asset title.
 * Cells are 16:9 by default, in one column on tablets and two columns otherwise. Measuring derives
 * one cell size from the available height (tablet) or width (phone) and applies it to every
 * visible cell. Layout places the cells in order and puts the progress bar at the right edge on
 * tablets or at the bottom otherwise. The end of onLayout marks layout as done and starts the base
 * class's image pass.
 */
package com.ixletor.rogers.raptv.ui.widget.browseview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.model.BaseContent;

import org.apache.commons.lang3.StringUtils;

public class DefaultBrowsePageView extends BrowsePageView {

    /**
     * When false, the provider line is hidden whatever the channel name. It is read only at bind
     * time, so a change affects later setContents calls.
     */
    private boolean showChannelName = true;

    public DefaultBrowsePageView(Context context, int horizontalSpacing, int verticalSpacing, float aspectRatio) {
        super(context, horizontalSpacing, verticalSpacing, aspectRatio);
    }

    public DefaultBrowsePageView(final Context context) {
        this(context,
                context.getResources().getDimensionPixelSize(R.dimen.browse_page_view_cell_padding),
                context.getResources().getDimensionPixelSize(R.dimen.browse_page_view_cell_padding),
                16.0f / 9.0f);
    }

    @Override
    final protected int getCellCount() {
        // Tablets show 3 cells in a column; phones show 6 cells in a two-column grid.
        return AppContext.isTablet() ? 3 : 6;
    }

    @Override
    public void inflateCells() {
        for (int index = 0; index < getCellCount(); index++) {
            LayoutInflater.from(getContext()).inflate(R.layout.browse_page_small_cell_view, this);
            cellViews.put(index, new SparseArray<View>());
        }
        // The progress bar is added after the cells, so cell children keep indexes that match
        // content positions.
        addView(progressBar);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int visibleCellCount = 0;
        final int cellCount = getChildCount();

        for (int i = 0; i < cellCount; i++) {
            View child = getChildAt(i);
            // Counts visible cells only; the progress bar is excluded.
            if ((child != progressBar) && (child.getVisibility() != GONE) && (child.getVisibility() != View.GONE)) {
                visibleCellCount += 1;
            }
        }

        final int columnCount = AppContext.isTablet() ? 1 : 2;
        // On phones rows round up, so 5 visible cells give 2 + 1 = 3 rows. Tablets always reserve
        // a row for every cell, even hidden ones.
        final int rowCount = AppContext.isTablet() ? getCellCount() : ((visibleCellCount >> 1) + (visibleCellCount % 2));

        int measuredWidth;
        int measuredHeight;

        if (AppContext.isTablet()) {
            // Tablet example: 3 rows with 10 px spacing in a 600 px height give (600 − 30) / 3 =
            // 190 px tall cells, which are 338 px wide at 16:9.
            int totalVerticalPadding = rowCount * verticalSpacing;
            int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - totalVerticalPadding;
            measuredHeight = availableHeight / rowCount;
            measuredWidth = Math.round(measuredHeight * aspectRatio);
        } else {
            // Phone example: a 1080 px width with 10 px spacing leaves 1060, so each cell is 530
            // wide and round(530 / 1.778) = 298 tall.
            int totalHorizontalPadding = columnCount * horizontalSpacing;
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - totalHorizontalPadding;
            measuredWidth = availableWidth >> 1;
            measuredHeight = Math.round(measuredWidth / aspectRatio);
        }

        final int cellWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        final int cellHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        for (int i = 0; i < cellCount; i++) {
            View child = getChildAt(i);
            if ((child != progressBar) && (child.getVisibility() != GONE) && (child.getVisibility() != View.GONE)) {
                measureChild(child, cellWidthSpec, cellHeightSpec);
            }
        }

        int progressBarWidth = 0;
        int progressBarHeight = 0;

        // The progress bar is measured at its fixed layout-param size only while visible; when
        // hidden it adds nothing.
        if (progressBar.getVisibility() == VISIBLE) {

            final int widthSpec = MeasureSpec.makeMeasureSpec(progressBar.getLayoutParams().width, MeasureSpec.EXACTLY);
            final int heightSpec = MeasureSpec.makeMeasureSpec(progressBar.getLayoutParams().height, MeasureSpec.EXACTLY);

            measureChild(progressBar, widthSpec, heightSpec);

            progressBarWidth = progressBar.getMeasuredWidth();
            progressBarHeight = progressBar.getMeasuredHeight();
        }


        // Spacing follows each column and each row, including the last.
        int requestedWidth = columnCount * (measuredWidth + horizontalSpacing);
        int requestedHeight = rowCount * (measuredHeight + verticalSpacing);

        // The bar sits beside the column on tablets and below the grid on phones, so it extends
        // that dimension.
        if (AppContext.isTablet()) {
            requestedWidth += progressBarWidth;
        } else {
            requestedHeight += progressBarHeight;
        }


        setMeasuredDimension(requestedWidth, requestedHeight);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Positions are relative to this view's top-left, and l, t, r and b are not used. Only
        // visible cells advance the cursor, so hidden cells leave no gaps.
        int nextLeft = 0;
        int nextTop = 0;

        final int cellCount = getChildCount();
        int realIndex = 0;

        for (int i = 0; i < cellCount; i++) {
            View child = getChildAt(i);
            if ((child != progressBar) && (child.getVisibility() != GONE) && (child.getVisibility() != View.GONE)) {
                child.layout(nextLeft, nextTop, nextLeft + child.getMeasuredWidth(), nextTop + child.getMeasuredHeight());
                realIndex += 1;
                if (AppContext.isTablet()) {
                    nextTop += child.getMeasuredHeight() + verticalSpacing;
                } else {
                    nextLeft += child.getMeasuredWidth() + horizontalSpacing;

                    // Wraps to the next row after every second visible cell.
                    if (realIndex % 2 == 0) {
                        nextLeft = 0;
                        nextTop += child.getMeasuredHeight() + verticalSpacing;
                    }
                }
            }
        }

        if (progressBar.getVisibility() == VISIBLE) {
            final int deltaX;
            final int deltaY;

            if (AppContext.isTablet()) {
                // Tablet: right edge, vertically centred. Phone: horizontally centred, bottom
                // edge.
                deltaX = getWidth() - progressBar.getMeasuredWidth();
                deltaY = (getHeight() - progressBar.getMeasuredHeight()) >> 1;
            } else {
                deltaX = (getWidth() - progressBar.getMeasuredWidth()) >> 1;
                deltaY = getHeight() - progressBar.getMeasuredHeight();
            }
            progressBar.layout(deltaX, deltaY, deltaX + progressBar.getMeasuredWidth(), deltaY + progressBar.getMeasuredHeight());
        }

        // Images wait for this layout so that thumbnails have real sizes.
        layoutDone = true;
        loadImages();
    }

    @Override
    protected void bindCell(final int index, final BaseContent content, final View cellView, final SparseArray<View> views) {
        super.bindCell(index, content, cellView, views);
        cellView.setVisibility(VISIBLE);

        TextView contentProviderView = (TextView) views.get(R.id.content_provider);
        if (contentProviderView == null) {
            contentProviderView = (TextView) cellView.findViewById(R.id.content_provider);
            if (contentProviderView != null) {
                views.put(R.id.content_provider, contentProviderView);
            }
        }

        TextView showTitleView = (TextView) views.get(R.id.show_title);
        if (showTitleView == null) {
            showTitleView = (TextView) cellView.findViewById(R.id.show_title);
            if (showTitleView != null) {
                views.put(R.id.show_title, showTitleView);
            }
        }

        if (contentProviderView != null) {
            String channelName = content.getChannelName();
            if (StringUtils.isEmpty(channelName) || !showChannelName) {
                contentProviderView.setVisibility(GONE);
            } else {
                contentProviderView.setText(channelName);
                contentProviderView.setVisibility(VISIBLE);
            }
        }

        if (showTitleView != null) {
            String title = content.getAssetName();
            if (StringUtils.isEmpty(title)) {
                showTitleView.setVisibility(GONE);
            } else {
                showTitleView.setVisibility(VISIBLE);
                showTitleView.setText(title);
            }
        }

    }

    public void setShowChannelName(boolean showChannelName) {
        this.showChannelName = showChannelName;
    }
}
