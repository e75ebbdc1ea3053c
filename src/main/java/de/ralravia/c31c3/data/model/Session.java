/*
 * Carries one conference session: its texts and links, its begin and end times, and the day, room,
 * track, category, level and language it belongs to. It also holds the user's favorite and
 * notification flags and its speakers. Every value goes through a plain accessor, and only the
 * start hour and minute are derived, both read from begin. SessionComparator orders sessions
 * through those two and the location's order index, while SessionDetailAdapter reads both flags
 * and flips the favorite.
 */
package de.ralravia.c31c3.data.model;

import java.util.ArrayList;
import java.util.Date;

public final class Session {
	private String title;
	/**
	 * SessionDetailAdapter passes the id to saveFavorite together with the favorite flag.
	 */
	private String id;
	private String abstractText;
	private String description;
	private String note;
	private String url;
	private Date begin;
	private Date end;
	private Day day;
	private Location location;
	private Track track;
	private Category category;
	private Level level;
	private Language language;
	private String thumbnailUrl;
	/**
	 * SessionDetailAdapter takes the part after the last '/' as the video id. When youtubeUrl is null
	 * or empty, the video row is dropped.
	 */
	private String youtubeUrl;
	/**
	 * SessionDetailAdapter's favorite row flips this flag and saves the new value with the id; its
	 * star icon is chosen from this flag.
	 */
	private boolean favorite = false;
	/**
	 * SessionDetailAdapter only reads this flag to pick the notification icon; it never changes
	 * it.
	 */
	private boolean notification = false;
	/**
	 * Stays 0 until setDuration is called.
	 */
	private long duration = 0;
	/**
	 * Stays -1 until setRating is called.
	 */
	private int rating = -1;
	private boolean speakersLoaded = false;
	private boolean groupHeader = false;
	
	/**
	 * Returned live by getSpeakers, so callers fill this list in place.
	 */
	private ArrayList<Speaker> speakers = new ArrayList<Speaker>();
	
	public final void setLocation(Location location) { this.location = location; }
	public final void setTrack(Track track) { this.track = track; }
	public final void setTitle(String title) { this.title = title; }
	public final void setBegin(Date begin) { this.begin = begin; }
	public final void setFavorite(boolean favorite) { this.favorite = favorite; }
	public final boolean isFavorite() { return favorite; }
	public final String getTitle() { return title; }
	public final void setId(String id) { this.id = id; }
	public final void setEnd(Date end) { this.end = end; }
	public final void setSpeakersLoaded(boolean speakersLoaded) { this.speakersLoaded = speakersLoaded; }
	public final void setNotification(boolean notification) { this.notification = notification; }
	public final String getId() { return id; }
	public final void setAbstractText(String abstractText) { this.abstractText = abstractText; }
	public final String getAbstractText() { return abstractText; }
	public final void setNote(String note) { this.note = note; }
	public final String getNote() { return note; }
	public final void setUrl(String url) { this.url = url; }
	public final String getUrl() { return url; }
	public final void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
	/**
	 * Reads the minute of begin in the default time zone through the old Date API. begin must be
	 * set first, since a null begin throws NullPointerException.
	 */
	public final int getStartMinute() { return begin.getMinutes(); }
	public final void setYoutubeUrl(String youtubeUrl) { this.youtubeUrl = youtubeUrl; }
	/**
	 * Gives the hour of begin, 0 to 23, in the default time zone. For example, 01:30 gives 1,
	 * which SessionComparator treats as 25 so the session sorts after the evening slots. begin
	 * must not be null.
	 */
	public final int getStartHour() { return begin.getHours(); }
	public final void setDescription(String description) { this.description = description; }
	public final Date getBegin() { return begin; }
	public final Date getEnd() { return end; }
	/**
	 * Returns only what setDuration stored; it is not worked out from begin and end, so the two
	 * can disagree.
	 */
	public final long getDuration() { return duration; }
	public final Day getDay() { return day; }
	public final Location getLocation() { return location; }
	public final Track getTrack() { return track; }
	public final Category getCategory() { return category; }
	public final Level getLevel() { return level; }
	public final ArrayList<Speaker> getSpeakers() { return speakers; }
	public final String getThumbnailUrl() { return thumbnailUrl; }
	public final String getYoutubeUrl() { return youtubeUrl; }
	public final String getDescription() { return description; }
	public final int getRating() { return rating; }
	public final boolean isSpeakersLoaded() { return speakersLoaded; }
	public final boolean isGroupHeader() { return groupHeader; }
	public final boolean isNotification() { return notification; }
	public final Language getLanguage() { return language; }
	/**
	 * The voting key is the session id itself, so changing the id changes the key as well.
	 */
	public final String getVotingKey() { return id; }

	public final void setRating(int rating) { this.rating = rating; }
	public final void setDuration(long duration) { this.duration = duration; }
	public final void setDay(Day day) { this.day = day; }
	public final void setCategory(Category category) { this.category = category; }
	public final void setLanguage(Language language) { this.language = language; }
	public final void setLevel(Level level) { this.level = level; }
	public final void setGroupHeader(boolean groupHeader) { this.groupHeader = groupHeader; }

}
