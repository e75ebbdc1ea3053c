package de.ralravia.std.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * LÃ¤dt ein Bild in eine ImageView
 * 
 *
 */
public final class ImageLoadTask extends AsyncTask {

	private Context context;
	private boolean useCacheDir = false;
	/**
	 * The weak reference keeps a pending task from holding the view in memory.
	 */
	private WeakReference<ImageView> imageRef;

	public ImageLoadTask(ImageView imageView, boolean useCacheDirectory, Context appContext) {
		this.context = appContext;
		useCacheDir = useCacheDirectory;
		imageRef = new WeakReference<ImageView>(imageView);
	}

	private Bitmap loadBitmap(String... params) {
		Bitmap bm = null;
		try {
			ImageLoader l = new ImageLoader(context);
			// useCacheDir picks the app cache directory instead of the files directory for the
			// stored copy.
			bm = l.loadBitmap(params[0], useCacheDir);
		} catch (Exception ex) {
			// Any failure is logged and yields null, which leaves the view unchanged.
			Log.e("ImageLoadTask", "Fehler beim Laden des Bilds " + params[0], ex);
		}
		return bm;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The first parameter must be the URL as a String.
		return loadBitmap((String) params[0]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bm = (Bitmap) result;
		// The result of a cancelled task is discarded.
		if (isCancelled())
			bm = null;
		if (imageRef != null) {
			ImageView imageView = imageRef.get();
			if (imageView != null)
				if (bm != null) {
					// Anzeigen da IV noch besteht
					imageView.setImageBitmap((Bitmap) result);
				}
		}
	}

}
