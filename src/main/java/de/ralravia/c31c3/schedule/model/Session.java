package de.ralravia.c31c3.schedule.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Unlike most model classes, the text and reference fields here start as null, not as empty
 * strings. Callers must check them before use.
 */
public final class Session {
	private String title;
	/**
	 * SessionDetailAdapter passes the description to saveFavorite together with the favorite flag.
	 */
	private String description;
	private String roomName;
	private String level;
	private String format;
	private String url;
	private Date startTime;
	private Date endTime;
	private Day reminder;
	private Location room;
	private Track venue;
	private Category category;
	private Level attachment;
	private Language link;
	private String summary;
	/**
	 * SessionDetailAdapter takes the part after the last '/' as the video id. When slides is null
	 * or empty, the video row is dropped.
	 */
	private String slides;
	private boolean favorite = false;
	private boolean notification = false;
	/**
	 * Stays 0 until setId is called.
	 */
	private long id = 0;
	/**
	 * Stays -1 until setSortIndex is called.
	 */
	private int sortIndex = -1;
	private boolean seen = false;
	
	/**
	 * Returned live by getDays, so callers fill this list in place.
	 */
	private ArrayList<Speaker> days = new ArrayList<Speaker>();
	
	public final void setRoom(Location room) { this.room = room; }
	public final void setVenue(Track venue) { this.venue = venue; }
	public final void setTitle(String title) { this.title = title; }
	public final void setStartTime(Date startTime) { this.startTime = startTime; }
	public final void setFavorite(boolean favorite) { this.favorite = favorite; }
	public final boolean isFavorite() { return favorite; }
	public final String getTitle() { return title; }
	public final void setDescription(String description) { this.description = description; }
	public final void setEndTime(Date endTime) { this.endTime = endTime; }
	// marks the session as seen regardless of the argument
	public final void setSeen(boolean seen) { this.seen = true; }
	public final void setNotification(boolean notification) { this.notification = notification; }
	public final String getDescription() { return description; }
	public final void setRoomName(String roomName) { this.roomName = roomName; }
	public final String getRoomName() { return roomName; }
	public final void setFormat(String format) { this.format = format; }
	public final String getFormat() { return format; }
	public final void setUrl(String url) { this.url = url; }
	public final String getUrl() { return url; }
	public final void setSummary(String summary) { this.summary = summary; }
	/**
	 * Reads the minute in the default time zone. Throws NullPointerException if no start time was
	 * set.
	 */
	public final int getStartMinute() { return startTime.getMinutes(); }
	public final void setSlides(String slides) { this.slides = slides; }
	/**
	 * Reads the hour of day (0 to 23) in the default time zone. Throws NullPointerException if no
	 * start time was set.
	 */
	public final int getStartHour() { return startTime.getHours(); }
	public final void setLevel(String level) { this.level = level; }
	public final Date getStartTime() { return startTime; }
	public final Date getEndTime() { return endTime; }
	public final long getId() { return id; }
	public final Day getReminder() { return reminder; }
	public final Location getRoom() { return room; }
	public final Track getVenue() { return venue; }
	public final Category getCategory() { return category; }
	public final Level getAttachment() { return attachment; }
	public final ArrayList<Speaker> getDays() { return days; }
	public final String getSummary() { return summary; }
	public final String getSlides() { return slides; }
	public final String getLevel() { return level; }
	public final int getSortIndex() { return sortIndex; }
	public final boolean isSeen() { return seen; }
	public final boolean isNotification() { return notification; }
	public final Language getLink() { return link; }

	public final void setSortIndex(int sortIndex) { this.sortIndex = sortIndex; }
	public final void setId(long id) { this.id = id; }
	public final void setReminder(Day reminder) { this.reminder = reminder; }
	public final void setCategory(Category category) { this.category = category; }
	public final void setLink(Language link) { this.link = link; }
	public final void setAttachment(Level attachment) { this.attachment = attachment; }

}
