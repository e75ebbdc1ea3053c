/*
 * Describes one outside link of a speaker by title, URL, service and username. Each starts as an
 * empty string, so the getters return empty text rather than null until set.
 */
package de.ralravia.c31c3.data.model;

public final class SpeakerLink {
	private String title = "";
	private String url = "";
	private String service = "";
	private String username = "";
	
	public final String getTitle() { return title; }
	public final void setTitle(String title) { this.title = title; }
	public final String getUrl() { return url; }
	public final void setUrl(String url) { this.url = url; }
	public final String getService() { return service; }
	public final void setService(String service) { this.service = service; }
	public final String getUsername() { return username; }
	public final void setUsername(String username) { this.username = username; }

}
