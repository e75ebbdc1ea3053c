/*
 * Runs on every global layout of the speaker detail page. It sizes the photo area, pushes the
 * details below the photo and header, then reapplies the scroll effects with the new size.
 */
package de.ralravia.c31c3.speaker.ui;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class SpeakerDetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private SpeakerDetailFragment fragment;

    SpeakerDetailLayoutListener(final SpeakerDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        final int headerHeight = this.fragment.headerView.getHeight();
        // photo height follows the photo width, capped at two thirds of the scroll view height
        this.fragment.maxPhotoHeight = 0;
        // The width is divided by 0.7777777: a 700-pixel wide photo gives 900, which a 1200-pixel
        // scroll view caps at 800.
        this.fragment.maxPhotoHeight = (int) (this.fragment.photoView.getWidth() / 0.7777777F);
        this.fragment.maxPhotoHeight = Math.min(this.fragment.maxPhotoHeight, this.fragment.scrollView.getHeight() * 2 / 3);

        ViewGroup.LayoutParams layoutParams = this.fragment.photoContainer.getLayoutParams();
        // Layout params are set only when they change, since setting them requests another layout,
        // which would call this listener again.
        if (layoutParams.height != this.fragment.maxPhotoHeight) {
            layoutParams.height = this.fragment.maxPhotoHeight;
            this.fragment.photoContainer.setLayoutParams(layoutParams);
        }
        layoutParams = this.fragment.detailsContainer.getLayoutParams();
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
        if (mlp.topMargin != headerHeight + this.fragment.maxPhotoHeight) {
            mlp.topMargin = headerHeight + this.fragment.maxPhotoHeight;
            this.fragment.detailsContainer.setLayoutParams(layoutParams);
        }
        this.fragment.onScrolled();
    }
}
