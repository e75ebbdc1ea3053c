package de.ralravia.c31c3.schedule.model;

import java.util.ArrayList;

/**
 * All text fields start as null. Both lists are created empty and returned live by their getters,
 * so callers fill them in place and neither list is null here.
 */
public final class Speaker {
	private String title;
	private String subtitle;
	private String dateLabel;
	private String weekday;
	private String shortName;
	private String imageUrl;
	private String color;
	private String notes;
	/**
	 * Each entry holds the name, bio, title and photo URL of one person.
	 */
	private ArrayList<SpeakerLink> speakers = new ArrayList<SpeakerLink>();
	private ArrayList<Session> sessions = new ArrayList<Session>();
	
	public final String getTitle() { return title; }
	public final void setTitle(String title) { this.title = title; }
	public final String getSubtitle() { return subtitle; }
	public final void setSubtitle(String subtitle) { this.subtitle = subtitle; }
	public final String getDateLabel() { return dateLabel; }
	public final void setDateLabel(String dateLabel) { this.dateLabel = dateLabel; }
	public final String getWeekday() { return weekday; }
	public final void setWeekday(String weekday) { this.weekday = weekday; }
	public final String getShortName() { return shortName; }
	public final void setShortName(String shortName) { this.shortName = shortName; }
	public final String getImageUrl() { return imageUrl; }
	public final void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public final String getColor() { return color; }
	public final void setColor(String color) { this.color = color; }
	public final String getNotes() { return notes; }
	public final void setNotes(String notes) { this.notes = notes; }
	public final ArrayList<SpeakerLink> getSpeakers() { return speakers; }
	public final ArrayList<Session> getSessions() { return sessions; }

}
