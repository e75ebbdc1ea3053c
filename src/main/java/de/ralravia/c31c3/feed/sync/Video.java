/*
 * Holds one video's feed data and its database row id, filled either from a parsed feed entry or
 * from a database row. setDuration is the only setter that derives a second field: it stores the
 * seconds and builds the display text from them.
 */
package de.ralravia.c31c3.feed.sync;

import java.util.Date;

public final class Video {

	/**
	 * -1 means no database row id has been set.
	 */
	private long id = -1;
	private String channelName;
	private String idUrl;
	private Date publishedDate;
	private String title;
	private String description;
	private long durationSeconds;
	private String durationText;
	private String imageUrl;
	private long favoriteCount;
	private long viewCount;

	public final void setFavoriteCount(long favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public final void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * 3725 seconds gives hours 1, minutes 2, seconds 5, so the text is "1:02:05". 65 seconds gives
	 * "01:05". Hours are left out when zero and are never padded, while minutes and seconds always
	 * take two digits.
	 */
	public final void setDuration(long durationSeconds) {
		this.durationText = "";
		this.durationSeconds = durationSeconds;
		// durationSeconds / 3600 is long division that already truncates, so floor and round leave
		// the value unchanged.
		long hours = Math.round(Math.floor(durationSeconds / 3600));
		long minutes = Math.round(Math.floor((durationSeconds % 3600) / 60));
		long seconds = (durationSeconds % 3600) % 60;
		if (hours != 0) {
			this.durationText += hours;
			this.durationText += ":";
		}
		if (minutes < 10) {
			this.durationText += "0" + minutes;
		} else {
			this.durationText += minutes;
		}
		this.durationText +=":";
		if (seconds < 10) {
			this.durationText += "0" + seconds;
		} else {
			this.durationText += seconds;
		}
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final void setPublishedDate(Date publishDate) {
		this.publishedDate = publishDate;
	}

	public final Date getPublishedDate() {
		return publishedDate;
	}

	public final long getDurationSeconds() {
		return durationSeconds;
	}

	public final String getDurationText() {
		return durationText;
	}

	public final long getFavoriteCount() {
		return favoriteCount;
	}

	public final long getViewCount() {
		return viewCount;
	}

	/**
	 * durationText stays null until setDuration is called, and publishedDate stays null until it
	 * is set. saveVideos calls getPublishedDate().getTime(), so a video must have a date before it
	 * is saved.
	 */
	public Video() {
		new Date();
		channelName = "";
		idUrl = "";
		publishedDate = null;
		title = "";
		description = "";
		durationSeconds = 0l;
		imageUrl = "";
		favoriteCount = 0l;
		viewCount = 0l;
	}

	public final void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public final String getChannelName() {
		return channelName;
	}

	public final void setIdUrl(String idUrl) {
		this.idUrl = idUrl;
	}

	public final String getIdUrl() {
		return idUrl;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final long getId() {
		return id;
	}

}
