/*
 * Featured page for phones: one large cell on top, followed by four small cells in rows of two,
 * all 16:9. Measuring sizes the large cell to the full width minus spacing and each small cell to
 * half the width minus spacing. Layout stacks the large cell and wraps the small cells every two,
 * then flags layout as done and starts the image pass. Binding fills the channel name, show title
 * and episode title according to the content type. inflateCells adds no progress bar child.
 */
package com.ixletor.rogers.raptv.ui.widget.browseview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.model.ContainerShow;

import org.apache.commons.lang3.StringUtils;

public class FeaturedBrowsePagePhoneView extends BrowsePageView {
    public FeaturedBrowsePagePhoneView(Context context) {
        super(context,
                context.getResources().getDimensionPixelSize(R.dimen.browse_page_view_cell_padding),
                context.getResources().getDimensionPixelSize(R.dimen.browse_page_view_cell_padding),
                16.0f / 9.0f);
    }

    @Override
    public void inflateCells() {
        // Discards cached lookups before the new cells are registered.
        cellViews.clear();

        for (int i = 0; i < getCellCount(); i++) {
            // Index 0 uses the large layout, matching the measure code, which treats child 0 as
            // the large cell.
            if (i == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.browse_page_large_cell_view, this);
            } else {
                LayoutInflater.from(getContext()).inflate(R.layout.browse_page_small_cell_view, this);
            }
            cellViews.put(i, new SparseArray<View>());
        }
    }

    @Override
    final protected int getCellCount() {
        return 5;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int cellCount = getChildCount();
        int realIndex = 0;

        // Counts only visible small cells, starting after the large cell at index 0.
        for (int i = 1; i < cellCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                realIndex += 1;
            }
        }

        // One row for the large cell, plus the small cells in pairs rounded up: 4 visible small
        // cells give 1 + 2 + 0 = 3 rows, and 3 give 1 + 1 + 1 = 3.
        final int rowCount = 1 + (realIndex >> 1) + (realIndex % 2);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Example: 1080 px with 10 px spacing gives a 1070 by 602 large cell, and small cells of
        // 540 − 10 = 530 by 298.
        int largeCellWidth = availableWidth - horizontalSpacing;
        int largeCellHeight = Math.round(largeCellWidth / aspectRatio);
        int largeCellWidthSpec = MeasureSpec.makeMeasureSpec(largeCellWidth, MeasureSpec.EXACTLY);
        int largeCellHeightSpec = MeasureSpec.makeMeasureSpec(largeCellHeight, MeasureSpec.EXACTLY);

        int smallCellWidth = (availableWidth >> 1) - horizontalSpacing;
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

        // Width is the larger of the two small cells with their spacing and the large cell:
        // max(1080, 1070) = 1080 in the example.
        int requestedWidth = Math.max((smallCellWidth + horizontalSpacing) << 1, largeCellWidth);
        // The large row plus each small row, each followed by vertical spacing: 612 + 308 × 2 =
        // 1228 for three rows.
        int requestedHeight = (largeCellHeight + verticalSpacing) + (smallCellHeight + verticalSpacing) * (rowCount - 1);

        setMeasuredDimension(requestedWidth, requestedHeight);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        int nextLeft = 0;
        int nextTop = 0;

        final int cellCount = getChildCount();

        // Counts visible children only, so hidden cells leave no gaps.
        int realIndex = 0;

        for (int i = 0; i < cellCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                child.layout(nextLeft, nextTop, nextLeft + child.getMeasuredWidth(), nextTop + child.getMeasuredHeight());
                // The first visible child takes a row of its own.
                if (realIndex == 0) {
                    nextLeft = 0;
                    nextTop += child.getMeasuredHeight() + verticalSpacing;
                } else {
                    nextLeft += child.getMeasuredWidth() + horizontalSpacing;

                    // Small cells are realIndex 1 to 4. Wrapping after 2 and after 4 puts cells 1
                    // and 2 side by side, then cells 3 and 4.
                    if ((realIndex > 1) && (realIndex % 2 == 0)) {
                        nextLeft = 0;
                        nextTop += child.getMeasuredHeight() + verticalSpacing;
                    }
                }

                realIndex += 1;
            }
        }

        // Only after this does loadImages run, so the thumbnails have measured sizes.
        layoutDone = true;
        loadImages();
    }

    @Override
    protected final void bindCell(final int index, final BaseContent content, final View cellView, final SparseArray<View> views) {
        super.bindCell(index, content, cellView, views);
        cellView.setVisibility(VISIBLE);

        TextView contentProviderView = (TextView) views.get(R.id.content_provider);
        if (contentProviderView == null) {
            contentProviderView = (TextView) cellView.findViewById(R.id.content_provider);
            if (contentProviderView != null) {
                views.put(R.id.content_provider, contentProviderView);
            }
        }

        View showTitleContainer = views.get(R.id.asset_title_container);
        if (showTitleContainer == null) {
            showTitleContainer = cellView.findViewById(R.id.asset_title_container);
            if (showTitleContainer != null) {
                views.put(R.id.asset_title_container, showTitleContainer);
            }
        }

        TextView showTitleView = (TextView) views.get(R.id.show_title);
        if (showTitleView == null) {
            showTitleView = (TextView) cellView.findViewById(R.id.show_title);
            if (showTitleView != null) {
                views.put(R.id.show_title, showTitleView);
            }
        }

        TextView episodeTitleView = (TextView) views.get(R.id.episode_title);
        if (episodeTitleView == null) {
            episodeTitleView = (TextView) cellView.findViewById(R.id.episode_title);
            if (episodeTitleView != null) {
                views.put(R.id.episode_title, episodeTitleView);
            }
        }

        // Live and channel items show no text. Movies show the channel and a single title. Shows,
        // episodes and clips show the channel plus show and episode titles. Any other type hides
        // the titles but leaves the provider line as it was.
        switch (content.getContentType()) {
            case CONTAINER_LIVE_SHOW:
            case ASSET_LIVE:
            case CONTAINER_CHANNEL: {
                if (contentProviderView != null) {
                    contentProviderView.setVisibility(View.GONE);
                }
                if (showTitleContainer != null) {
                    showTitleContainer.setVisibility(View.GONE);
                }
                if (showTitleView != null) {
                    showTitleView.setVisibility(View.GONE);
                }
                if (episodeTitleView != null) {
                    episodeTitleView.setVisibility(View.GONE);
                }

                break;
            }

            case CONTAINER_MOVIE:
            case ASSET_MOVIE: {
                if (contentProviderView != null) {
                    String channelName = content.getChannelName();
                    if (StringUtils.isEmpty(channelName)) {
                        contentProviderView.setVisibility(View.GONE);
                    } else {
                        contentProviderView.setVisibility(View.VISIBLE);
                        contentProviderView.setText(channelName);
                    }
                }
                if (showTitleView != null) {
                    String title = content.getAssetName();
                    // For movie items that are ContainerShow instances, the show title replaces
                    // the asset name.
                    if (content instanceof ContainerShow) {
                        title = ((ContainerShow) content).getShowTitle();
                    }
                    if (StringUtils.isEmpty(title)) {
                        showTitleView.setVisibility(View.GONE);
                        // The container is hidden along with an empty title, so no empty block
                        // remains.
                        if (showTitleContainer != null) {
                            showTitleContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (showTitleContainer != null) {
                            showTitleContainer.setVisibility(View.VISIBLE);
                        }
                        showTitleView.setVisibility(View.VISIBLE);
                        showTitleView.setText(title);
                    }
                }
                if (episodeTitleView != null) {
                    episodeTitleView.setVisibility(View.GONE);
                }

                break;
            }

            case CONTAINER_SHOW:
            case ASSET_EPISODE:
            case ASSET_CLIP: {
                if (contentProviderView != null) {
                    String channelName = content.getChannelName();
                    if (StringUtils.isEmpty(channelName)) {
                        contentProviderView.setVisibility(View.GONE);
                    } else {
                        contentProviderView.setVisibility(View.VISIBLE);
                        contentProviderView.setText(channelName);
                    }
                }

                // Here getTitle feeds the show line and getAssetName feeds the episode line.
                String showTitle = content.getTitle();
                String episodeTitle = content.getAssetName();

                // The container is shown when at least one title is non-empty; each line is then
                // hidden on its own if its text is empty.
                if (StringUtils.isEmpty(showTitle) && StringUtils.isEmpty(episodeTitle)) {
                    if (showTitleView != null) {
                        showTitleView.setVisibility(View.GONE);
                    }
                    if (episodeTitleView != null) {
                        episodeTitleView.setVisibility(View.GONE);
                    }
                    if (showTitleContainer != null) {
                        showTitleContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (showTitleContainer != null) {
                        showTitleContainer.setVisibility(View.VISIBLE);
                    }
                    if (showTitleView != null) {
                        if (StringUtils.isEmpty(showTitle)) {
                            showTitleView.setVisibility(View.GONE);
                        } else {
                            showTitleView.setText(showTitle);
                            showTitleView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (episodeTitleView != null) {
                        if (StringUtils.isEmpty(episodeTitle)) {
                            episodeTitleView.setVisibility(View.GONE);
                        } else {
                            episodeTitleView.setText(episodeTitle);
                            episodeTitleView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
            }

            default: {
                if (showTitleView != null) {
                    showTitleView.setVisibility(View.GONE);
                }
                if (episodeTitleView != null) {
                    episodeTitleView.setVisibility(View.GONE);
                }
                if (showTitleContainer != null) {
                    showTitleContainer.setVisibility(View.GONE);
                }

                break;
            }
        }
    }
}
