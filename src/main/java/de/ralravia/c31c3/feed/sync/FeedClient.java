/*
 * Fetches one page of a user's uploads as JSON over HTTP GET and turns its entries into Video
 * objects. fetchPage builds the request URL with a 1-based start index and up to 50 results per
 * page. fetchUrl reads the whole response body as text, and parseFeed reads each entry's fields
 * from that same string. ChannelSyncTask passes the string from fetchPage straight to parseFeed.
 */
package de.ralravia.c31c3.feed.sync;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedClient {

	private static String fetchUrl(String sUrl) throws IOException {
		URL url = new URL(sUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setRequestMethod("GET");
		con.setUseCaches(false);

		// Create an input stream to read from the server
		StringBuilder builder = new StringBuilder();
		BufferedReader input;
		// HttpURLConnection.getInputStream throws IOException for error status codes, so a failed
		// request never returns a body here.
		input = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String line;
		while ((line = input.readLine()) != null) {
			// Each line gets the platform line separator appended, so the result ends with one
			// even if the server's body did not.
			builder.append(line + System.getProperty("line.separator"));
		}
		return builder.toString();
	}

	public final String fetchPage(String userName, long startIndex)
			throws IOException {
		return fetchUrl("http://gdata.youtube.com/feeds/api/users/" + userName
				+ "/uploads" + "?&max-results=50&alt=json&start-index="
				+ startIndex);
	}

	public final ArrayList<Video> parseFeed(String feed) throws ParseException, JSONException {
		ArrayList<Video> videos = new ArrayList<Video>();
		// A feed with no "entry" key makes getJSONArray throw JSONException instead of returning
		// an empty list.
		JSONArray entries = new JSONObject(feed).getJSONObject("feed")
				.getJSONArray("entry");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entityVideo = entries.getJSONObject(i);
			Video video = new Video();
			video.setIdUrl(entityVideo.getJSONObject("id").getString("$t"));
			// The date is UTC, as its literal Z says. A missing value gives "" and ParseException.
			SimpleDateFormat published = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			published.setTimeZone(TimeZone.getTimeZone("UTC"));
			video.setPublishedDate(published
					.parse(entityVideo.getJSONObject("published").optString("$t")));
			video.setTitle(entityVideo.getJSONObject("title").optString("$t"));
			video.setDescription(entityVideo.getJSONObject("content").optString(
					"$t"));
			// optString gives "" for a missing value, and Long.valueOf("") then throws an
			// unchecked NumberFormatException. For example, "seconds":"125" gives 125.
			video.setDuration(Long.valueOf(entityVideo
					.getJSONObject("media$group")
					.getJSONObject("yt$duration").optString("seconds")));
			// Only the first thumbnail is kept.
			video.setImageUrl(entityVideo.getJSONObject("media$group")
					.getJSONArray("media$thumbnail").getJSONObject(0)
					.optString("url"));
			video.setViewCount(Long.valueOf(entityVideo.getJSONObject(
					"yt$statistics").optString("viewCount")));
			video.setFavoriteCount(Long.valueOf(entityVideo.getJSONObject(
					"yt$statistics").optString("favoriteCount")));
			videos.add(video);
		}
		return videos;
	}
}
