package de.ralravia.c31c3.impressum;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Passt nach dem Layout die Höhe des Fotos und den Abstand der Details an
 */
final class ImpressumLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private ImpressumFragment fragment;

    ImpressumLayoutListener(ImpressumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // The header height is read before photoHeight is changed, because the details must start
        // below both the photo area and the header.
        int headerHeight = fragment.header.getHeight();

        // Photo height follows its aspect ratio, the details start below photo and header.
        fragment.photoHeight = 0;
        // Dividing the width by 0.7777777 makes the photo area taller than it is wide: a 700 px
        // wide photo gives 900 px.
        fragment.photoHeight = (int) (fragment.photo.getWidth() / 0.7777777F);
        // Capped at two thirds of the scroll view height: with a 1200 px scroll view the 900 px
        // from above becomes 800 px.
        fragment.photoHeight = Math.min(fragment.photoHeight, fragment.scrollView.getHeight() * 2 / 3); // max 2/3 of the scroll view

        ViewGroup.LayoutParams lp = fragment.photoContainer.getLayoutParams();
        // The layout params are set only when the value changed, because setLayoutParams triggers
        // another layout pass and so another call of this listener; without the check it would
        // loop without end.
        if (lp.height != fragment.photoHeight) {
            lp.height = fragment.photoHeight;
            fragment.photoContainer.setLayoutParams(lp);
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) fragment.detailsContainer.getLayoutParams();
        // Same guard as above: the margin is written only when it differs, to stop repeated layout
        // passes.
        if (mlp.topMargin != fragment.photoHeight + headerHeight) {
            mlp.topMargin = fragment.photoHeight + headerHeight;
            fragment.detailsContainer.setLayoutParams(mlp);
        }

        // Runs the header and parallax positions again with the new photoHeight, so they are
        // correct before the user scrolls.
        fragment.onScrolled();
    }
}
