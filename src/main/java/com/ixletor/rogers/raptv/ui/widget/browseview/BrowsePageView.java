/*
 * Abstract grid of content cells. Subclasses inflate a fixed set of cell child views, then measure
 * and place them. This class binds a content list to those children by position, requests one
 * thumbnail per cell through ImageLoader, and reports clicks as the content at the clicked child's
 * index. setContents copies the list, calls bindCell for each item, hides leftover children and
 * then asks for images. loadImages acts only once both imagesPending and layoutDone are set, so
 * images are requested after a layout pass has given the thumbnails a size. inflateCells needs to
 * run before setContents, because binding reads children and cellViews entries by the same index.
 */
package com.ixletor.rogers.raptv.ui.widget.browseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.widget.ImageLoadCallback;
import com.ixletor.rogers.raptv.ui.widget.ImageLoader;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;
import com.ixletor.vstb.exposed.images.ScalingMode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class BrowsePageView extends ViewGroup implements View.OnClickListener, ImageLoadCallback {
    protected List<BaseContent> contents;
    protected ContentClickListener clickListener;
    /**
     * Keyed by cell index. Each inner array maps a view id to the child view found under that
     * cell, so findViewById runs at most once per id per cell.
     */
    protected final SparseArray<SparseArray<View>> cellViews = new SparseArray<SparseArray<View>>();

    /**
     * Set by setContents and cleared by loadImages when it actually runs, so each new content list
     * triggers one request pass.
     */
    private boolean imagesPending = true;
    /**
     * Subclasses set this at the end of onLayout. Until then loadImages does nothing, because the
     * thumbnails have no size yet.
     */
    protected boolean layoutDone;

    protected final int horizontalSpacing;
    protected final int verticalSpacing;
    protected final float aspectRatio;

    /**
     * Created here but not added as a child. A subclass that wants it attaches it in inflateCells
     * and places it in its own measure and layout code.
     */
    protected final ProgressBar progressBar;

    /**
     * Number of cells that inflateCells creates.
     */
    protected abstract int getCellCount();
    /**
     * Implementations add one child per cell and one empty cellViews entry per index, so that
     * child i and cellViews entry i belong to the same cell.
     */
    public abstract void inflateCells();

    public BrowsePageView(final Context context, final int horizontalSpacing, final int verticalSpacing, final float aspectRatio) {
        super(context);
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.aspectRatio = aspectRatio;

        int progressBarWidth = getResources().getDimensionPixelSize(R.dimen.progress_bar_width);
        int progressBarHeight = getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
        progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(new LayoutParams(progressBarWidth, progressBarHeight));
        progressBar.setIndeterminate(true);
        // Stays hidden until setContents receives a non-empty list with useProgress set to true.
        progressBar.setVisibility(GONE);
    }

    /**
     * Binds item i to child i. With an empty list it only hides every child, including the
     * progress bar when a subclass added it, and detaches click listeners; no image pass is
     * started.
     */
    public final void setContents(final List<BaseContent> contents, final boolean useProgress) {
        // Keep a local copy of the collection.
        this.contents = contents != null ? new ArrayList<BaseContent>(contents) : new ArrayList<BaseContent>();

        // This count includes the progress bar whenever a subclass added it as a child.
        final int currentCellCount = getChildCount();

        if (this.contents.isEmpty()) {
            for (int i = 0; i < currentCellCount; i++) {
                View child = getChildAt(i);
                child.setVisibility(GONE);
                child.setOnClickListener(null);
            }
        } else {
            int index = 0;

            for (final BaseContent content : this.contents) {
                View child = getChildAt(index);
                child.setOnClickListener(this);

                final SparseArray<View> views = cellViews.get(index);
                bindCell(index, content, child, views);
                index += 1;
            }

            if (index < currentCellCount) { // Ensure extraneous views are properly hidden.
                // When the progress bar is the last child it is hidden here as well, and its
                // visibility is then set again just below.
                for (int i = index; i < currentCellCount; i++) {
                    View child = getChildAt(i);
                    child.setVisibility(GONE);
                }
            }

            progressBar.setVisibility(useProgress ? VISIBLE : View.GONE);

            // Forces a fresh image pass for the new list even if one already ran. If layout has
            // not happened yet, the call from onLayout performs it.
            imagesPending = true;
            loadImages();
        }
    }

    /**
     * Hook called once per item during setContents with that cell's cached view map. It does
     * nothing here; subclasses make the cell visible and fill its text.
     */
    protected void bindCell(final int index, final BaseContent content, final View cellView, final SparseArray<View> views) {
    }

    /**
     * Sizes each request to its thumbnail's current size. It skips any thumbnail whose tag already
     * holds the same cache key, so repeated passes with an unchanged URL, size and scaling mode
     * issue no new requests.
     */
    protected final void loadImages() {
        if (imagesPending && layoutDone) {
            imagesPending = false;
            if (contents != null) {
                int index = 0;

                for (final BaseContent content : contents) {
                    final SparseArray<View> views = cellViews.get(index);
                    final View cellView = getChildAt(index);
                    // The thumbnail is looked up once per cell and then reused from the cache.
                    ImageView thumbnailView = (ImageView) views.get(R.id.content_image_view);

                    if (thumbnailView == null) {
                        thumbnailView = (ImageView) cellView.findViewById(R.id.content_image_view);
                        views.put(R.id.content_image_view, thumbnailView);
                    }

                    String imageUrl = content.getLargeImageUrl();

                    // Uses the laid-out size, which is why the pass waits for layoutDone.
                    int requestWidth = thumbnailView.getWidth();
                    int requestHeight = thumbnailView.getHeight();

                    // Add a slight margin to the requested width & height
                    requestWidth += 16;
                    // For example, a 300 by 169 thumbnail requests 316 by 178.
                    requestHeight += 9;

                    // With no URL or no positive size, the thumbnail is hidden and its tag
                    // cleared, so a later valid request is not mistaken for a match.
                    if (StringUtils.isEmpty(imageUrl) || (requestWidth <= 0) || (requestHeight <= 0)) {
                        thumbnailView.setVisibility(INVISIBLE);
                        thumbnailView.setTag(null);
                    } else {
                        // The mode stays null when the content disables resizing; otherwise the
                        // subclass's mode is used.
                        ScalingMode scalingMode = null;
                        if (content.isImageResizeEnabled()) {
                            scalingMode = getScalingMode();
                        }

                        final ImageRequestKey requestKey = new ImageRequestKey(imageUrl, requestWidth, requestHeight, scalingMode);

                        // The tag is set before loading, so it names the request this thumbnail
                        // now expects.
                        if (!requestKey.getCacheKey().equals(thumbnailView.getTag())) {
                            thumbnailView.setTag(requestKey.getCacheKey());
                            // A non-null bitmap is shown at once. A null result leaves the
                            // thumbnail invisible, and this view is passed as the callback for
                            // results delivered later through onBitmapLoaded.
                            Bitmap loadedBitmap = ImageLoader.loadImage(requestKey, true, BrowsePageView.this);
                            if (loadedBitmap != null) {
                                thumbnailView.setVisibility(VISIBLE);
                                thumbnailView.setImageBitmap(loadedBitmap);
                            } else {
                                thumbnailView.setVisibility(INVISIBLE);
                            }
                        }
                    }

                    index += 1;
                }
            }
        }
    }

    /**
     * Mode used for resizable content; subclasses may override it.
     */
    protected ScalingMode getScalingMode() {
        return ScalingMode.ASPECT_FIT;
    }

    /**
     * Hands the bitmap to ThumbnailApplier through post, so it is applied on the UI thread.
     * Results are dropped if no contents were ever set.
     */
    @Override
    public final void onBitmapLoaded(final ImageRequestKey requestKey, final Bitmap bitmap) {
        if (contents != null) {
            post(new ThumbnailApplier(this, requestKey, bitmap));
        }
    }

    /**
     * Maps the clicked child back to its item by child index. A child past the end of the list
     * still notifies the listener, with null content.
     */
    @Override
    public void onClick(final View view) {
        final int index = indexOfChild(view);

        // Views that are not children of this group are ignored.
        if (index != -1) {
            BaseContent content = null;

            if ((contents != null) && (index < contents.size())) {
                content = contents.get(index);
            }

            if (clickListener != null) {
                clickListener.onContentClicked(content);
            }
        }
    }

    public void setClickListener(final ContentClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
