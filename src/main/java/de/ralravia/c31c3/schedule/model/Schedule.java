package de.ralravia.c31c3.schedule.model;

import java.util.ArrayList;

/**
 * Root container for the parsed schedule. Every getter returns the live list rather than a copy,
 * so callers add to and read these lists in place. No list is ever reassigned here, so none is
 * null.
 */
public final class Schedule {
	private ArrayList<Speaker> days = new ArrayList<Speaker>();
	private ArrayList<Location> rooms = new ArrayList<Location>();
	private ArrayList<Session> sessions = new ArrayList<Session>();
	private ArrayList<Track> venues = new ArrayList<Track>();
	private ArrayList<Category> categories = new ArrayList<Category>();
	private ArrayList<Level> attachments = new ArrayList<Level>();
	private ArrayList<Language> links = new ArrayList<Language>();
	private ArrayList<Day> reminders = new ArrayList<Day>();
	
	public final ArrayList<Speaker> getDays() { return days; }
	public final ArrayList<Location> getRooms() { return rooms; }
	public final ArrayList<Session> getSessions() { return sessions; }
	public final ArrayList<Track> getVenues() { return venues; }
	public final ArrayList<Category> getCategories() { return categories; }
	public final ArrayList<Level> getAttachments() { return attachments; }
	public final ArrayList<Day> getReminders() { return reminders; }
	public final ArrayList<Language> getLinks() { return links; }
}
