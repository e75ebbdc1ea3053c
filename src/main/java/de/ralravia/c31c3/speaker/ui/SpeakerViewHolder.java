package de.ralravia.c31c3.speaker.ui;

import android.widget.ImageView;
import android.widget.TextView;

import de.ralravia.std.b.ImageLoadTask;

/**
 * Holds the views of one speaker row and its photo load, cached as the row view's tag.
 */
final class SpeakerViewHolder {
    TextView nameView;
    TextView positionView;
    TextView companyView;
    ImageView photoView;
    ImageLoadTask photoTask;
}
