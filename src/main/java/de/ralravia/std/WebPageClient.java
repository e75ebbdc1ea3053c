package de.ralravia.std;

import android.webkit.WebViewClient;

/**
 * Bestimmt das Anzeigeverhalten des WebFragment
 *
 */
final class WebPageClient extends WebViewClient {

	@SuppressWarnings("unused")
	WebPageClient(WebFragment owner) {
		// Konstruktor
	}
	
}
