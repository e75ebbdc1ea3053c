/*
 * Holds one speaker's profile texts and URLs, a list of links to outside services, and the
 * sessions the speaker takes part in. Both lists are created empty and returned live, so callers
 * add to them in place. The text fields stay null until they are set.
 */
package de.ralravia.c31c3.data.model;

import java.util.ArrayList;

public final class Speaker {
	private String id;
	private String name;
	private String photoUrl;
	private String url;
	private String biography;
	private String organization;
	private String organizationUrl;
	private String position;
	/**
	 * Each entry holds the title, URL, service and username of one link.
	 */
	private ArrayList<SpeakerLink> links = new ArrayList<SpeakerLink>();
	/**
	 * Filled from outside this class. Nothing here keeps it in step with each Session's own
	 * speaker list, so the two sides are filled separately.
	 */
	private ArrayList<Session> sessions = new ArrayList<Session>();
	
	public final String getId() { return id; }
	public final void setId(String id) { this.id = id; }
	public final String getName() { return name; }
	public final void setName(String name) { this.name = name; }
	public final String getPhotoUrl() { return photoUrl; }
	public final void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
	public final String getUrl() { return url; }
	public final void setUrl(String url) { this.url = url; }
	public final String getBiography() { return biography; }
	public final void setBiography(String biography) { this.biography = biography; }
	public final String getOrganization() { return organization; }
	public final void setOrganization(String organization) { this.organization = organization; }
	public final String getOrganizationUrl() { return organizationUrl; }
	public final void setOrganizationUrl(String organizationUrl) { this.organizationUrl = organizationUrl; }
	public final String getPosition() { return position; }
	public final void setPosition(String position) { this.position = position; }
	public final ArrayList<SpeakerLink> getLinks() { return links; }
	public final ArrayList<Session> getSessions() { return sessions; }

}
