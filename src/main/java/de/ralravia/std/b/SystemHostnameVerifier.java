package de.ralravia.std.b;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Prueft die Hostnames mit dem Standard-Verifizierer
 *
 */
final class SystemHostnameVerifier implements HostnameVerifier {

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		// Vom Standard-Verifizierer pruefen lassen
	}
}
