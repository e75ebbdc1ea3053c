package de.ralravia.std.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.common.android.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * LÃ¤dt ein Bild von einer Internetadresse herunter
 * 
 */
public class ImageLoader {

	private final static String TAG = ImageLoader.class.getName();
	private Context context;
	// Der Host-Verifizierer prüft beim Durchlaufen des Zertifikats den Hostnamen wie der Standard-Verifizierer
	private static HostnameVerifier hostnameVerifier = new SystemHostnameVerifier();

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Verwendet einen eigenen Trustmanager, der die Zertifikate mit den vertrauenswürdigen Zertifikaten des Systems prüft
	 */
	private class SystemTrustManager implements X509TrustManager {

		private final X509TrustManager system;

		SystemTrustManager() throws Exception {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			system = (X509TrustManager) factory.getTrustManagers()[0];
		}

		@Override
		public final void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
			system.checkClientTrusted(arg0, arg1);
		}

		@Override
		public final void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
			system.checkServerTrusted(arg0, arg1);
		}

		@Override
		public final X509Certificate[] getAcceptedIssuers() {
			return system.getAcceptedIssuers();
			// Die des Systems
		}
	}

	/**
	 * Lädt ein Bild von der Festplatte
	 * 
	 * @param id
	 *            ID des Bilds (wird in Tabelle gespeichert)
	 * @param useCacheDir
	 *            gibt an ob im Cache-Verzeichnis gespeichert werden soll
	 * @return das geladene Bild oder null
	 */
	private Bitmap loadFromDisk(long id, boolean useCacheDir) {
		// Liefert den Ort wo die zwischengespeicherten Dateien liegen
		String filename = cacheFilePath(id, useCacheDir);
		Bitmap bitmap = null;
		try {
			File file = new File(filename);
			// Datei starten und Bytedaten lesen
			FileInputStream fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (Exception e) {
			// Fehlermeldung schreiben
			Log.e(TAG, "Fehler beim Speichern der Datei " + id, e);
		}
		return bitmap;
	}

	/**
	 * Lädt ein Bild von einer Internetseite
	 * 
	 * @param url
	 *            Adresse des Bilds
	 * @return das geladene Bild oder null
	 */
	private Bitmap downloadBitmap(String url) {
		HttpURLConnection urlConnection = null;
		Bitmap bm = null;
		try {
			URL uri = new URL(url);
			if (uri.getProtocol().toLowerCase().equals("https")) {
				// https:// - Verbindung aufsetzen
				TrustManager[] systemTrust = new TrustManager[] { new SystemTrustManager() };
				SSLContext sslContext = null;
				try {
					sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, systemTrust, new java.security.SecureRandom());
				} catch (Exception e) {
					e.printStackTrace();
				}
				urlConnection = (HttpsURLConnection) uri.openConnection();
				// Nur diese Verbindung nutzt den SSLContext, der den Zertifikaten
				// des Systems vertraut
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
				((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
			} else
				urlConnection = (HttpURLConnection) uri.openConnection();
			InputStream is = urlConnection.getInputStream();
			bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.e("ImageDownloader", "Error while retrieving bitmap from " + url, e);
			bm = null;
		}
		return bm;
	}

	/**
	 * Savet ein Bitmap auf die Festplatte
	 * 
	 * @param bitmap
	 *            das Quellbild
	 * @param id
	 *            ID des Bilds (wird in Tabelle gespeichert)
	 * @param useCacheDir
	 *            gibt an ob im Cache-Verzeichnis gespeichert werden soll
	 */
	private void saveToDisk(Bitmap bitmap, long id, boolean useCacheDir) {
		// Bitmap als PNG-Daten generieren!
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, bos);
		try {
			// Liefert den Ort wo die zwischengespeicherten Dateien liegen
			String filename = cacheFilePath(id, useCacheDir);
			File file = new File(filename);
			// Datei anlegen und Bytedaten schreiben
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(bos.toByteArray());
				fos.flush();
			}
		} catch (Exception e) {
			Log.e(TAG, "Fehler beim Speichern der Datei " + id, e);
		}
	}

	/**
	 * Bestimmt den Ort wo die Cache-Datein liegen
	 * 
	 * @param id
	 * @param useCacheDir
	 *            statt PrivateDirectory wird CacheDir fÃ¼r die Download-Cache
	 *            (evtl. auch offline-) verwendet!
	 * @return
	 */
	private String cacheFilePath(long id, boolean useCacheDir) {
		String base;
		if (useCacheDir)
			base = context.getCacheDir().toString();
		else
			base = context.getFilesDir().toString();
		File file = new File(base + File.separator + "img");
		if (!file.exists())
			file.mkdirs();
		return base + File.separator + "img" + File.separator + id + ".png";
	}

	/**
	 * Liefert ein Bitmap von einem Server - cached es aber auf der Festplatte
	 * 
	 * @param url
	 *            Webadresse oder drawable://{resId}
	 * @param useCacheDir
	 *            statt PrivateDirectory wird CacheDir fÃ¼r die Download-Cache
	 *            (evtl. auch offline-) verwendet!
	 * @return das Bitmap oder null
	 */
	public final Bitmap loadBitmap(String url, boolean useCacheDir) {
		Bitmap bm = null;
		if (url != null && !url.isEmpty()) {
			// Spezielle Bitmap über DrawableResId laden
			if (url.startsWith("drawable://"))
				try {
					int resId = Integer.valueOf(url.substring(11));
					return BitmapFactory.decodeResource(context.getResources(), resId);
				} catch (Exception e) {
					Log.e(TAG, "Fehler beim Laden der Datei " + url, e);
				}
			CacheDatabase cacheDatabase = CacheDatabase.getInstance(context);
			// Eintrag in der Tabelle suchen
			long id = cacheDatabase.findIdByUrl(url);
			if (id == -1) {
				if (!AppUtils.isOnline(context))
					Log.d(TAG, "keine Internet-Verbindung da!");
				else {
					bm = downloadBitmap(url);
					if (bm != null) {
						// Eintrag in der Tabelle speichern
						long newId = cacheDatabase.insertEntry(url, 0);
						saveToDisk(bm, newId, useCacheDir);
					}
				}
			} else {
				// Bild ist schon da - laden oder aktualisieren
				NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Und ist eine Wlan-Verbindung da?
				if (networkInfo != null && networkInfo.isConnected()) {
					// Versuchen aktualisierte Bilddaten von der Internetseite
					// zu laden
					bm = downloadBitmap(url);
					if (bm != null)
						saveToDisk(bm, id, useCacheDir);
				}
				if (bm == null) {
					// Im Netz nicht vorhanden aber auf der Festplatte?
					bm = loadFromDisk(id, useCacheDir);
					if (bm == null) {
						// Keine Bilddatei vorhanden - Tabelleneintrag entfernen
						cacheDatabase.deleteEntry(id);
						// Nochmals versuchen die Bilddatei zu Laden
						bm = downloadBitmap(url);
					}
				}
			}
		}
		return bm;
	}

}
