/*
 * Downloads a URL's body as text with a plain GET request and no caching.
 */
package de.ralravia.c31c3.feeds.store;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * UrlFetcher
 */
public final class UrlFetcher {
	/**
	 * Controller
	 */
	private String url;

	/**
	 * Constructor with parameter url reading
	 * @param url
	 */
	public UrlFetcher ( String url ) {
		this.url = url;
	}
	
	/**
	 * Download and return content of Url
	 * @return String
	 * @throws IOException
	 */
	public final String download() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL( this.url ).openConnection();
		connection.setDoInput(true);
		
		connection.setRequestMethod("GET");
		connection.setUseCaches (false);
		
		StringBuilder sb = new StringBuilder();
	    String line;
		// Decodes with the platform default charset; for an HTTP error status, getInputStream
		// throws an IOException.
		BufferedReader br = new BufferedReader( new InputStreamReader( connection.getInputStream() ) );
		
		while ((line = br.readLine()) != null) {
			// readLine strips line endings, so each line gets the system separator back; a
			// non-empty result always ends with one, and an empty body gives an empty string.
			sb.append(line + System.getProperty("line.separator"));
		}

		return sb.toString();
	}
}
