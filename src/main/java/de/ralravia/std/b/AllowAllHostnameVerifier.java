package de.ralravia.std.b;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Prueft alle Hostnames und erlaubt alle
 *
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return true;
		// Alle verifizieren lassen
	}
}
