/*
 * Shows one image in a PhotoView, taken either from a URL or from a drawable resource id. onCreate
 * reads the arguments bundle under the keys "url" and "drawableId", and onCreateView then loads
 * whichever of them is set. The fragment must be created with an arguments bundle.
 */
package de.ralravia.std;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.ralravia.c31c3.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Ein Fenster das gem√§ss URL oder DrawableId ein Bild anzeigt
 */
public final class ImageFragment extends Fragment {

	/**
	 * An empty string means no URL was given, and onCreateView then skips the image loader.
	 */
	private String imageUrl = "";
	/**
	 * Zero means no resource was given; only a positive id is applied to the view.
	 */
	private int imageResId = 0;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu is requested only so that onCreateOptionsMenu can clear it, so no items show
		// while the image is displayed.
		setHasOptionsMenu(true);
		if (this.getArguments().containsKey("url"))
			imageUrl = this.getArguments().getString("url");
		if (this.getArguments().containsKey("drawableId"))
			imageResId = this.getArguments().getInt("drawableId");
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_fragment, container, false);
		PhotoView imgView = (PhotoView) rootView.findViewById(R.id.foto);
		if (imgView != null) {
			// If both a URL and a resource id are set, the loader call runs first and
			// setImageResource is called right after it.
			if (imageUrl != null && !imageUrl.isEmpty())
				// Image-Loader verwenden wenn eine URL angegeben ist
				ImageLoader.getInstance().displayImage(imageUrl, imgView);
			// Ist eine Resource-Id angegeben, das Bild daraus laden
			if (imageResId > 0)
				imgView.setImageResource(imageResId);
		}
		return rootView;
	}

}
