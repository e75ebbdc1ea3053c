package de.ralravia.c31c3.feeds;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Sizes the photo to 16:9 and pushes the details below header plus photo on every global layout
 * pass.
 */
final class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Controller
	 */
	private FeedDetailFragment fragment;

	/**
	 * Constructor which will lock in a reference to the calling fragment for use
	 * further down the road.
	 *
	 * @param f the fragment whose views are adjusted
	 */
	HeaderLayoutListener(final FeedDetailFragment f) {
		this.fragment = f;
	}

	/**
	 * Adjust the image and details containers once the header element has had it's textual
	 * element laid out.
	 */
	@Override
	public final void onGlobalLayout() {
		int headerHeight = fragment.header.getHeight();

		// Determine the height of the image - we want it to be in a 16:9 ratio,
		// so we use its width in order to determine that
		fragment.imageHeight = 0;
		// 1.7777777 is 16/9, e.g. a width of 1600 gives a height of 900.
		fragment.imageHeight = (int)(fragment.featuredImage.getWidth() / 1.7777777f);

		// Constrain the image height to two thirds of the scroll view's height
		fragment.imageHeight = Math.min(fragment.imageHeight, (fragment.scrollView.getHeight() << 1) / 3);

		// Resize the image according to the aforementioned constraints
		ViewGroup.LayoutParams lp = fragment.photoContainer.getLayoutParams();

		// Layout params are only set on change, since each set triggers another layout and with it
		// this listener again.
		if (lp.height != fragment.imageHeight) {
			lp.height = fragment.imageHeight;
			fragment.photoContainer.setLayoutParams(lp);
		}

		// Move the details container downward such that it sits directly below the header + image
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)fragment.detailsContainer.getLayoutParams();

		if (mlp.topMargin != headerHeight + fragment.imageHeight) {
			mlp.topMargin = headerHeight + fragment.imageHeight;
			fragment.detailsContainer.setLayoutParams(mlp);
		}
		
		// Reapplies the scroll-dependent positions with the new image height.
		fragment.onScrolled();
	}
}
