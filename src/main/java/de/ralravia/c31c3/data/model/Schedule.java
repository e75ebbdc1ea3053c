/*
 * Groups the conference data into eight lists: speakers, locations, sessions, tracks, categories,
 * levels, languages and days. Each list is created empty, so no getter returns null. The getters
 * hand out the lists themselves rather than copies, so callers fill and change them in place.
 * Nothing here links entries from one list to another.
 */
package de.ralravia.c31c3.data.model;

import java.util.ArrayList;

public final class Schedule {
	private ArrayList<Speaker> speakers = new ArrayList<Speaker>();
	private ArrayList<Location> locations = new ArrayList<Location>();
	private ArrayList<Session> sessions = new ArrayList<Session>();
	private ArrayList<Track> tracks = new ArrayList<Track>();
	private ArrayList<Category> categories = new ArrayList<Category>();
	private ArrayList<Level> levels = new ArrayList<Level>();
	private ArrayList<Language> languages = new ArrayList<Language>();
	private ArrayList<Day> days = new ArrayList<Day>();
	
	public final ArrayList<Speaker> getSpeakers() { return speakers; }
	public final ArrayList<Location> getLocations() { return locations; }
	public final ArrayList<Session> getSessions() { return sessions; }
	public final ArrayList<Track> getTracks() { return tracks; }
	public final ArrayList<Category> getCategories() { return categories; }
	public final ArrayList<Level> getLevels() { return levels; }
	public final ArrayList<Day> getDays() { return days; }
	public final ArrayList<Language> getLanguages() { return languages; }
}
