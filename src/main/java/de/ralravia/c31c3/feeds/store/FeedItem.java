/*
 * Holds one feed entry, filled either by the feed parser or from FeedDatabase rows. Which fields
 * are set depends on the source: list rows leave url and content null, and parsed items leave id
 * at 0.
 */
package de.ralravia.c31c3.feeds.store;

import java.util.Date;

/**
 * Feed
 */
public final class FeedItem {
	/**
	 * Feed-Data
	 */
	private long id;
	private String title;
	private String url;
	private String content;
	private String imageUrl;
	/**
	 * Zero-based order of the item within the parsed feed.
	 */
	private int position;
	/**
	 * Publication time; saveFeeds needs it to be non-null.
	 */
	private Date date;
	
	public final String getUrl() {
		return url;
	}
	
	public final void setPosition(int position) {
		this.position = position;
	}
	
	public final void setId(long id) {
		this.id = id;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setDate(Date publishedDat) {
		this.date = publishedDat;
	}
	
	public final String getContent() {
		return content;
	}
	
	public final void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return the date
	 */
	public final Date getDate() {
		return date ;
	}
	
	/**
	 * @param source the image url to set
	 */
	public final void setImageUrl(String source) {
		this.imageUrl = source;
	}
	
	/**
	 * @return the imageUrl
	 */
	public final String getImageUrl() {
		return imageUrl;
	}
	
	public final int getPosition() {
		return position;
	}
	
	public final long getId() {
		return this.id;
	}
}
