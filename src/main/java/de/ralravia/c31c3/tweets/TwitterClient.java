/*
 * Fetches tweets from the Twitter REST API v1.1 with application-only authentication and turns the
 * JSON into Tweet objects. The constructor reads a client credential from the app preferences.
 * Each getUserTimeline or search call first posts that credential to the oauth2/token endpoint for
 * a bearer token, then sends a GET carrying the token and returns the body as text through
 * readResponse. parseTweets accepts either a bare JSON array of tweets or an object with a
 * statuses array, builds one Tweet per element and returns them sorted newest first by
 * TweetDateComparator.
 */
package de.ralravia.c31c3.tweets;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.util.AppUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TwitterClient {

	// Client Credentials in Base64
	private String credential;

	/**
	 * Twitter Client um Tweets laden und parsen zu koennen
	 * 
	 * @param context
	 */
	public TwitterClient(Context context) {
		SharedPreferences prefs = AppUtils.getPreferences(context);
		// With no stored credential this is empty, and the token request then carries a bare
		// "Basic " header.
		this.credential = prefs.getString("TWITTER_CREDENTIAL", "");
	}

	/**
	 * Gibt den Bearer Tokenstring zurueck.
	 * 
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	private String requestBearerToken() throws IOException, JSONException {
		HttpsURLConnection con = null;
		String result = null;
		URL url = new URL("https://api.twitter.com/oauth2/token");
		con = (HttpsURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Host", "api.twitter.com");
		con.setRequestProperty("User-Agent", "Example Twitter Client");
		con.setRequestProperty("Authorization", "Basic " + this.credential);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		// 29 is the byte length of the body written below, grant_type=client_credentials, so
		// changing the body means changing this value.
		con.setRequestProperty("Content-Length", "29");
		con.setUseCaches(false);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
		writer.write("grant_type=client_credentials");
		writer.flush();
		writer.close();
		// The response is read only after the body is fully written and the writer closed, because
		// the connection takes no more output once its input is read.
		result = readResponse(con);
		JSONObject obj = new JSONObject(result);
		// optString yields an empty string when access_token is absent, so the following request
		// goes out with a bare "Bearer " header instead of failing here.
		return obj.optString("access_token");
	}

	/**
	 * Liest die Antwort als Text ein
	 * 
	 * @param con
	 * @return
	 * @throws IOException
	 */
	private static String readResponse(HttpsURLConnection con) throws IOException {
		String line;
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		while ((line = reader.readLine()) != null) {
			// Each line gets a line separator appended, so the text ends in one, which JSON
			// parsing skips as whitespace.
			sb.append(line + System.getProperty("line.separator"));
		}
		return sb.toString();
	}

	/**
	 * Gibt ein JSON Dokument mit Tweets zurueck
	 * 
	 * @param userName
	 * @param maxTweets
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public final String getUserTimeline(String userName, int maxTweets) throws IOException,
			JSONException {
		HttpsURLConnection con = null;
		String result = null;
		// Only the user name is URL-encoded; maxTweets is appended as plain digits.
		URL url = new URL("https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name="
				+ URLEncoder.encode(userName, "UTF-8") + "&count=" + maxTweets);
		con = (HttpsURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setRequestMethod("GET");
		con.setRequestProperty("Host", "api.twitter.com");
		con.setRequestProperty("User-Agent", "Example Twitter Client");
		// Each call requests a fresh bearer token, so every fetch costs two HTTPS round trips.
		con.setRequestProperty("Authorization", "Bearer " + requestBearerToken());
		con.setUseCaches(false);
		result = readResponse(con);
		return result;
	}

	/**
	 * Tweets, die einem bestimmten Schema entsprechen
	 * 
	 * @param searchTerm
	 * @param maxTweets
	 * @param resultType
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public final String search(String searchTerm, int maxTweets, int resultType) throws IOException,
			JSONException {
		String urlStr;
		// resultType picks the result_type parameter: 1 is mixed, 2 is popular and 3 is recent.
		// Only the search term is encoded.
		switch (resultType) {
		case 1:
			// Mixed
			urlStr = "https://api.twitter.com/1.1/search/tweets.json?q=" + URLEncoder.encode(searchTerm, "UTF-8") + "&result_type=mixed&count=" + maxTweets;
			break;
		case 2:
			// Popular
			urlStr = "https://api.twitter.com/1.1/search/tweets.json?q=" + URLEncoder.encode(searchTerm, "UTF-8") + "&result_type=popular&count=" + maxTweets;
			break;
		case 3:
			// Recent
			urlStr = "https://api.twitter.com/1.1/search/tweets.json?q=" + URLEncoder.encode(searchTerm, "UTF-8") + "&result_type=recent&count=" + maxTweets;
			break;
		default :
			// Any other value fails here, before any network request is made.
			throw new IllegalStateException("Unbekannter Twitter Resulttype! " + resultType);
		}
		HttpsURLConnection con = null;
		URL url = new URL(urlStr);
		con = (HttpsURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setRequestMethod("GET");
		con.setRequestProperty("Host", "api.twitter.com");
		con.setRequestProperty("User-Agent", "Example Twitter Client");
		con.setRequestProperty("Authorization", "Bearer " + requestBearerToken());
		con.setUseCaches(false);
		return readResponse(con);
	}

	/**
	 * Parse die Tweets aus einem JSON-Dokument
	 * 
	 * @param content
	 * @return
	 * @throws ParseException
	 * @throws JSONException
	 */
	public static ArrayList<Tweet> parseTweets(String content) throws ParseException, JSONException {

		final ArrayList<Tweet> results = new ArrayList<Tweet>();
		JSONArray jarray;
		boolean fromFile = false;

		// A bare JSON array sets fromFile. Otherwise the content must be an object holding a
		// statuses array, or the JSONException from this fallback propagates to the caller.
		try {
			jarray = new JSONArray(content);
			fromFile = true;
		} catch (Exception e) {
			// Ok, es kommt vom Twitter API
			JSONObject jobject = new JSONObject(content);
			jarray = jobject.getJSONArray("statuses");
		}

		// A missing text, count, created_at, user or entities field makes the getter throw, which
		// aborts the whole parse instead of skipping one tweet.
		for (int i = 0; i < jarray.length(); i++) {

			JSONObject jobtweet = null;

			Tweet tw = new Tweet();

			jobtweet = jarray.getJSONObject(i);
			tw.setText(jobtweet.getString("text"));
			tw.setFavoriteCount(jobtweet.getLong("favorite_count"));
			tw.setRetweetCount(jobtweet.getLong("retweet_count"));
			Locale locUS = Locale.ENGLISH;
			String twitterDateFormat = "EEE MMM dd HH:mm:ss Z yyyy";
			// Locale.ENGLISH lets the day and month abbreviations parse whatever the device
			// language. A date that doesn't fit the pattern throws a ParseException to the caller.
			SimpleDateFormat dateFormat = new SimpleDateFormat(twitterDateFormat, locUS);
			Date createDat = dateFormat.parse(jobtweet.getString("created_at"));
			tw.setPublishDate(createDat);

			JSONObject juser = jobtweet.getJSONObject("user");
			tw.setProfileImageUrl(juser.getString("profile_image_url_https"));
			tw.setName(juser.getString("name"));
			tw.setScreenName(juser.getString("screen_name"));

			JSONObject jentities = jobtweet.getJSONObject("entities");
			JSONArray jurls = jentities.getJSONArray("urls");
			if (jurls.length() != 0) {
				for (int u = 0; u < jurls.length(); u++) {
					JSONObject ju = jurls.getJSONObject(u);
					// The expanded_url of each link entity is kept, in response order.
					tw.getUrls().add(ju.getString("expanded_url"));
				}
			}

			if (jentities.has("media")) {
				JSONArray jmedia = jentities.getJSONArray("media");
				if (jmedia.length() != 0) {
					// Only the first media entry is kept, so a tweet with several images stores
					// one media URL and type.
					JSONObject jmed = jmedia.getJSONObject(0);
					tw.setMediaUrl(jmed.getString("media_url_https"));
					tw.setMediaType(jmed.getString("type"));
				}
			}

			// For a retweet from a bare array, the author fields are replaced with the retweeted
			// user's, while the text and counts stay those of the outer tweet. From a statuses
			// object, retweets keep the retweeting account and isRetweet stays false.
			if (jobtweet.has("retweeted_status")) {
				if (fromFile) {
					// Nur aus einem JSON-Array wird der RT eingefuegt!!!
					JSONObject jrototweet = jobtweet.getJSONObject("retweeted_status");
					JSONObject jouser = jrototweet.getJSONObject("user");
					tw.setProfileImageUrl(jouser.getString("profile_image_url_https"));
					tw.setName(jouser.getString("name"));
					tw.setScreenName(jouser.getString("screen_name"));
					tw.setRetweet(true);
				}

			}

			results.add(tw);

		}

		// Nach Datum sortieren
		Collections.sort(results, new TweetDateComparator());

		return results;
	}
}
