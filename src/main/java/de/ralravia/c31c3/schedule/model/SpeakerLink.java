package de.ralravia.c31c3.schedule.model;

/**
 * All four text fields start as empty strings. A getter returns null only after its setter was
 * given null.
 */
public final class SpeakerLink {
	private String name = "";
	private String bio = "";
	private String title = "";
	private String photoUrl = "";
	
	public final String getName() { return name; }
	public final void setName(String name) { this.name = name; }
	public final String getBio() { return bio; }
	public final void setBio(String bio) { this.bio = bio; }
	public final String getTitle() { return title; }
	public final void setTitle(String title) { this.title = title; }
	public final String getPhotoUrl() { return photoUrl; }
	public final void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }

}
