/*
 * Holds one tweet as a mutable bean: author name, screen name and avatar link, text, retweet and
 * favorite counts, publish date, one media link with its type, and a list of expanded links.
 * TwitterClient.parseTweets and TweetDatabase.loadTweets fill it through the setters, and
 * TweetDatabase.saveTweets and TweetDateComparator read it back.
 */
package de.ralravia.c31c3.tweets;

import java.util.ArrayList;
import java.util.Date;

public final class Tweet {

	private String name = "";
	private String screenName = "";
	private String profileImageUrl = "";
	private String text = "";
	private long retweetCount = 0;
	private long favoriteCount = 0;
	/**
	 * Stays null until setPublishDate runs; saveTweets and TweetDateComparator call methods on it
	 * directly, so each tweet passed to them needs a date.
	 */
	private Date publishDate = null;
	private String mediaType = "";
	private String mediaUrl = "";
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Set to true only by parseTweets, for a retweet read from a bare JSON array; the author
	 * fields then hold the retweeted user's data.
	 */
	private boolean isRetweet = false;

	public Tweet() {
		super();
	}

	public final String getText() {
		return text;
	}

	public final void setRetweetCount(long retweetCount) {
		this.retweetCount = retweetCount;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public final void setRetweet(boolean onRetweet) {
		this.isRetweet = onRetweet;
	}

	public final long getRetweetCount() {
		return retweetCount;
	}

	public final void setFavoriteCount(long favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public final void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public final long getFavoriteCount() {
		return favoriteCount;
	}

	public final void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public final Date getPublishDate() {
		return publishDate;
	}

	public final void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public final String getMediaUrl() {
		return mediaUrl;
	}

	public final void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public final String getMediaType() {
		return mediaType;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final boolean isRetweet() {
		return isRetweet;
	}

	public final String getProfileImageUrl() {
		return profileImageUrl;
	}

	/**
	 * Returns the field's own list, so parseTweets and loadTweets add links through it and no
	 * setter is needed.
	 */
	public final ArrayList<String> getUrls() {
		return urls;
	}

	public final String getScreenName() {
		return screenName;
	}

	public final String getName() {
		return name;
	}

}
