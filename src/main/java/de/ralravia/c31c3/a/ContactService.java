/*
 * Posts a contact message to a web service in two steps. It first fetches a token with GET from
 * the configured base URL plus "getToken", then POSTs the encrypted message to the base URL plus
 * "meldung&token=" and the encrypted token. Base URL, IV and key all come from shared preferences,
 * read once in the constructor.
 */
package de.ralravia.c31c3.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.AesCipher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactService {

	private String url;
	private AesCipher crypto;

	/**
	 * Liest die Service-URL sowie IV und Schluessel aus den Einstellungen.
	 */
	public ContactService(final Context context) {
		SharedPreferences prefs = AppUtils.getPreferences(context);
		// With no stored KONTAKT_SERVICE_URL the base is empty, so fetchUrl gets just "getToken",
		// which has no protocol; new URL then throws MalformedURLException, an IOException.
		this.url = AppUtils.getPreferences(context).getString("KONTAKT_SERVICE_URL", "");
		this.crypto = new AesCipher(prefs.getString("SEC_IV", ""), prefs.getString("SEC_KEY", ""));
	}

	
	
	private static String fetchUrl(final String pStrUrl) throws IOException {
		// InvalidParameterException is unchecked, so callers are not forced to declare it.
		if (pStrUrl == null || pStrUrl.isEmpty()) {
			throw new InvalidParameterException("Der Parameter urlStr ist null oder leer!");
		}
		final URL url = new URL(pStrUrl);

		final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoInput(true);
		urlConnection.setRequestMethod("GET");
		urlConnection.setUseCaches(false);
		final StringBuilder response = new StringBuilder();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null) {
			// Every line, the last included, gets the platform line separator appended, so the
			// result always ends with one.
			response.append(line + System.getProperty("line.separator"));
		}
		return response.toString();
	}

	private String postMessage(final String pStrUrl, final String pValue) throws IOException {
		if (pStrUrl == null || pStrUrl.isEmpty()) {
			throw new InvalidParameterException("Der Parameter urlStr ist null oder leer!");
		}

		final URL url = new URL(pStrUrl);
		final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setRequestMethod("POST");
		urlConnection.setUseCaches(false);

		// Send data
		final String data = "value=" + pValue;
		// The body is written and closed before getInputStream, which completes the request and
		// reads the reply; an HTTP error status makes getInputStream throw an IOException.
		final BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
		wr.write(data);
		wr.flush();
		wr.close();

		final StringBuilder response = new StringBuilder();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		String line = null;
		while ((line = reader.readLine()) != null) {
			response.append(line + System.getProperty("line.separator"));
		}
		return response.toString();
	}

	public final boolean sendMessage(final String pName, final String pMail, final String pMessage) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, JSONException {

		// Example: name "Ana", mail "m" and message "Hi" give "Ana \n m \n Hi", with a space on
		// each side of both line breaks.
		final String message = new StringBuilder().append(pName).append(" \n ").append(pMail).append(" \n ").append(pMessage).toString();

		// Encrypted
		final String message_encr = this.crypto.encrypt(message);

		final StringBuilder getMessageService = new StringBuilder();
		getMessageService.append(url).append("meldung&token=");

		// Hole Token
		final String json = fetchUrl(url + "getToken");
		// A reply that is not JSON throws JSONException here; optString returns an empty string
		// when there is no "token" field, and that empty token is still encrypted and sent.
		final JSONObject jsonObject = new JSONObject(json);

		// Sende Meldung mit verschluesseltem Token
		final String response = postMessage(getMessageService.append(crypto.encrypt(jsonObject.optString("token"))).toString(),message_encr);
		// Any reply containing "true" anywhere counts as success.
		return (response != null && response.contains("true"));
	}
}
