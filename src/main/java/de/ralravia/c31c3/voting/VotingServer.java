/*
 * Talks to the voting web service over HTTP GET. It fetches the raw result JSON for one election
 * name, and it adds or withdraws a vote using a token. The constructor reads the base URL and the
 * AesCipher parameters from shared preferences, and each request appends an action string to that
 * URL. increase and decrease first call requestToken, which downloads a token and encrypts it,
 * then send the encrypted token with the vote. parseScores turns a stored result back into five
 * counts.
 */
package de.ralravia.c31c3.voting;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.AesCipher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public final class VotingServer {
	private AesCipher cipher;
	private String url;
	private String name;

	public VotingServer(final String electionName, final Context context){
		this.name = electionName;
		SharedPreferences prefs = AppUtils.getPreferences(context);
		this.url =  prefs.getString("VOTING_SERVICE_URL", "");
		this.cipher = new AesCipher( prefs.getString("SEC_IV", ""), prefs.getString("SEC_KEY", ""));
	}

	public static ArrayList<Long> parseScores(final String jsonData) throws JSONException {
		final ArrayList<Long> result = new ArrayList<>();

		final JSONObject obj = new JSONObject(jsonData);
		// Reads the keys s1 to s5 in order; for example, s1 of 3 and s2 of 0 give the list 3, 0
		// and so on. A missing key throws JSONException, and a non-numeric value throws
		// NumberFormatException.
		for (int i = 1; i < 6; i++) {
			final String rawVal = obj.getString("s" + i);
			result.add(Long.valueOf(rawVal));
		}
		return result;
	}

	private String requestToken() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, JSONException {
		final String reqUrl = this.url+"getToken";
		final String responseRaw = download(reqUrl);
		final JSONObject json = new JSONObject(responseRaw);
		final String token = json.optString("token");
		// A new token is requested for every increase or decrease call.
		return this.cipher.encrypt(token);
	}

	private static String download(final String urlStr) throws IOException {
		if (urlStr == null || urlStr.isEmpty()) {
			throw new InvalidParameterException("Der Parameter urlStr ist null oder leer!");
		}
		final URL url = new URL(urlStr);
		final HttpURLConnection pageConnection = (HttpURLConnection) url.openConnection();
		pageConnection.setDoInput(true);
		pageConnection.setRequestMethod("GET");
		pageConnection.setUseCaches(false);
		final BufferedReader rd = new BufferedReader(new InputStreamReader(pageConnection.getInputStream()));
		String line;
		final StringBuilder data = new StringBuilder();
		while ((line = rd.readLine()) != null) {
			// Each line gets the platform line separator appended, so a non-empty body always ends
			// with one.
			data.append(line + System.getProperty("line.separator"));
		}
		return data.toString();
	}

	public final String fetchRaw() throws IOException{
		final String reqUrl = this.url+"get&name="+this.name;
		return download(reqUrl);
	}

	public final boolean increase(final int value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, JSONException{
		// The vote value becomes the score key: 3 is sent as value=s3, which matches the s3 key
		// that parseScores reads.
		final String reqUrl = this.url+"inc&token="+ this.requestToken() +"&name="+this.name+"&value=s"+value;
		download(reqUrl);
		// Returns true whenever download does not throw; the response body is not checked.
		return true;
	}

	public final boolean decrease(final int value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, JSONException{
		final String reqUrl = this.url+"dec&token="+ this.requestToken() +"&name="+this.name+"&value=s"+value;
		download(reqUrl);
		return true;
	}

}
