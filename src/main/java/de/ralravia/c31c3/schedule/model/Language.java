package de.ralravia.c31c3.schedule.model;

/**
 * Name and URL start as empty strings rather than null.
 */
public final class Language {
	private String name = "";
	private String url = "";
	
	public final String getName() { return name; }
	public final void setName(String name) { this.name = name; }
	public final String getUrl() { return url; }
	public final void setUrl(String url) { this.url = url; }

}
