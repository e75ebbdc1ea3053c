/*
 * ScrollView that calls every registered ScrollListener after each scroll position change.
 * Listeners get no offsets and must read the position themselves.
 */
package de.ralravia.std;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Implementiert einen ScrollView f√ºr den man sog. ScrollListener eintragen kann
 * 
 */
public class ObservableScrollView extends ScrollView {

	private ArrayList<ScrollListener> scrollListeners = new ArrayList<>();

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void addOnScrollListener(ScrollListener listener) {
		// Duplicates are ignored, so a listener added twice is called once per scroll.
		if (!scrollListeners.contains(listener))
			scrollListeners.add(listener);
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Listeners run in the order they were added, after the superclass has handled the change.
		for (ScrollListener o : scrollListeners)
			o.onScrolled();
	}

}
