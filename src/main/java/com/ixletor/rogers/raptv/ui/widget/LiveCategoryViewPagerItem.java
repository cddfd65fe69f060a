/*
 * Page cell for the live-category pager that shows one content item's large image at a 16:9 size
 * derived from its width. Binding waits until the view has been laid out, because the image
 * request uses the image view's pixel size. setContent binds at once only after a layout, and
 * onLayout rebinds when the bounds change. A cached bitmap is shown immediately; otherwise the
 * image view stays invisible until onBitmapLoaded posts a TransitionImageTask to the UI thread.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.vstb.exposed.images.ScalingMode;

import org.apache.commons.lang3.StringUtils;

public class LiveCategoryViewPagerItem extends ViewGroup implements
		ImageLoadCallback {

	ImageView imageView;
	private BaseContent content;

	/**
	 * laidOut turns true on the first layout; needsBind marks that the content or size changed
	 * since the last image request.
	 */
	private boolean laidOut, needsBind = true;

	public LiveCategoryViewPagerItem(Context context) {
		super(context);
		init();
	}

	public LiveCategoryViewPagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveCategoryViewPagerItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.browse_page_large_cell_view, this);
		imageView = (ImageView) findViewById(R.id.content_image_view);
		// The title container is hidden, so the cell shows only the image.
		findViewById(R.id.asset_title_container).setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height ignores the height spec: a width of 1280 px gives round(1280 / 1.7777778) = 720
		// px.
		int height = Math
				.round(width / 1.7777778F);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);

		int childHeightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		View indicator = getChildAt(0);
		measureChild(indicator, childWidthSpec, childHeightSpec);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		View indicator = getChildAt(0);

		// Subtraction binds tighter than the shift, so this is (w - childWidth) / 2 and centres
		// the child; with equal sizes the offset is 0.
		int l2 = w - indicator.getMeasuredWidth() >> 1;
		int t2 = h - indicator.getMeasuredHeight() >> 1;

		indicator.layout(l2, t2, l2 + indicator.getMeasuredWidth(), t2
				+ indicator.getMeasuredHeight());

		laidOut = true;
		// A size change makes the requested dimensions stale, so the image is requested again.
		if (changed) {
			needsBind = true;
		}
		bindImage();
	}

	public void setContent(BaseContent content) {
		this.content = content;
		needsBind = true;
		if (laidOut) {
			bindImage();
		}
	}

	private void bindImage() {
		// needsBind is cleared before the size check, so a zero-size image view hides the image
		// and waits for the next changed layout or setContent to retry.
		if (content != null && needsBind) {
			needsBind = false;
			String bitmapUrl = content.getLargeImageUrl();

			int width = imageView.getWidth();
			int height = imageView.getHeight();

			if (StringUtils.isEmpty(bitmapUrl) || width <= 0 || height <= 0) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				ScalingMode scalingMode = content.isImageResizeEnabled() ? ScalingMode.ASPECT_FILL
						: null;
				ImageRequestKey key = new ImageRequestKey(bitmapUrl, width,
						height, scalingMode);
				// process cached version

				Object tag = imageView.getTag();

				// The tag holds the cache key of the last request; a matching key skips a repeat
				// load of the same URL at the same size and scaling mode.
				if (tag == null || !tag.equals(key.getCacheKey())) {
					Bitmap cachedBitmap = ImageLoader.loadImage(key, true, this);

					imageView.setTag(key.getCacheKey());
					if (cachedBitmap != null) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(cachedBitmap);
					} else {
						imageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	public final void onBitmapLoaded(ImageRequestKey key, Bitmap bitmap) {
		// post queues the task on the UI thread, where views must be updated.
		post(new TransitionImageTask(this, key, bitmap));
	}
}
